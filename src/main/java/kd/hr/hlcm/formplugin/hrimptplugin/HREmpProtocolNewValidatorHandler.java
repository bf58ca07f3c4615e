/*
 * Validates each row of a labor-relation import batch before it is saved, and writes any problem
 * to the import log against the row's sheet and index range. Person and employment-file lookups
 * run once for the whole batch and are re-keyed by employee number, so each row only needs map
 * lookups. For each row, the common code and date checks run first, then the contract entry check,
 * then the employment-file check, and last the person existence and permission checks.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.hrimptplugin.contract.HRContractImportUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 劳动关系导入新增校验器(SET)
 */
public class HREmpProtocolNewValidatorHandler  extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolNewValidatorHandler.class);
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }
    // 批次内去重校验
    private Set<String> contractNumberSet = new HashSet<>();
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Assumes a non-empty batch whose rows all belong to the first row's main entity; an empty
        // list throws here before any row is logged.
        String entityId = billDataList.get(0).getMainEntityId();
        // Handed empty to the next call to be filled, then re-keyed by employee number two lines
        // below; the batch size is only its expected capacity.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        LOGGER.info("empNumberPersonMap:{}", JSONObject.toJSONString(empNumberPersonMap.keySet()));
        // The code-rule flag is worked out once per batch from the entity's contract type and
        // passed to every row's number checks.
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        // 雇员用工类型
        Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();

        for (ImportBillData data : billDataList){
            // A failure in one row is caught below, so the remaining rows are still validated.
            try {
                // 编码、开始结束日期非空、开始结束日期大小
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // 合同分录校验
                String error = HRContractImportUtils.checkContractEntryPlus(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet, contractExistCodeRule, entityId);
                // A contract entry error is logged but does not end the row; the person checks
                // still run, so one row can collect several messages.
                if (HRStringUtils.isNotEmpty(error)){
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                // 人员信息
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                if (ObjectUtils.isNotEmpty(personJson)){
                    empNumber = (String) personJson.get("number");
                    // A missing employment-file result skips only that check; the person lookup
                    // still decides whether the row is rejected.
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    // 人事任职信息校验
                    if (result != null) {
                        HREmpImportUtils.checkErManFile(result, data, ygLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // personInfo 非空校验
                    if (personInfo == null){
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                        continue;
                    }
                    // 权限范围数据校验
                    if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin", new Object[0]));
                    }
                } else {
                    // A row with no person object gets the same message as an unknown employee
                    // number.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                }

            } catch (Throwable e){
                // The full error goes to the server log, while the user sees only a generic row
                // message.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(),data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin", new Object[0]));
            }
        }
    }

}
