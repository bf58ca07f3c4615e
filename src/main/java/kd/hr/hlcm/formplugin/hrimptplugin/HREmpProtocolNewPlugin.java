/*
 * Import plugin for new employee-agreement signing that installs its custom validator and, before
 * the save operation, looks up person information for the whole batch once. It copies
 * employment-file and person details onto each record whose person is found, and passes the
 * current user, loaded once by id, as the operator. Records with no matching person are left
 * unchanged.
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
 * 员工用工协议 新签 导入
 */
public class HREmpProtocolNewPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolNewPlugin.class);


    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Unlike the other-agreement plugin, this validator gets no event args, so it shares no
        // custom parameters with the save step.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpProtocolNewValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 导入插件赋值
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("person.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Person lookups are keyed by person id, so a record whose person.id is absent from
            // the batch lookup is skipped.
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
            }
        }
    }
}
