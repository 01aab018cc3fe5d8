// Stand-in for the host platform's LongProp: a whole-number field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null || value.toString().isEmpty() ? null : Long.valueOf(value.toString());
    }
}
