/*
 * Codes of the signway field: "1" is electronic and "2" is paper signing, both read through
 * getCombKey.
 */
package kd.hr.hlcm.common.enums;

/**
 * Signing way (field signway).
 */
public enum SignWayEnum {
	ELECTRONIC("1", "电子签"),
	PAPER("2", "纸质签");

	private final String combKey;
	private final String name;

	SignWayEnum(String combKey, String name) {
		this.combKey = combKey;
		this.name = name;
	}

	public String getCombKey() {
		return combKey;
	}
}
