/*
 * Import plugin for employee other-agreement signing that registers the custom validator and then
 * fills in the records before the save operation. The validator stores the looked-up related
 * contracts in the import's custom parameters under "main_contract". beforeCallOperation reads
 * them back to turn each row's related contract number into a contract id. It also copies
 * employment-file and person details onto rows whose person is found. Because of this, validation
 * must run first on the same import.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 员工其他协议 签订
 */
public class HREmpOtherProtocolPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(HREmpOtherProtocolPlugin.class);

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The handler receives the event args so that it can publish the contract map that
        // beforeCallOperation later reads.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new HREmpOtherProtocolValidatorHandler(args));
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(args.getImportBillDatas(), null);
        Map<Long, PersonInfo> personInfoMap = HRSignImportCommonUtils.getPersonInfoMap(personInfoByEmpNumber);

        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        // This map was put there by the validator and is keyed by contract number.
        Map<String, DynamicObject> contractMap = (Map<String, DynamicObject>) customParams.get("main_contract");

        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject opPerson = CommonRepository.queryById("bos_user", "id,name", currUserId);
        // Bill data is indexed by primary key so each saved record can find its source JSON
        // through its id. Collectors.toMap throws if two bills share a key.
        Map<Object, ImportBillData> billDataMap = args.getImportBillDatas().stream().collect(Collectors.toMap(ImportBillData::getPkId, item -> item));
        for (Object obj : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) obj;
            long pid = dy.getLong("person.id");
            PersonInfo personInfo = personInfoMap.get(pid);
            // Records whose person id has no looked-up info are left without employment-file,
            // person and related-contract values.
            if (personInfo != null) {
                HRSignImportCommonUtils.setErmanfileInfo(dy, personInfoMap);
                HRSignImportCommonUtils.setPersonInfo(dy, personInfo, opPerson);
                setValVirtualFieldMainContract(dy, contractMap);
            }

            // 导入数据未填写期限单位时清空期限单位
            JSONObject hlcmOtheragreementsJSONObject = billDataMap.get(dy.get("id")).getData().getJSONObject("hlcm_otheragreements");
            // The periodunit value is cleared only when the source JSON for this entity exists and
            // has no periodunit key at all, so a default does not survive on rows where the user
            // left the unit blank.
            if (hlcmOtheragreementsJSONObject != null && !hlcmOtheragreementsJSONObject.containsKey("periodunit")) {
                dy.set("periodunit", null);
            }
        }
    }


    /**
     * Resolves the virtual field maincontractimport to a real contract. Its number is looked up in
     * the contract map and the found contract's id is written to maincontract. It returns without
     * change when the map is null or empty, when the row has no related contract, or when the
     * number is not in the map.
     */
    public static void setValVirtualFieldMainContract(DynamicObject dy, Map<String, DynamicObject> contractMap) {
        // 获取当前json数据的关联合同（虚拟字段）
        DynamicObject contractImportObj = (DynamicObject) dy.get("maincontractimport");
        if (HRObjectUtils.isEmpty(contractMap)) {
            return;
        }

        if (contractMap.isEmpty() || HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }

        String number = contractImportObj.getString("number");
        DynamicObject contractFile = contractMap.get(number);
        if (HRObjectUtils.isEmpty(contractFile)) {
            return;
        }
        dy.set("maincontract", contractFile.getLong("id"));
    }
}
