package kd.hr.hlcm.common.enums;

/**
 * Unit of the probation period (field probationunit).
 */
public enum ProbationUnitEnum {
	DAY("1", "天"),
	WEEK("2", "周"),
	MONTH("3", "个月");

	private final String key;
	private final String name;

	ProbationUnitEnum(String key, String name) {
		this.key = key;
		this.name = name;
	}

	/**
	 * Display name of the unit key, null for an unknown one.
	 */
	public static String getValueByKey(String key) {
		for (ProbationUnitEnum value : values()) {
			if (value.key.equals(key)) {
				return value.name;
			}
		}
		return null;
	}
}
