// Stand-in for the host platform's DynamicObject: a schema-driven row of the in-memory store.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.store.Store;

/**
 * Values are kept converted to the property's type; a reference keeps the referred id and is
 * resolved from the store when read; a locale property keeps a plain string and reads as a
 * LocaleString. An unknown property name throws IllegalArgumentException.
 */
public class DynamicObject extends DataEntityBase {

    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(EntityType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getItemType(), this));
            }
        }
        if (type.getProperty("id").getPropertyType() == Long.class) {
            values.put("id", 0L);
        }
    }

    /** A MainEntityType for a main row, the entry's EntityType for an entry row. */
    public EntityType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * A dotted path follows references (null through a null or missing one) and fans out through
     * entries (giving a List). "ref.id" gives the stored id without reading the referred row.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        String name = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        DynamicProperty p = property(name);
        Object v = values.get(name);
        if (p instanceof BasedataProp) {
            if ("id".equals(rest) || v == null) {
                return v;
            }
            v = Store.get().load(((BasedataProp) p).getBaseEntityId(), v);
        } else if (v != null && p.getPropertyType() == LocaleString.class) {
            v = new LocaleString((String) v);
        }
        if (rest == null || v == null) {
            return v;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).get(rest);
        }
        List<Object> out = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) v) {
            Object x = row.get(rest);
            if (x instanceof Collection) {
                out.addAll((Collection<?>) x);
            } else {
                out.add(x);
            }
        }
        return out;
    }

    /** Converts the value to the property's type; a reference takes an id or a DynamicObject, an entry a DynamicObjectCollection. */
    public void set(String name, Object value) {
        values.put(name, convert(property(name), value));
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : String.valueOf(v);
    }

    public long getLong(String path) {
        Long v = toLong(get(path));
        return v == null ? 0L : v;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public Date getDate(String path) {
        return TypeUtils.castToDate(get(path));
    }

    /** Never null. */
    public LocaleString getLocaleString(String path) {
        return new LocaleString(getString(path));
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** A deep copy (entries copied, references kept as ids); used by the store. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) copy.values.get(k);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
            } else {
                copy.values.put(k, v);
            }
        });
        copy.state.setFromDatabase(state.getFromDatabase());
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    private Object convert(DynamicProperty p, Object v) {
        if (p instanceof EntryProp) {
            return v;
        }
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        } else if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        if (v == null) {
            return null;
        }
        Class<?> c = p.getPropertyType();
        if (p instanceof BasedataProp) {
            String id = String.valueOf(v).trim();
            if (id.isEmpty() || "0".equals(id)) {
                return null;
            }
            c = ((BasedataProp) p).getComplexType().getProperty("id").getPropertyType();
        }
        if (c == Long.class) {
            return toLong(v);
        } else if (c == Integer.class) {
            Long l = toLong(v);
            return l == null ? null : l.intValue();
        } else if (c == BigDecimal.class) {
            String s = String.valueOf(v).trim();
            return s.isEmpty() ? null : new BigDecimal(s);
        } else if (c == Date.class) {
            return TypeUtils.castToDate(v);
        }
        return c == Boolean.class ? v : String.valueOf(v);
    }

    private static Long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }
}
