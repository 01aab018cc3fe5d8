// Stand-in for the host platform's LocaleString: language -> text, current language zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString, ILocaleValue {

    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT, value);
    }

    public static LocaleString fromMap(java.util.Map<String, ?> map) {
        LocaleString text = new LocaleString();
        map.forEach((lang, value) -> text.put(lang, value == null ? null : value.toString()));
        return text;
    }

    @Override
    public String getLocaleValue() {
        // Always reads the zh_CN text in this stub, unlike the platform, which reads the current
        // request's language.
        return get(CURRENT);
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }
}
