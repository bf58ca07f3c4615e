/*
 * Validates imported employee other-agreement rows before they are saved. It looks up employees
 * and their employment files for the whole batch. It loads the related contracts named in the rows
 * and publishes them through the event args for the plugin's later save step. Then it checks each
 * row for common signing rules, related-contract ownership and status, employee existence and
 * management permission, and logs every failure against that row's range in the import log.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 员工其他协议 导入校验
 */
public class HREmpOtherProtocolValidatorHandler extends AbstractValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(HREmpOtherProtocolValidatorHandler.class);

    /**
     * Kept so validate can store the contract map in the shared custom params.
     */
    private BeforeInitValidatorEventArgs args;


    public HREmpOtherProtocolValidatorHandler(BeforeInitValidatorEventArgs args) {
        this.args = args;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }

    /**
     * Passed to otherCheck for every row. It lives on the handler instance, so whatever is added
     * to it stays for all rows and later validate calls on the same instance.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // 获得实体标识
        String entityId = billDataList.get(0).getMainEntityId();
        // Filled by getPersonInfoByErManFileId and then completed by
        // getEmpNumberAndErManQueryResultMap, so the two calls must run in this order.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // 获取员工信息列表
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);
        // 获取人员基础信息
        HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        // 转换
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        LOGGER.info("empNumberPersonMap:{}", JSONObject.toJSONString(empNumberPersonMap.keySet()));
        // 合同的名称
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);

        //判断当前单据类型
        Map<String, Map<String, DynamicObject>> baseDataMaps = getBaseDataMaps(billDataList, entityId);
        Map<String, DynamicObject> contractMap = baseDataMaps.get("main_contract");
        // A missing entry becomes an empty map, so the save plugin always finds a map under
        // "main_contract".
        if (HRMapUtils.isEmpty(contractMap)) {
            contractMap = new HashMap<>(0);
        }
        args.getCustomParams().put("main_contract", contractMap);
        for (ImportBillData data : billDataList) {
            // Each row has its own try block, so an exception in one row is logged as a generic
            // processing error for that row while the remaining rows are still validated.
            try {
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                JSONObject sourceData = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = sourceData.getJSONObject("person");
                String empNumber = "";
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("number");
                    // The employee number is written back into the row JSON because
                    // checkValVirtualFieldMainContract reads it from "empnumber".
                    sourceData.put("empnumber", empNumber);
                    // 校验关联合同
                    checkValVirtualFieldMainContract(importLog, data, sourceData, contractMap);
                    // 根据员工工号获取员工信息判断当前员工是否存在
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // A missing person and a person outside the user's permission give different
                    // messages. A row with no person JSON gets the same message as a missing
                    // person.
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                                ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                            ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }


    /**
     * Checks a row's related contract against the preloaded contracts. The contract must belong to
     * the same employee number as the row, when the row has one. Its status must not be the
     * no-effect status. Both checks run, so one row can get both messages. Nothing is checked when
     * the map is empty or the row names no contract; a contract not in the map gets its own message.
     */
    public static void checkValVirtualFieldMainContract(ImportLog importLog, ImportBillData data, JSONObject sourceData, Map<String, DynamicObject> contractMap) {
        // 获取当前json数据的关联合同（虚拟字段）
        Object contractImportObj = sourceData.get("maincontractimport");
        // 获取导入数据人员的员工编号
        Object empNumberSource = sourceData.get("empnumber");

        if (HRObjectUtils.isEmpty(contractMap)) {
            return;
        }

        if (contractMap.isEmpty() || HRObjectUtils.isEmpty(contractImportObj)) {
            return;
        }

        // 对象转字符串再转json对象
        String contractImportObjStr = JSON.toJSONString(contractImportObj);
        JSONObject contractImportJsonObj = JSONObject.parseObject(contractImportObjStr);
        String contractNum = contractImportJsonObj.getString("number");
        DynamicObject contractFile = contractMap.get(contractNum);
        if (contractFile == null) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                    ResManager.loadKDString("关联合同“{0}”不存在，请修改。", "OtherProtocolImportPlugin_2", "hr-hlcm-formplugin",
                            new Object[]{contractNum}));
            return;
        }
        String empNumber = contractFile.getString("empnumber");
        String contractStatus = contractFile.getString("contractstatus");
        if (!HRObjectUtils.isEmpty(empNumberSource) && !HRStringUtils.equals(empNumber, empNumberSource.toString())) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                    ResManager.loadKDString("关联合同“{0}”不是该员工的合同，请修改。", "OtherProtocolImportPlugin_0", "hr-hlcm-formplugin",
                            new Object[]{contractNum}));
        }

        if (HRStringUtils.equals(ContractStatusEnum.STATUS_NO_EFFECT.getCode(), contractStatus)) {
            importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                    ResManager.loadKDString("关联合同“{0}”已失效，请修改。", "OtherProtocolImportPlugin_1", "hr-hlcm-formplugin",
                            new Object[]{contractNum}));
        }

    }


    /**
     * 构建对应的基础数据 按实体间区分
     *
     * @param billDataList
     * @param entityId
     * @return
     */
    public Map<String, Map<String, DynamicObject>> getBaseDataMaps(List<ImportBillData> billDataList, String entityId) {
        // For entities other than hlcm_otheragreements, the result holds only an empty
        // "main_contract" map.
        Map<String, Map<String, DynamicObject>> baseDataMaps = Maps.newHashMapWithExpectedSize(1);
        HashMap<String, DynamicObject> baseData = Maps.newHashMap();
        // 处理对应的实体数据
        if (HRStringUtils.equals("hlcm_otheragreements", entityId)) {
            // Each row's maincontractimport is converted to JSON text and parsed back. Rows
            // without one parse to null and are filtered out, so the set holds distinct contract
            // numbers only.
            Set<String> mainContractNumSet = billDataList.stream().map(sourceData -> {
                String propMainContractStr = JSON.toJSONString(((JSONObject) sourceData.getData().get(entityId)).get("maincontractimport"));
                JSONObject propMainContract = JSON.parseObject(propMainContractStr);
                if (Objects.nonNull(propMainContract)) {
                    return propMainContract.getString("number");
                }
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toSet());
            // 直接返回
            if (mainContractNumSet.isEmpty()) {
                // When no row names a contract, the map is returned without a "main_contract" key,
                // and validate then treats it as empty.
                return baseDataMaps;
            }
            // 需要基于对应的合同编号所查找的数据
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hlcm_contract");
            QFilter qFilter = new QFilter("number", "in", mainContractNumSet);
            // Only current-version contracts are loaded, so a number maps to its current version
            // rather than to older ones.
            QFilter qFilter1 = new QFilter("iscurrentversion", "=", "1");
            QFilter[] qFilters = {qFilter, qFilter1};
            DynamicObject[] query = hrBaseServiceHelper.query("id,number,empnumber,contractstatus", qFilters);
            for (DynamicObject dynamicObject : query) {
                // Keyed by contract number. If two returned records share a number, the last one
                // read replaces the earlier one.
                baseData.put(dynamicObject.getString("number"), dynamicObject);
            }
        }
        baseDataMaps.put("main_contract", baseData);
        return baseDataMaps;
    }
}
