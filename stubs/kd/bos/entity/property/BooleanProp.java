// Stand-in for the host platform's BooleanProp: a check-box field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null ? Boolean.FALSE : (Object) ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
