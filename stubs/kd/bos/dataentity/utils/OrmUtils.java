// Stand-in for the host platform's ORM metadata helper: finds the entity or entry a bean class is mapped to by the schema's "orm".
package kd.bos.dataentity.utils;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.store.Store;

public class OrmUtils {

    /** The entity (a MainEntityType) or entry (an EntityType) whose "orm" names the class. */
    public static IDataEntityType getDataEntityType(Class<?> beanClass) {
        for (Map.Entry<String, JSONObject> e : Store.get().schemas().entrySet()) {
            MainEntityType type = Store.get().type(e.getKey());
            if (beanClass.getName().equals(e.getValue().getString("orm"))) {
                return type;
            }
            for (Map.Entry<String, Object> f : e.getValue().getJSONObject("fields").entrySet()) {
                if (f.getValue() instanceof JSONObject && beanClass.getName().equals(((JSONObject) f.getValue()).getString("orm"))) {
                    return type.getAllEntities().get(f.getKey());
                }
            }
        }
        throw new IllegalArgumentException("no entity of the schema is mapped to " + beanClass.getName());
    }
}
