/* Plain stand-in of the host platform (not the real one): a query condition, tested against records in memory. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter other) {
		ands.add(other);
		return this;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Whether a record meets this condition and every condition joined with and. */
	public boolean test(DynamicObject record) {
		return testOwn(record.get(property)) && ands.stream().allMatch(filter -> filter.test(record));
	}

	private boolean testOwn(Object actual) {
		switch (cp) {
			case "=":
				return Objects.equals(norm(actual), norm(value));
			case "!=":
				return !Objects.equals(norm(actual), norm(value));
			case "in":
				Collection<?> options = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
				return options.stream().anyMatch(option -> Objects.equals(norm(actual), norm(option)));
			case "match":
				// A multi-value text such as ",1,2," matches when it holds the key.
				String key = norm(value);
				return actual != null && Arrays.asList(actual.toString().split(",")).contains(key);
			default:
				throw new IllegalArgumentException("unsupported compare type " + cp);
		}
	}

	/** References compare by id, numbers by value, true as "1". */
	private static String norm(Object value) {
		if (value instanceof DynamicObject) {
			return norm(((DynamicObject) value).getPkValue());
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value == null ? null : value.toString();
	}
}
