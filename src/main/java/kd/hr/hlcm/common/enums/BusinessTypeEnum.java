package kd.hr.hlcm.common.enums;

/**
 * Business type of a sign bill (field businesstype).
 */
public enum BusinessTypeEnum {
	NEW("1", "新签"),
	CANCEL("5", "解除");

	private final String combKey;
	private final String name;

	BusinessTypeEnum(String combKey, String name) {
		this.combKey = combKey;
		this.name = name;
	}

	public String getCombKey() {
		return combKey;
	}
}
