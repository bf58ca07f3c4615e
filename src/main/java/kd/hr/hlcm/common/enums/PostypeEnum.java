package kd.hr.hlcm.common.enums;

/**
 * Post type, keyed by the id of the post-type base data.
 */
public enum PostypeEnum {
	FULL(1010L, "主任职"),
	EXPATRIATE(1030L, "外派任职");

	private final Long combKey;
	private final String name;

	PostypeEnum(Long combKey, String name) {
		this.combKey = combKey;
		this.name = name;
	}

	public Long getCombKey() {
		return combKey;
	}
}
