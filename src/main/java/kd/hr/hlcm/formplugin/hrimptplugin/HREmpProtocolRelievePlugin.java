/*
 * Hooks the relieve import: it installs a fresh validator handler for each import and, just before
 * the save operation, fills each bill with data about its person and the current user. Person data
 * is looked up once for the batch and keyed by person id.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * @Description 员工关系解除导入
 */
public class HREmpProtocolRelievePlugin implements HRImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolRelievePlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // A new handler on each call gives each import its own empty contract number set.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpProtocolRelieveValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        long currUserId = RequestContext.get().getCurrUserId();
        // 查询当前操作用户
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("person.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Bills whose person id has no lookup result are left unchanged.
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
                HRSignImportCommonUtils.setOldContract(dy, personInfo);
            }
        }

    }
}
