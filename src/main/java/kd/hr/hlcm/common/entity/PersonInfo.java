/*
 * Read-only view of one employment-file record. Each getter reads a field or dotted reference path
 * from the wrapped record when it is called, while the permission flag is fixed at construction.
 * Reference ids come back as Long or null, except the person and post-type ids, which give 0 when
 * absent.
 */
package kd.hr.hlcm.common.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Person, post and organisation data of one employment file (hspm_ermanfile record), plus whether
 * the current user may manage that person.
 */
public class PersonInfo {
	/**
	 * The record is kept, not copied, so later changes to it show in the getters; it must not be
	 * null.
	 */
	private final DynamicObject erManFile;
	private final boolean permission;

	public PersonInfo(DynamicObject erManFile, boolean permission) {
		this.erManFile = erManFile;
		this.permission = permission;
	}

	private Long id(String path) {
		Object value = erManFile.get(path);
		// Reference ids may be stored as any Number type, so they are converted through longValue.
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	private String text(String path) {
		Object value = erManFile.get(path);
		// Any value is turned into text through String.valueOf, while an absent one stays null
		// rather than becoming "null".
		return value == null ? null : String.valueOf(value);
	}

	public Long getErManFileId() {
		return id("id");
	}

	public Long getOrgId() {
		return id("org.id");
	}

	public String getEmpName() {
		return text("person.name");
	}

	public String getEmpNumber() {
		return erManFile.getString("empnumber");
	}

	public long getPosTypeId() {
		Long posTypeId = id("postype.id");
		// Returns 0 for a missing post type, so a comparison with a PostypeEnum id such as 1010
		// finds no match instead of throwing on null.
		return posTypeId == null ? 0L : posTypeId;
	}

	public Date getStartDate() {
		return erManFile.getDate("startdate");
	}

	public long getPersonId() {
		Long personId = id("person.id");
		return personId == null ? 0L : personId;
	}

	public String getEmpPhone() {
		return erManFile.getString("phone");
	}

	public Long getLocationId() {
		return id("location.id");
	}

	public Long getNationalityId() {
		return id("nationality.id");
	}

	public Long getCardTypeId() {
		return id("cardtype.id");
	}

	public String getCardNumber() {
		return erManFile.getString("cardnumber");
	}

	public int getProbationperiod() {
		return erManFile.getInt("probationperiod");
	}

	public Date getProbationendDate() {
		return erManFile.getDate("probationenddate");
	}

	public Date getProbationstartDate() {
		return erManFile.getDate("probationstartdate");
	}

	/** Key of ProbationUnitEnum. */
	public String getProbationperiodUnit() {
		// For example "3" reads as 个月 through ProbationUnitEnum.getValueByKey.
		return erManFile.getString("probationunit");
	}

	public String getHouseholdregister() {
		return erManFile.getString("householdregister");
	}

	public String getResidentialaddress() {
		return erManFile.getString("residentialaddress");
	}

	public Long getSignedcompanyId() {
		// The signed company is read from the file's company reference; the vid getters read the
		// version id of the same reference.
		return id("company.id");
	}

	public Long getSignedcompanyVid() {
		return id("company.vid");
	}

	public Long getAdminOrgId() {
		return id("adminorg.id");
	}

	public Long getAdminOrgVid() {
		return id("adminorg.vid");
	}

	public Long getPositionId() {
		return id("position.id");
	}

	public Long getPositionVid() {
		return id("position.vid");
	}

	public Long getStdpositionId() {
		return id("stdposition.id");
	}

	public Long getStdpositionVid() {
		return id("stdposition.vid");
	}

	public Long getJobId() {
		return id("job.id");
	}

	public Long getJobVid() {
		return id("job.vid");
	}

	public Long getAffiliateadminorgId() {
		return id("affiliateadminorg.id");
	}

	public Long getEmpGroupId() {
		return id("empgroup.id");
	}

	public Long getEmployeeId() {
		return id("employee.id");
	}

	/**
	 * Set by whoever builds the object; HLCMImportUtils passes the current user's data permission
	 * on the file's organisation.
	 */
	public boolean getPermission() {
		return permission;
	}
}
