// Stand-in for the host platform's DecimalProp: a decimal field.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null || value.toString().isEmpty() ? null : new java.math.BigDecimal(value.toString());
    }
}
