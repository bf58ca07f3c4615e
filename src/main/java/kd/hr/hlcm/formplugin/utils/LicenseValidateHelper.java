/*
 * Decides when the person license check applies: only CON or YG protocol types with the NEW
 * business type. licenseValidate runs the check for the current form and reports failures. The
 * import overload instead removes LicenseCheckForPersonF7Validator from the holder in exactly
 * those cases. Skip and remove are the negation and the copy of the same condition.
 */
package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.vaildator.LicenseCheckForPersonF7Validator;
import kd.hr.hlcm.business.vaildator.ValidatorHolder;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

public class LicenseValidateHelper {
    /**
     * For import: when the condition holds, removes every validator of that type from the
     * collection getValidators returns.
     */
    public static void removeLicenseValidator(ValidatorHolder importValidatorHolder, DynamicObject dynamicObject) {
        boolean isRemove = removeLicenseValidator(dynamicObject);
        if (isRemove) {
            importValidatorHolder.getValidators().removeIf(validatorBase -> validatorBase instanceof LicenseCheckForPersonF7Validator);
        }
    }

    /**
     * 证照校验
     */
    public static boolean licenseValidate(IFormView view) {
        DynamicObject dynamicObject = view.getModel().getDataEntity();
        boolean skip = skipLicenseValidate(dynamicObject);
        if (!skip) {
            String errorMsg = LicenseRepository.getInstance().checkPersonLicenses(dynamicObject);
            // A non-empty message means at least one license failed. The result is shown on the
            // view and false tells the caller to stop.
            if (HRStringUtils.isNotEmpty(errorMsg)) {
                HRCertValidateServiceHelper.licenseValidateResultShow(view, errorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * 证照校验条件
     */
    private static boolean licenseValidateCondition(DynamicObject dynamicObject) {
        String protocolType = dynamicObject.getString("protocoltype");
        ProtocolTypeEnum protocolTypeEnum = ProtocolTypeEnum.getValueByKey(protocolType);

        String businessType = dynamicObject.getString("businesstype");

        // Example: the CON key with the NEW business key gives true. YG with any other business
        // type, or any other protocol type, gives false.
        if (ProtocolTypeEnum.CON != protocolTypeEnum && ProtocolTypeEnum.YG != protocolTypeEnum) {
            return false;
        }

        // 新增
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    /**
     * 是否跳过证照校验
     */
    private static boolean skipLicenseValidate(DynamicObject dynamicObject) {
        return !licenseValidateCondition(dynamicObject);
    }

    /**
     * 是否移除证照校验器
     */
    private static boolean removeLicenseValidator(DynamicObject dynamicObject) {
        return licenseValidateCondition(dynamicObject);
    }
}
