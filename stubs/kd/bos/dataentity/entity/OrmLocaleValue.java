// Stand-in for the host platform's stored multilingual value: here one text for every language.
package kd.bos.dataentity.entity;

import java.util.Objects;

public class OrmLocaleValue implements ILocaleString {

    private String localeValue;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    @Override
    public String getLocaleValue() {
        return localeValue;
    }

    /** For JSON reading (fastjson). */
    public void setLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrmLocaleValue && Objects.equals(localeValue, ((OrmLocaleValue) o).localeValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(localeValue);
    }
}
