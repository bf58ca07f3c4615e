/*
 * Handles contract ending imports. It registers HRContractApplyEndValidatorHandler as the custom
 * validator and, before the operation, fills imported contract objects from personnel-file data.
 * Person data for the batch is fetched once and keyed by person id, and the current user is loaded
 * once as the operator. Matched objects get the personnel-file, person and original-contract
 * fields set in that order, while unmatched ones are left as imported.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.hrimptplugin.HRSignImportCommonUtils;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * hr-hlcm
 * 合同-导入支持保存和提交的多种操作
 */
public class HRContractApplyEndPlugin implements HRImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyEndPlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Row validation is delegated to HRContractApplyEndValidatorHandler through the
        // CUSTOM_VALIDATOR slot.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyEndValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 首次获取关联"人员档案"的数据
        Map<ErManQueryParam, PersonInfo> erManQueryParamPersonInfoMap = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        // Re-keyed by person id so the loop can match each object on person.id.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(erManQueryParamPersonInfoMap);
        long currUserId = RequestContext.get().getCurrUserId();
        // Only id and name are loaded for the current user, and the same object serves every row.
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name",currUserId);

        // 把档案的字段与合同单据字段关联
        for(Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject)obj;
            long pid = dy.getLong("person.id") ;
            PersonInfo personInfo = personInfoMap.get(pid);
            // Rows whose person id has no PersonInfo are skipped. Unlike the cancellation plugin,
            // no other-protocol reload follows the three setters.
            if(personInfo != null){
                //关联到合同的人员信息
                HRSignImportCommonUtils.setErmanfileInfo(dy,personInfoMap);
                //人员信息
                HRSignImportCommonUtils.setPersonInfo(dy,personInfo,opPerson);
                //关联原合同
                HRSignImportCommonUtils.setOldContract(dy,personInfo);
            }
        }
    }
}
