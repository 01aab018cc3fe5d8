// Stand-in for the host platform's TextColumnDesc: a list column shown as text.
package kd.bos.entity.list.column;

public class TextColumnDesc extends AbstractColumnDesc {

    public TextColumnDesc(String key, String fieldKey) {
        super(key, fieldKey);
    }
}
