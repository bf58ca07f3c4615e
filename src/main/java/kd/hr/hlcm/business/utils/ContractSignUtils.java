package kd.hr.hlcm.business.utils;

import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Contract records and numbering rules of sign bills.
 */
public class ContractSignUtils {
	public static final HRBaseServiceHelper CONTRACT_HELPER = new HRBaseServiceHelper("hlcm_contract");

	/**
	 * The record entity a sign bill produces: contract applications give hlcm_contract, employee
	 * agreements hlcm_contractfileemp, other agreements hlcm_contractfileother; null otherwise.
	 */
	public static String getContractNameBySignBill(String signBillEntityId) {
		if (signBillEntityId == null) {
			return null;
		}
		if (signBillEntityId.startsWith("hlcm_contractapply")) {
			return "hlcm_contract";
		}
		if (signBillEntityId.startsWith("hlcm_empprotocol")) {
			return "hlcm_contractfileemp";
		}
		if ("hlcm_otheragreements".equals(signBillEntityId)) {
			return "hlcm_contractfileother";
		}
		return null;
	}

	/**
	 * Whether an enabled numbering rule exists for the entity.
	 */
	public static boolean isExistByCurrentDy(String entityName) {
		return CodeRuleServiceHelper.isExist(entityName);
	}
}
