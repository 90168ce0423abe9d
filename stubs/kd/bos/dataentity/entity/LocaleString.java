// Stand-in for the host platform's multilingual string: one text for every language.
package kd.bos.dataentity.entity;

public class LocaleString extends OrmLocaleValue {

    public LocaleString() {
    }

    public LocaleString(String value) {
        super(value);
    }
}
