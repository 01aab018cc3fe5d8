// Stand-in for the host platform's TextProp: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    /** The "maxlen" of the field's metadata; 255 when it gives none. */
    private int maxLenth = 255;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    @Override
    public Object convert(Object value) {
        return value == null ? null : value.toString();
    }
}
