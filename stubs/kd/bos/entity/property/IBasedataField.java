// Stand-in for the host platform's IBasedataField: a field that references base data.
package kd.bos.entity.property;

public interface IBasedataField {

    String getBaseEntityId();
}
