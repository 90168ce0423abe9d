// Stand-in for the HR base platform's analysis-object helpers: locale names, base-data check and base-data lookup along a field path.
package kd.hr.hbp.business.service.labelandreport;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

public class AnalyseObjectUtil {

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        return new LocaleString(value.getLocaleValue());
    }

    /** "basedata" is the complex type stored on a query field that refers to base data. */
    public static boolean isBaseDataType(String complexType) {
        return "basedata".equals(complexType);
    }

    /**
     * Walks the properties after the path's first segment (an entity alias or number) from the given entity:
     * "baseDataNum" = the entity the last reference on the way refers to, "pkType" = its id type ("long"/"string");
     * both null when the path holds no reference.
     */
    public static Map<String, String> parseFieldAliasGetBaseDataNumAndPkType(String entityNumber, String fieldAliasOrPath,
                                                                            MainEntityTypeUtil util) {
        Map<String, String> result = new HashMap<>();
        EntityType type = util.getMainEntityType(entityNumber);
        String[] segments = fieldAliasOrPath.split("\\.");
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

    /** "string" when the entity's id is text, else "long" (also when the referred entity is not in the schema). */
    static String pkType(EntityType type) {
        return type != null && type.getProperty("id").getPropertyType() == String.class ? "string" : "long";
    }

    /** The DataTypeEnum key of a (non-entry) property's values; a reference gives its id type, a combo "string". */
    static String valueType(DynamicProperty property) {
        if (property instanceof BasedataProp) {
            return pkType(((BasedataProp) property).getComplexType());
        }
        Class<?> type = property.getPropertyType();
        if (type == LocaleString.class) {
            return "localestring";
        }
        if (type == Long.class) {
            return "long";
        }
        if (type == Integer.class) {
            return "integer";
        }
        if (type == Boolean.class) {
            return "boolean";
        }
        if (type == BigDecimal.class) {
            return "bigdecimal";
        }
        return type == Date.class ? "datetime" : "string";
    }
}
