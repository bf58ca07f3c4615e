/*
 * Plain stand-in of the host platform (not the real one): the entity metadata the in-memory store
 * and import need, read from the module's hlcm-entities.json (base entities and reference fields).
 */
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class EntitySchema {
	private static final JSONObject ENTITIES = load("/hlcm-entities.json");

	private EntitySchema() {
	}

	private static String baseOf(String entity) {
		JSONObject meta = ENTITIES.getJSONObject(entity);
		return meta == null ? null : meta.getString("base");
	}

	/** Whether the entity is the given one or extends it. */
	public static boolean isA(String entity, String base) {
		for (String e = entity; e != null; e = baseOf(e)) {
			if (e.equals(base)) {
				return true;
			}
		}
		return false;
	}

	/** The entity a reference field points at (entry fields as "entry.field"), inherited from the bases; null for plain fields. */
	public static String refEntity(String entity, String field) {
		for (String e = entity; e != null; e = baseOf(e)) {
			JSONObject meta = ENTITIES.getJSONObject(e);
			JSONObject refs = meta == null ? null : meta.getJSONObject("refs");
			if (refs != null && refs.containsKey(field)) {
				return refs.getString(field);
			}
		}
		return null;
	}

	/** A JSON resource of the module (empty when absent), as the schema and the forms' layouts. */
	public static JSONObject load(String resource) {
		try (InputStream in = EntitySchema.class.getResourceAsStream(resource)) {
			return in == null ? new JSONObject() : JSON.parseObject(in, JSONObject.class);
		} catch (IOException e) {
			throw new IllegalStateException(resource + " unreadable", e);
		}
	}
}
