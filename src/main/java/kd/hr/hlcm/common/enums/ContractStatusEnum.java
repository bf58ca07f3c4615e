/*
 * Status codes of contract records as stored in contractstatus; ContractRepository filters on the
 * STATUS_IN_EFFECT code "2".
 */
package kd.hr.hlcm.common.enums;

/**
 * Status of a contract record (field contractstatus).
 */
public enum ContractStatusEnum {
	STATUS_NO_EFFECT("1", "未生效"),
	STATUS_IN_EFFECT("2", "已生效"),
	STATUS_PENDING("3", "待续签");

	private final String code;
	private final String name;

	ContractStatusEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}
}
