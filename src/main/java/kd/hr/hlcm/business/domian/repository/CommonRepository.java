package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Queries and saves records of any entity; null selectProperties = all fields.
 */
public class CommonRepository {
	/**
	 * The record with that id, null when absent.
	 */
	public static DynamicObject queryById(String entityName, String selectProperties, long id) {
		return new HRBaseServiceHelper(entityName).queryOne(selectProperties, id);
	}

	public static DynamicObject[] query(String entityName, String selectProperties, QFilter[] filters) {
		return new HRBaseServiceHelper(entityName).query(selectProperties, filters);
	}

	public static void saveOne(String entityName, DynamicObject dy) {
		new HRBaseServiceHelper(entityName).saveOne(dy);
	}
}
