/*
 * Immutable holder of one employment file's id, post type, labour-relation-type classification ids
 * and labour-relation status stage; an id stays null when the file lacks that reference.
 */
package kd.hr.hlcm.common.entity;

import java.util.List;

/**
 * The employment file found for an ErManQueryParam.
 */
public class ErManQueryResult {
	private final Long erManFileId;
	private final Long posTypeId;
	/**
	 * The list is kept as passed, not copied, so changes made through the getter alter this
	 * result.
	 */
	private final List<Long> laborRelTypeClsId;
	private final Long labrelStatusPrdId;

	public ErManQueryResult(Long erManFileId, Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
		this.erManFileId = erManFileId;
		this.posTypeId = posTypeId;
		this.laborRelTypeClsId = laborRelTypeClsId;
		this.labrelStatusPrdId = labrelStatusPrdId;
	}

	public Long getErManFileId() {
		return erManFileId;
	}

	public Long getPosTypeId() {
		return posTypeId;
	}

	/** Labour-relation-type classification ids of the file. */
	public List<Long> getLaborRelTypeClsId() {
		return laborRelTypeClsId;
	}

	public Long getLabrelStatusPrdId() {
		return labrelStatusPrdId;
	}
}
