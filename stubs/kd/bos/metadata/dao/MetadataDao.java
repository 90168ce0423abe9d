// Stand-in for the host platform's metadata reader: form metadata built from the schema's optional "form" block.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.store.Store;

public class MetadataDao {

    /** The form id is the entity number; null when the schema has no such entity. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Store.get().type(number) == null ? null : number;
    }

    /** One FieldAp per field; "form": {field: {"displayFormat": .., "mask": ..}} gives its formats (null when absent). */
    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        MainEntityType type = Store.get().type(id);
        JSONObject form = Store.get().schemas().get(id).getJSONObject("form");
        List<ControlAp<?>> items = new ArrayList<>();
        for (String key : type.getAllFields().keySet()) {
            JSONObject field = form == null ? null : form.getJSONObject(key);
            items.add(field == null ? new FieldAp(key, null, null)
                    : new FieldAp(key, field.getString("displayFormat"), field.getString("mask")));
        }
        return new FormMetadata(items);
    }
}
