/*
 * Hooks the contract-renewal import. It registers the renewal validator and, just before the
 * operation runs, fills each generated contract object. Person info is fetched again for the
 * import rows and keyed by person id. Each object whose person is found gets its assignment
 * record, some person fields, the current user as operator, and the original contract being
 * renewed.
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

public class HRContractApplyReNewPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(HRContractApplyReNewPlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // A new handler is built on each call, so its contract-number set starts empty.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyReNewValidatorHandler());
    }
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        //查询人员信息及是否在权限内
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(
                args.getImportBillDatas(),null);
        //获取所有人员信息并构建map
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        //查询当前操作人
        long currUserId = RequestContext.get().getCurrUserId();
        // The operator's id and name are read once and reused for every object.
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject)obj;
            long pid = dy.getLong("person.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Only objects with a known person are filled, including the original contract; the
            // rest are left unchanged.
            if (personInfo != null) {
                // 设置工号对应的在职任职记录信息
                HRSignImportCommonUtils.setErmanfileInfo(dy,personInfoMap);
                // 设置人员信息部分字段
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo,opPerson);
                // 赋值原合同
                HRSignImportCommonUtils.setOldContract(dy,personInfo);
            }
        }

    }
}
