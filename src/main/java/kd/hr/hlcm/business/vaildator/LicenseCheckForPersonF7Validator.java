package kd.hr.hlcm.business.vaildator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * The operation validator of the licences of the person chosen on a bill; the import path removes
 * it where it checks the licence itself (LicenseValidateHelper).
 */
public class LicenseCheckForPersonF7Validator extends AbstractValidator {
}
