// Stand-in for the host platform's database: entities by number, rows by id, held in memory and driven by the schema JSON.
package kd.bos.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * The schema comes from the classpath resources schema/hrcs.json, schema/bos.json and
 * schema/hbp.json, plus the "schema" part of loaded data files. Stored rows are never handed out:
 * reads give copies and saves store copies. Data operations on an entity the schema lacks throw
 * IllegalArgumentException.
 */
public final class Store {

    private static final String[] SHIPPED = {"schema/hrcs.json", "schema/bos.json", "schema/hbp.json"};
    private static final Store INSTANCE = new Store();

    private final Map<String, JSONObject> shippedSchema = new LinkedHashMap<>();
    private final Map<String, JSONObject> dataSchema = new LinkedHashMap<>();
    private final Map<String, MainEntityType> types = new HashMap<>();
    /**
     * Rows live only in these in-memory maps for the life of the process, unlike the platform's
     * database, which keeps them; reset() and restore() swap the whole map of tables at once.
     */
    private Map<String, Map<Object, DynamicObject>> tables = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    /**
     * Ids here come from one counter that starts at 100000, counts up by one and is kept above
     * every numeric id saved, so they are small and sequential; the platform's global id service
     * gives its own much larger ids, so ids seen with this store do not match those from a real
     * database.
     */
    private long nextId = 100000L;

    private Store() {
        for (String name : SHIPPED) {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream(name)) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                JSONObject schema = JSON.parseObject(text, Feature.OrderedField);
                schema.forEach((k, v) -> {
                    if (!k.startsWith("_")) { // "_about": the file's one-line header
                        shippedSchema.put(k, (JSONObject) v);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static Store get() {
        return INSTANCE;
    }

    /** Drops all rows, data-file schemas and settings; the shipped schemas stay. */
    public void reset() {
        tables = new HashMap<>();
        dataSchema.clear();
        types.clear();
        settings.clear();
    }

    public void loadFile(String path) {
        try {
            loadJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {"settings": {..}, "schema": {..}, "data": {entity: [row, ..]}}; merges into what is loaded. */
    public void loadJson(String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        JSONObject schema = root.getJSONObject("schema");
        if (schema != null) {
            schema.forEach((k, v) -> dataSchema.put(k, (JSONObject) v));
            types.clear();
        }
        JSONObject given = root.getJSONObject("settings");
        if (given != null) {
            given.forEach((k, v) -> settings.put(k, String.valueOf(v)));
            RequestContext context = RequestContext.get();
            if (given.containsKey("currentUserId")) {
                context.setCurrUserId(Long.parseLong(setting("currentUserId")));
            }
            if (given.containsKey("accountId")) {
                context.setAccountId(setting("accountId"));
            }
            if (given.containsKey("lang")) {
                context.setLang(Lang.from(setting("lang")));
            }
        }
        JSONObject data = root.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object row : data.getJSONArray(entity)) {
                    DynamicObject obj = create(entity);
                    fill(obj, (JSONObject) row);
                    save(obj);
                }
            }
        }
    }

    public String setting(String key) {
        return settings.get(key);
    }

    /** The shipped and data-file schemas by entity number (data files win). */
    public Map<String, JSONObject> schemas() {
        Map<String, JSONObject> all = new LinkedHashMap<>(shippedSchema);
        all.putAll(dataSchema);
        return all;
    }

    /** Built from the schema; null when unknown. */
    public MainEntityType type(String entityNumber) {
        MainEntityType type = types.get(entityNumber);
        if (type == null) {
            JSONObject def = dataSchema.getOrDefault(entityNumber, shippedSchema.get(entityNumber));
            if (def == null) {
                return null;
            }
            type = new BasedataEntityType(entityNumber);
            build(type, def, "string".equals(def.getString("pkType")) ? String.class : Long.class);
            types.put(entityNumber, type);
        }
        return type;
    }

    /** A new empty row; getFromDatabase() false. */
    public DynamicObject create(String entityNumber) {
        return new DynamicObject(requireType(entityNumber));
    }

    /** Copies of the rows matching every filter (null filters ignored), in insertion order; getFromDatabase() true. */
    public List<DynamicObject> query(String entityNumber, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : matching(entityNumber, filters)) {
            result.add(row.copy());
        }
        return result;
    }

    /** A copy of the row, or null. */
    public DynamicObject load(String entityNumber, Object pk) {
        MainEntityType type = requireType(entityNumber);
        if (pk == null) {
            return null;
        }
        DynamicObject row = table(entityNumber).get(key(type, pk));
        return row == null ? null : row.copy();
    }

    /** Assigns ids (rows and entry rows) that are 0/null and seq of entry rows; stores copies; marks the given rows fromDatabase. */
    public void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            EntityType type = row.getDynamicObjectType();
            prepare(row);
            table(type.getName()).put(key(type, row.getPkValue()), row.copy());
        }
    }

