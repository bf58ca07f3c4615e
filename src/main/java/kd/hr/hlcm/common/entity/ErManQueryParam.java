/*
 * Immutable key of one employment-file lookup. Its equals and hashCode cover all six fields, so it
 * works as a HashMap key in the lookup results, and two import rows with the same numbers and flag
 * map to the same entry.
 */
package kd.hr.hlcm.common.entity;

import java.util.Objects;

/**
 * Key of an employment-file lookup: employee, department and post numbers of an import row.
 */
public class ErManQueryParam {
	private final String empNumber;
	private final String depNumber;
	private final String positionNumber;
	private final String stdPositionNumber;
	private final String jobNumber;
	/**
	 * The flag has no getter and is read only by equals and hashCode: params that differ only in
	 * flag stay separate keys.
	 */
	private final int flag;

	public ErManQueryParam(String empNumber, String depNumber, String positionNumber, String stdPositionNumber,
			String jobNumber, int flag) {
		this.empNumber = empNumber;
		this.depNumber = depNumber;
		this.positionNumber = positionNumber;
		this.stdPositionNumber = stdPositionNumber;
		this.jobNumber = jobNumber;
		this.flag = flag;
	}

	public String getEmpNumber() {
		return empNumber;
	}

	public String getDepNumber() {
		return depNumber;
	}

	public String getPositionNumber() {
		return positionNumber;
	}

	public String getStdPositionNumber() {
		return stdPositionNumber;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ErManQueryParam)) {
			return false;
		}
		ErManQueryParam other = (ErManQueryParam) o;
		// Null fields compare equal to null through Objects.equals, so rows that leave the same
		// optional numbers blank still match.
		return flag == other.flag && Objects.equals(empNumber, other.empNumber)
				&& Objects.equals(depNumber, other.depNumber) && Objects.equals(positionNumber, other.positionNumber)
				&& Objects.equals(stdPositionNumber, other.stdPositionNumber) && Objects.equals(jobNumber, other.jobNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hash(empNumber, depNumber, positionNumber, stdPositionNumber, jobNumber, flag);
	}
}
