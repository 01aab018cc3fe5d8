// Stand-in for the host platform's DateTimeProp: a date field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    @Override
    public Object convert(Object value) {
        return value instanceof String ? standin.Values.parseDate((String) value) : value;
    }
}
