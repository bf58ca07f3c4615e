package kd.hr.hlcm.common.enums;

/**
 * Forms under which paper-sign attachments are stored.
 */
public enum PaperSignFormIdEnum {
	COMP("hlcm_papersigncomp");

	private final String formId;

	PaperSignFormIdEnum(String formId) {
		this.formId = formId;
	}

	public String getFormId() {
		return formId;
	}
}
