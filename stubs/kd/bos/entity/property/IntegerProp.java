// Stand-in for the host platform's IntegerProp: a integer field.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null || value.toString().isEmpty() ? null : Integer.valueOf(value.toString());
    }
}
