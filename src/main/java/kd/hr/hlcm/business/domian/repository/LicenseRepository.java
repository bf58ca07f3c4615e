package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

/**
 * Licence checks of sign bills.
 */
public class LicenseRepository {
	private static final LicenseRepository INSTANCE = new LicenseRepository();

	public static LicenseRepository getInstance() {
		return INSTANCE;
	}

	/**
	 * The licence check of the bill's person: empty when it passes, otherwise its message.
	 */
	public String checkPersonLicenses(DynamicObject bill) {
		return HRCertValidateServiceHelper.validatePersonLicense(bill.getLong("person.id"));
	}
}
