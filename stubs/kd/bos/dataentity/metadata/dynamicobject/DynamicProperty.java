// Stand-in for the host platform's dynamic property: a named, typed field of an entity in the schema.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final Class<?> propertyType;

    /** propertyType: String, Long, Integer, Boolean, Date, BigDecimal or LocaleString. */
    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }
}
