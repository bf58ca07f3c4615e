/* Plain stand-in of the host platform (not the real one): a data record, its properties kept in a map. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	@Override
	public Object getPkValue() {
		return values.get("id");
	}

	/** Walks a dotted path through references; null when a link is missing. */
	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return values.get(path);
		}
		Object ref = values.get(path.substring(0, dot));
		return ref instanceof DynamicObject ? ((DynamicObject) ref).get(path.substring(dot + 1)) : null;
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public String getString(String path) {
		Object value = plain(get(path));
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String path) {
		Object value = plain(get(path));
		if (value == null || "".equals(value)) {
			return 0L;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String path) {
		return (int) getLong(path);
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
	}

	/** An empty decimal reads as 0, as a decimal field's default. */
	public BigDecimal getBigDecimal(String path) {
		Object value = plain(get(path));
		if (value == null || "".equals(value)) {
			return BigDecimal.ZERO;
		}
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public Date getDate(String path) {
		Object value = get(path);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		String text = value.toString();
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(path + " is not a date: " + text, e);
		}
	}

	public DynamicObject getDynamicObject(String path) {
		return (DynamicObject) get(path);
	}

	/** An absent entry is created empty and kept, as the host does for every entry of the entity. */
	public DynamicObjectCollection getDynamicObjectCollection(String path) {
		Object value = get(path);
		if (value == null && path.indexOf('.') < 0) {
			value = new DynamicObjectCollection(new DynamicObjectType(path));
			values.put(path, value);
		}
		return (DynamicObjectCollection) value;
	}

	/** A deep copy: references and entry rows are copied too. */
	public DynamicObject copy() {
		DynamicObject copy = new DynamicObject(type);
		values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
		return copy;
	}

	private static Object copyValue(Object value) {
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).copy();
		}
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection rows = (DynamicObjectCollection) value;
			DynamicObjectCollection copy = new DynamicObjectCollection(rows.getRowType());
			rows.forEach(row -> copy.add(row.copy()));
			return copy;
		}
		return value instanceof Date ? new Date(((Date) value).getTime()) : value;
	}

	/** A reference reads as its id. */
	private static Object plain(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	@Override
	public String toString() {
		return type.getName() + values;
	}
}
