package kd.hr.hlcm.business.domian.service.signmgt;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Contract documents of sign bills.
 */
public interface ISignManageService {
	static ISignManageService getInstance() {
		return SignManageServiceImpl.INSTANCE;
	}

	/**
	 * Fills the template file of the entry row with the values of the bill and the row, stores the
	 * result and returns its file path; null when the row's template has no file. Both callers pass
	 * false for the two flags, whose meaning is not known; the implementation does not read them.
	 */
	String replaceKeywordGenContract(DynamicObject signBill, DynamicObject entryRow, boolean flagA, boolean flagB);
}
