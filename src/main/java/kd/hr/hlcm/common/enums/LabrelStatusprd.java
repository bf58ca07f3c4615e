package kd.hr.hlcm.common.enums;

/**
 * Stage of the labour-relation status, keyed by its id.
 */
public enum LabrelStatusprd {
	EMPING(1010L, "用工进行中");

	private final Long combKey;
	private final String name;

	LabrelStatusprd(Long combKey, String name) {
		this.combKey = combKey;
		this.name = name;
	}

	public Long getCombKey() {
		return combKey;
	}
}
