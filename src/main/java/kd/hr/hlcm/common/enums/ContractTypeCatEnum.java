package kd.hr.hlcm.common.enums;

/**
 * Contract-type group; pkId is the id of the group base data.
 */
public enum ContractTypeCatEnum {
	CON(1010L, "劳动合同"),
	EMP(1020L, "用工协议"),
	OTHER(1030L, "其他附属协议");

	private final long pkId;
	private final String name;

	ContractTypeCatEnum(long pkId, String name) {
		this.pkId = pkId;
		this.name = name;
	}

	public long getPkId() {
		return pkId;
	}
}
