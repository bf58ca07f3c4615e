package kd.hr.hlcm.common.enums;

/**
 * Labour-relation-type classification, keyed by its id.
 */
public enum LabRelTypeEnum {
	EMPLOY(1010L, "雇佣类"),
	INTERN(1020L, "实习类"),
	SERVICE(1030L, "劳务类"),
	REHIRE(1040L, "返聘类"),
	EXTERNAL(1050L, "外部类");

	private final Long key;
	private final String name;

	LabRelTypeEnum(Long key, String name) {
		this.key = key;
		this.name = name;
	}

	/**
	 * Display name of the classification id, null for an unknown one.
	 */
	public static String getValueByKey(Long key) {
		for (LabRelTypeEnum value : values()) {
			if (value.key.equals(key)) {
				return value.name;
			}
		}
		return null;
	}
}
