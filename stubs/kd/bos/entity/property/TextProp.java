// Stand-in for the host platform's TextProp: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
