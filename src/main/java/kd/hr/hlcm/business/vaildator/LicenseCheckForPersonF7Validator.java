package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;

/**
 * Checks the licences of the person chosen on each bill.
 */
public class LicenseCheckForPersonF7Validator extends AbstractValidator {
	@Override
	public void validate() {
		for (DynamicObject bill : getDataEntities()) {
			String msg = LicenseRepository.getInstance().checkPersonLicenses(bill);
			if (msg != null && !msg.isEmpty()) {
				addErrorMessage(bill, msg);
			}
		}
	}
}
