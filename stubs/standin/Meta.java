// Stand-in for the host platform's metadata service: reads metadata/<name>.json and builds entity types.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public final class Meta {

    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Meta() {
    }

    /** The metadata file of a form or entity, or null when there is none. */
    public static JSONObject file(String name) {
        if (name == null) {
            return null;
        }
        return FILES.computeIfAbsent(name, n -> {
            try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + n + ".json")) {
                return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }).isEmpty() ? null : FILES.get(name);
    }

    /** The entity a form edits or a list shows: its "entity", else its own name. */
    public static String entityOf(String form) {
        JSONObject file = file(form);
        return file == null ? form : file.getString("entity") == null ? form : file.getString("entity");
    }

    /** The entity whose store rows an entity reads and writes: its "table", else its own name. */
    public static String table(String entity) {
        JSONObject file = file(entity);
        return file == null || file.getString("table") == null ? entity : file.getString("table");
    }

    public static List<String> list(String name, String key) {
        JSONObject file = file(name);
        List<String> items = new ArrayList<>();
        if (file != null && file.getJSONArray(key) != null) {
            file.getJSONArray(key).forEach(item -> items.add(item.toString()));
        }
        return items;
    }

    /** The type of an entity or form from its fields; one with no metadata gets only its pk. */
    public static MainEntityType type(String name) {
        return TYPES.computeIfAbsent(name, n -> {
            MainEntityType type = new MainEntityType(n);
            JSONObject file = file(n);
            if (file != null) {
                type.setDisplayName(new LocaleString(file.getString("caption")));
            }
            fill(type, file == null ? null : file.getJSONObject("fields"));
            return type;
        });
    }

    private static void fill(DynamicObjectType type, JSONObject fields) {
        if (fields == null || !fields.containsKey("id")) {
            type.addProperty(prop("id", new JSONObject(Map.of("type", "long")), type));
        }
        if (fields != null) {
            fields.forEach((key, spec) -> type.addProperty(prop(key, (JSONObject) spec, type)));
        }
    }

    private static DynamicProperty prop(String key, JSONObject spec, DynamicObjectType owner) {
        String kind = spec.getString("type") == null ? "text" : spec.getString("type");
        DynamicProperty prop;
        switch (kind) {
            case "multilang": prop = new MuliLangTextProp(); break;
            case "long": prop = new LongProp(); break;
            case "int": prop = new IntegerProp(); break;
            case "decimal": prop = new DecimalProp(); break;
            case "bool": prop = new BooleanProp(); break;
            case "date": prop = new DateTimeProp(); break;
            case "combo": prop = new ComboProp(); break;
            case "basedata": prop = new BasedataProp(); break;
            case "mulbasedata": prop = new MulBasedataProp(); break;
            case "entry": prop = new EntryProp(); break;
            default: prop = new TextProp(); break;
        }
        prop.setName(key);
        prop.setParent(owner);
        prop.setDisplayName(new LocaleString(spec.getString("caption") == null ? key : spec.getString("caption")));
        if (prop instanceof TextProp && spec.getInteger("maxlen") != null) {
            ((TextProp) prop).setMaxLenth(spec.getInteger("maxlen"));
        }
        if (prop instanceof BasedataProp) {
            ((BasedataProp) prop).setBaseEntityId(spec.getString("entity"));
        } else if (prop instanceof MulBasedataProp) {
            ((MulBasedataProp) prop).setBaseEntityId(spec.getString("entity"));
        } else if (prop instanceof EntryProp) {
            DynamicObjectType rowType = new DynamicObjectType(key);
            fill(rowType, spec.getJSONObject("fields"));
            prop.setComplexType(rowType);
        }
        return prop;
    }
}
