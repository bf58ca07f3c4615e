package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Loads single records of any entity.
 */
public class HLCMCommonRepository {
	/**
	 * The record of entityName with that primary key, null when absent; null selectProperties = all fields.
	 */
	public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Object pk) {
		return new HRBaseServiceHelper(entityName).queryOne(selectProperties, pk);
	}
}
