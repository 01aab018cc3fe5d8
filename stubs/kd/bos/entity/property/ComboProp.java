// Stand-in for the host platform's ComboProp: a drop-down field.
package kd.bos.entity.property;

public class ComboProp extends TextProp {

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
