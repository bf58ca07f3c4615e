/*
 * Plain stand-in of the host platform's database (not the real one): records per entity kept in
 * memory, handed out and taken in as copies. Hosts (tests, the import runner) fill it from JSON.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
	private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();
	private static final AtomicLong IDS = new AtomicLong(1_000_000L);
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

	private MemoryStore() {
	}

	public static synchronized void clear() {
		TABLES.clear();
	}

	public static long newId() {
		return IDS.incrementAndGet();
	}

	public static void putAll(JSONObject recordsByEntity) {
		recordsByEntity.forEach((entity, records) -> {
			for (Object record : (JSONArray) records) {
				put(entity, (JSONObject) record);
			}
		});
	}

	public static DynamicObject put(String entity, JSONObject json) {
		return save(toDynamicObject(entity, json));
	}

	/** Stores a copy under the record's own entity; a record without id gets a new one. */
	public static synchronized DynamicObject save(DynamicObject record) {
		if (record.getPkValue() == null || Long.valueOf(0L).equals(record.getPkValue())) {
			record.set("id", newId());
		}
		TABLES.computeIfAbsent(record.getDataEntityType().getName(), k -> new LinkedHashMap<>())
				.put(String.valueOf(record.getPkValue()), record.copy());
		return record.copy();
	}

	/** Copies of the entity's records, and of the records of every entity extending it. */
	public static synchronized List<DynamicObject> records(String entity) {
		List<DynamicObject> result = new ArrayList<>();
		TABLES.forEach((name, table) -> {
			if (EntitySchema.isA(name, entity)) {
				table.values().forEach(record -> result.add(record.copy()));
			}
		});
		return result;
	}

	public static List<DynamicObject> find(String entity, QFilter[] filters) {
		List<DynamicObject> result = records(entity);
		if (filters != null) {
			for (QFilter filter : filters) {
				if (filter != null) {
					result.removeIf(record -> !filter.test(record));
				}
			}
		}
		return result;
	}

	public static DynamicObject get(String entity, Object pk) {
		List<DynamicObject> found = find(entity, new QFilter[] {new QFilter("id", "=", pk)});
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Converts JSON to a record: objects become references (a {"number": …} of a schema reference is
	 * looked up in the store, null when unknown), arrays of objects become entry rows, whole numbers
	 * Long, decimals BigDecimal and "yyyy-MM-dd" texts dates.
	 */
	public static DynamicObject toDynamicObject(String entity, JSONObject json) {
		return convert(entity, entity, "", json);
	}

	private static DynamicObject convert(String type, String owner, String prefix, JSONObject json) {
		DynamicObject dy = new DynamicObject(new DynamicObjectType(type));
		json.forEach((key, value) -> dy.set(key, convertValue(owner, prefix + key, value)));
		return dy;
	}

	private static Object convertValue(String owner, String field, Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			String ref = EntitySchema.refEntity(owner, field);
			if (ref == null) {
				return convert(field.substring(field.lastIndexOf('.') + 1), owner, field + ".", json);
			}
			if (!json.containsKey("id") && json.containsKey("number")) {
				return find(ref, new QFilter[] {new QFilter("number", "=", json.get("number"))}).stream()
						.findFirst().orElse(null);
			}
			return convert(ref, ref, "", json);
		}
		if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
			DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(field));
			for (Object row : (JSONArray) value) {
				rows.add(convert(field, owner, field + ".", (JSONObject) row));
			}
			return rows;
		}
		if (value instanceof Integer || value instanceof Long || value instanceof BigInteger) {
			return ((Number) value).longValue();
		}
		if (value instanceof String && DATE.matcher((String) value).matches()) {
			try {
				return new SimpleDateFormat(((String) value).length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse((String) value);
			} catch (ParseException e) {
				return value;
			}
		}
		return value instanceof BigDecimal || !(value instanceof Number) ? value : new BigDecimal(value.toString());
	}
}
