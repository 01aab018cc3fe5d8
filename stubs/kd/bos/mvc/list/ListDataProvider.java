// Stand-in for the host platform's ListDataProvider: queries the store by the list's entity, filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class ListDataProvider {

    private QueryBuilder queryBuilder = new QueryBuilder();

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    /** The rows from start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        QueryBuilder builder = getQueryBuilder();
        List<DynamicObject> rows = Store.query(builder.getEntityName(), builder.getFilters(), builder.getOrderBys());
        List<DynamicObject> page = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        return new DynamicObjectCollection(Meta.type(builder.getEntityName()), null, page);
    }

    public QueryResult getQueryResult() {
        return new QueryResult();
    }

    /** The filters as the host hands them over: the list's own base filter (none here: 1 = 1) first, then the query's. */
    public List<QFilter> getQFilters() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("1", "=", 1));
        filters.addAll(Arrays.asList(getQueryBuilder().getFilters()));
        return filters;
    }

    public String getOrderByExpr() {
        return getQueryBuilder().getOrderBys();
    }
}
