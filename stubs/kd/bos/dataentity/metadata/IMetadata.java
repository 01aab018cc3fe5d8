// Stand-in for the host platform's IMetadata: something with a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