    public int delete(String entityNumber, QFilter... filters) {
        List<DynamicObject> doomed = matching(entityNumber, filters);
        Map<Object, DynamicObject> table = table(entityNumber);
        table.values().removeAll(doomed);
        return doomed.size();
    }

    /** A fresh id, unique in the store. */
    public long newId() {
        return nextId++;
    }

    /** The rows as they are now (stored rows are never changed in place, so the tables are copied flat). */
    public Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        tables.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public void restore(Object snapshot) {
        tables = (Map<String, Map<Object, DynamicObject>>) snapshot;
    }

    private MainEntityType requireType(String entityNumber) {
        MainEntityType type = type(entityNumber);
        if (type == null) {
            throw new IllegalArgumentException("the schema has no entity " + entityNumber);
        }
        return type;
    }

    private Map<Object, DynamicObject> table(String entityNumber) {
        return tables.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>());
    }

    private List<DynamicObject> matching(String entityNumber, QFilter... filters) {
        MainEntityType type = requireType(entityNumber);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entityNumber).values()) {
            boolean ok = true;
            for (int i = 0; ok && i < filters.length; i++) {
                ok = filters[i] == null || filters[i].test(path -> row.get(filterPath(type, path)));
            }
            if (ok) {
                result.add(row);
            }
        }
        return result;
    }

    /** A path ending in a reference reads its id, which need not name an existing row (filters compare it). */
    public static String filterPath(EntityType type, String path) {
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            DynamicProperty p = type.getProperty(segments[i]);
            if (p instanceof BasedataProp) {
                if (i == segments.length - 1) {
                    return path + ".id";
                }
                type = ((BasedataProp) p).getComplexType();
            } else if (p instanceof EntryProp) {
                type = ((EntryProp) p).getItemType();
            } else {
                break;
            }
        }
        return path;
    }

    private static Object key(EntityType type, Object pk) {
        String s = String.valueOf(pk).trim();
        return type.getProperty("id").getPropertyType() == String.class ? s : (Object) new BigDecimal(s).longValue();
    }

    private void prepare(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            long id = newId();
            row.set("id", row.getDynamicObjectType().getProperty("id").getPropertyType() == String.class ? String.valueOf(id) : id);
        } else {
            seen(pk);
        }
        row.getDataEntityState().setFromDatabase(true);
        for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).getInt("seq") == 0) {
                        entries.get(i).set("seq", i + 1);
                    }
                    prepare(entries.get(i));
                }
            }
        }
    }

    /** Keeps newId() above every numeric id saved. */
    private void seen(Object pk) {
        try {
            nextId = Math.max(nextId, new BigDecimal(String.valueOf(pk).trim()).longValue() + 1);
        } catch (NumberFormatException e) {
            // a non-numeric string id cannot collide with a generated one
        }
    }

    private void fill(DynamicObject row, JSONObject values) {
        EntityType type = row.getDynamicObjectType();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            if (p instanceof EntryProp) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(e.getKey());
                for (Object entry : (JSONArray) e.getValue()) {
                    fill(entries.addNew(), (JSONObject) entry);
                }
            } else {
                row.set(e.getKey(), e.getValue());
            }
        }
    }

    private void build(EntityType type, JSONObject def, Class<?> pkType) {
        type.addProperty(new DynamicProperty("id", pkType));
        if (type.getParent() != null) {
            type.addProperty(new DynamicProperty("seq", Integer.class));
        }
        def.getJSONObject("fields").forEach((name, spec) -> type.addProperty(property(type, name, spec)));
    }

    private DynamicProperty property(EntityType owner, String name, Object spec) {
        JSONObject o = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof String ? (String) spec : o.getString("type");
        switch (String.valueOf(kind)) {
            case "string":
                return new DynamicProperty(name, String.class);
            case "locale":
                return new DynamicProperty(name, LocaleString.class);
            case "long":
                return new DynamicProperty(name, Long.class);
            case "int":
                return new DynamicProperty(name, Integer.class);
            case "boolean":
                return new DynamicProperty(name, Boolean.class);
            case "date":
                return new DynamicProperty(name, java.util.Date.class);
            case "decimal":
                return new DecimalProp(name, o.getIntValue("precision") > 0 ? o.getIntValue("precision") : 23,
                        o.containsKey("scale") ? o.getIntValue("scale") : 10, o.getBooleanValue("zeroShow"));
            case "combo":
                List<ValueMapItem> items = new ArrayList<>();
                JSONArray given = o.getJSONArray("items");
                for (int i = 0; given != null && i < given.size(); i++) {
                    JSONObject item = given.getJSONObject(i);
                    items.add(new ValueMapItem("", item.getString("value"), new LocaleString(item.getString("name"))));
                }
                return new ComboProp(name, items);
            case "ref":
                return new BasedataProp(name, o.getString("ref"));
            case "entry":
                EntityType item = new EntityType(name, owner);
                build(item, o, Long.class);
                return new EntryProp(name, item);
            default:
                throw new IllegalArgumentException("unknown field type " + kind + " of " + owner.getName() + "." + name);
        }
    }
}
