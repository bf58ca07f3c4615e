package kd.hr.hlcm.common.enums;

/**
 * Contract period type: combKey is the number, pkId the id of the period-type base data.
 */
public enum ContractPeriodTypeEnum {
	FIXED("1", 1010L, "固定期限"),
	NONFIXED("2", 1020L, "无固定期限");

	private final String combKey;
	private final long pkId;
	private final String name;

	ContractPeriodTypeEnum(String combKey, long pkId, String name) {
		this.combKey = combKey;
		this.pkId = pkId;
		this.name = name;
	}

	public String getCombKey() {
		return combKey;
	}

	public long getPkId() {
		return pkId;
	}
}
