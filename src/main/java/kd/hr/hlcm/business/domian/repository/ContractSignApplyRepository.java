package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Sign bills (hlcm_signmanagebase and the bills extending it).
 */
public class ContractSignApplyRepository {
	private static final ContractSignApplyRepository INSTANCE = new ContractSignApplyRepository();

	private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_signmanagebase");

	public static ContractSignApplyRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * Renewal number of a renew bill: its old contract's renewcount + 1, or 1 without an old contract.
	 */
	public int getRenewCount(DynamicObject renewBill) {
		DynamicObject oldContract = renewBill.getDynamicObject("oldcontract");
		return oldContract == null ? 1 : oldContract.getInt("renewcount") + 1;
	}

	/**
	 * The sign bill that produced the contract with that number, or null.
	 */
	public DynamicObject getByContractNumber(String selectProperties, String contractNumber) {
		DynamicObject[] bills = helper.query(selectProperties,
				new QFilter[]{new QFilter("contractnumber", "=", contractNumber)});
		return bills.length == 0 ? null : bills[0];
	}
}
