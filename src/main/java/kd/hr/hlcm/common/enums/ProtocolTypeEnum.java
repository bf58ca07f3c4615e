package kd.hr.hlcm.common.enums;

/**
 * Protocol type of a sign bill or contract record (field protocoltype).
 */
public enum ProtocolTypeEnum {
	CON("1", "劳动合同"),
	YG("2", "用工协议");

	private final String combKey;
	private final String name;

	ProtocolTypeEnum(String combKey, String name) {
		this.combKey = combKey;
		this.name = name;
	}

	public String getCombKey() {
		return combKey;
	}

	/**
	 * The constant of that key, null for an empty or unknown one.
	 */
	public static ProtocolTypeEnum getValueByKey(String key) {
		for (ProtocolTypeEnum value : values()) {
			if (value.combKey.equals(key)) {
				return value;
			}
		}
		return null;
	}
}
