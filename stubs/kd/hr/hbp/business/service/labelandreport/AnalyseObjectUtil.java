// Stand-in for the HR base platform's analysis-object helpers: locale names, base-data check and base-data lookup along a field path.
package kd.hr.hbp.business.service.labelandreport;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

public class AnalyseObjectUtil {

    /** Complex type stored on a query field that refers to base data. */
    public static final String BASEDATA = "basedata";

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        return value == null ? null : new LocaleString(value.getLocaleValue());
    }

    public static boolean isBaseDataType(String complexType) {
        return BASEDATA.equals(complexType);
    }

    /**
     * Walks the properties after the path's first segment (an entity alias or number) from the given entity:
     * "baseDataNum" = the entity the last reference on the way refers to, "pkType" = its id type ("long"/"string");
     * both null when the path holds no reference.
     */
    public static Map<String, String> parseFieldAliasGetBaseDataNumAndPkType(String entityNumber, String fieldAliasOrPath,
                                                                            MainEntityTypeUtil util) {
        Map<String, String> result = new HashMap<>();
        result.put("baseDataNum", null);
        result.put("pkType", null);
        EntityType type = util.getMainEntityType(entityNumber);
        String[] segments = fieldAliasOrPath == null ? new String[0] : fieldAliasOrPath.split("\\.");
        for (int i = 1; i < segments.length && type != null; i++) {
            IDataEntityProperty property = type.getProperty(segments[i]);
            if (property instanceof BasedataProp) {
                type = ((BasedataProp) property).getComplexType();
                result.put("baseDataNum", type == null ? null : type.getName());
                result.put("pkType", pkType(type));
            } else if (property instanceof EntryProp) {
                type = ((EntryProp) property).getItemType();
            } else {
                type = null;
            }
        }
        return result;
    }

    /** "string" when the entity's id is text, else "long". */
    static String pkType(EntityType type) {
        DynamicProperty id = type == null ? null : type.getProperty("id");
        return id != null && id.getPropertyType() == String.class ? "string" : "long";
    }

    /** The DataTypeEnum key of a property's values (a reference: its id type; a combo: string); null for an entry. */
    static String valueType(IDataEntityProperty property) {
        if (property instanceof BasedataProp) {
            return pkType(((BasedataProp) property).getComplexType());
        }
        if (property instanceof ComboProp) {
            return "string";
        }
        Class<?> type = property instanceof DynamicProperty ? ((DynamicProperty) property).getPropertyType() : null;
        if (type == null) {
            return null;
        }
        if (ILocaleString.class.isAssignableFrom(type)) {
            return "localestring";
        }
        if (type == Long.class || type == long.class) {
            return "long";
        }
        if (type == Integer.class || type == int.class) {
            return "integer";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "boolean";
        }
        if (BigDecimal.class.isAssignableFrom(type)) {
            return "bigdecimal";
        }
        return Date.class.isAssignableFrom(type) ? "datetime" : "string";
    }
}
