// Replacement for the maker's HR module enum MultiLangEnum: the languages of multi-language texts.
package kd.hr.haos.common.constants;

public enum MultiLangEnum {

    ZH_CN("zh_CN", "中文"),

    EN_US("en_US", "English");

    private final String code;

    private final String displayName;

    MultiLangEnum(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    /** The display name of a language code; the code itself when unknown. */
    public static String getName(String code) {
        for (MultiLangEnum lang : values()) {
            if (lang.code.equals(code)) {
                return lang.displayName;
            }
        }
        return code;
    }
}
