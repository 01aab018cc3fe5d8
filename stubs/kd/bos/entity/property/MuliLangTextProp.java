// Stand-in for the host platform's MuliLangTextProp: a text per language.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends TextProp {

    @Override
    @SuppressWarnings("unchecked")
    public Object convert(Object value) {
        if (value == null || value instanceof LocaleString) {
            return value;
        }
        return value instanceof Map ? LocaleString.fromMap((Map<String, ?>) value) : new LocaleString(value.toString());
    }
}
