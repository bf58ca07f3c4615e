package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Attachment records (bos_attachment) of bills.
 */
public class BosAttachmentRepository {
	private static final BosAttachmentRepository INSTANCE = new BosAttachmentRepository();

	private final HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");

	public static BosAttachmentRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * The attachments of the bill with pk interId (as text) and bill type billType; empty, never null.
	 */
	public DynamicObject[] queryByInterId(String interId, String billType, String selectProperties) {
		QFilter filter = new QFilter("finterid", "=", interId).and("fbilltype", "=", billType);
		return helper.query(selectProperties, new QFilter[]{filter});
	}
}
