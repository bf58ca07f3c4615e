/*
 * Handles contract change imports. It registers HRContractApplyChangeValidatorHandler as the
 * custom validator and, before the operation, fills each imported contract object from
 * personnel-file data. The batch's person data is looked up once and keyed by person id, and the
 * current user is loaded once as the operator. Each object with a matching person id gets the
 * personnel-file, person and original-contract fields set in that order. Objects without a match
 * keep their imported values.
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
public class HRContractApplyChangePlugin implements HRImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyChangePlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // 校验器集合,用户实现自定义校验的需求
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyChangeValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 首次获取关联"人员档案"的数据
        Map<ErManQueryParam, PersonInfo> erManQueryParamPersonInfoMap = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        // Keyed by person id so each object is matched on its person.id value. An id with no entry
        // finds nothing, and that object is skipped.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(erManQueryParamPersonInfoMap);
        long currUserId = RequestContext.get().getCurrUserId();
        // Only the id and name of the current user are loaded, and the same object is reused for
        // every row.
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name",currUserId);

        // 把档案的字段与合同单据字段关联
        for(Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject)obj;
            long pid = dy.getLong("person.id") ;
            PersonInfo personInfo = personInfoMap.get(pid);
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
