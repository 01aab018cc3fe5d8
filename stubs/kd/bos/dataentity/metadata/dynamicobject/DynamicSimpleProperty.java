// Stand-in for the host platform's DynamicSimpleProperty: a field holding a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
}
