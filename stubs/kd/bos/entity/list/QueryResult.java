// Stand-in for the host platform's QueryResult: the result of a list query.
package kd.bos.entity.list;

public class QueryResult {
}
