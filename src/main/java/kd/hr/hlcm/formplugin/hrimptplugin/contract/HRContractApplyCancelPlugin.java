/*
 * Handles contract cancellation imports. It registers HRContractApplyCancelValidatorHandler as the
 * custom validator. Before the operation runs, it fills each imported contract object with
 * personnel-file data. Person data for the whole batch is fetched once and keyed by person id, and
 * the current user is loaded once as the operator. Each object whose person id has a match is
 * filled through the HRSignImportCommonUtils setters, and then its other-protocol entries are
 * reloaded. Objects without a match are left unchanged.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
 *    作废
 */
public class HRContractApplyCancelPlugin implements HRImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyCancelPlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // Hands validation of the import rows to HRContractApplyCancelValidatorHandler through the
        // CUSTOM_VALIDATOR slot.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HRContractApplyCancelValidatorHandler());
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 首次获取关联"人员档案"的数据
        Map<ErManQueryParam, PersonInfo> erManQueryParamPersonInfoMap = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        // Re-keys the batch lookup by person id, so each contract object below finds its
        // PersonInfo with a single map lookup on person.id.
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(erManQueryParamPersonInfoMap);
        long currUserId = RequestContext.get().getCurrUserId();
        // Loads only the id and name of the current user, once per batch. The same object is
        // passed to setPersonInfo for every matched row.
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
                // Runs after the three shared setters so the otherprotocol entries end up holding
                // full records. The other plugins in this package do not take this step.
                setOtherprotocolColPerson(dy);
            }
        }
    }

    // 重新加载其他协议的完整数据
    private void setOtherprotocolColPerson(DynamicObject dy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contractfileother");
        DynamicObjectCollection otherprotocolCol = dy.getDynamicObjectCollection("otherprotocol");
        // Replaces each entry's fbasedataid with a fresh loadSingle of hlcm_contractfileother by
        // its primary key, which costs one query per entry. An empty collection makes no queries.
        otherprotocolCol.forEach(item -> {
            DynamicObject protoclDyn = (DynamicObject)item.get("fbasedataid");
            protoclDyn = helper.loadSingle(protoclDyn.getPkValue());
            item.set("fbasedataid", protoclDyn);
        });
    }

}
