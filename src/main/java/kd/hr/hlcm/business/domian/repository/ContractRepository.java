/*
 * Serves one lookup of contract records through the shared contract helper of ContractSignUtils:
 * the current, in-effect employee agreements of a person on a post type. Callers reach it through
 * the single shared instance.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * Contract records (hlcm_contract).
 */
public class ContractRepository {
	private static final ContractRepository INSTANCE = new ContractRepository();

	public static ContractRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * The person's current, in-effect employee agreements on that post type.
	 */
	public DynamicObject[] getEmploymentAgreementToBeCancel(long personId, long posTypeId) {
		// All five conditions are joined with and, so a record must match each; iscurrentversion
		// "1" keeps only the current version of each contract.
		QFilter filter = new QFilter("protocoltype", "=", ProtocolTypeEnum.YG.getCombKey())
				.and("person", "=", personId)
				.and("postype", "=", posTypeId)
				.and("iscurrentversion", "=", "1")
				.and("contractstatus", "=", ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		// Null select properties load every field of the matching records.
		return ContractSignUtils.CONTRACT_HELPER.query(null, new QFilter[]{filter});
	}
}
