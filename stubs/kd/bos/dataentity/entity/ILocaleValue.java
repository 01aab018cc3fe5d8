// Stand-in for the host platform's ILocaleValue: a multi-language text that takes a text per language.
package kd.bos.dataentity.entity;

public interface ILocaleValue {

    void setItem(String lang, String value);
}
