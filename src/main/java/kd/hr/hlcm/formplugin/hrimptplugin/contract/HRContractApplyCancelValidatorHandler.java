/*
 * Validates contract cancellation import rows and reports every problem as a row log in importLog
 * instead of throwing. Personnel-file data for all rows is queried in one batch and re-keyed by
 * employee number. The code-rule flags and labor types are also read once per batch. The loop then
 * checks each row in turn: contract number, contract entry, personnel file, employee lookup and
 * permission. contractNumberSet is shared by every row, so later rows are checked against numbers
 * gathered from earlier ones.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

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
import kd.hr.hlcm.formplugin.hrimptplugin.HRSignImportCommonUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 合同-导入后作废
 */
public class HRContractApplyCancelValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyCancelValidatorHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }

    /*** 合同编码，集合set，保证编码的唯一性*/
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        //导入合同主列表实体标识
        String entityId = billDataList.get(0).getMainEntityId();

        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // The result map created above is handed to this call and later read again through
        // getEmpNumberAndErManQueryResultMap. Both lookups therefore come from the same batch
        // query.
        Map<ErManQueryParam, PersonInfo> erManQueryParamPersonInfoMap = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);

        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(erManQueryParamPersonInfoMap);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        LOGGER.info("empNumberPersonMap:{}", JSONObject.toJSONString(empNumberPersonMap.keySet()));

        // 查询合同及其他协议是否存在编码规则
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        // Computed once for the batch. This flag covers the contract type resolved from entityId,
        // while the later flag covers hlcm_contractfileother and is passed on to
        // checkContractEntry.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");

        //校验
        for (ImportBillData data: billDataList) {
            // Each row is wrapped on its own, so any Throwable becomes a generic row error and the
            // loop continues with the next row.
            try {
                // 校验合同编号的唯一性
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // A non-empty message here is logged but does not end the row. The personnel-file
                // checks below still run and may add more messages to the same row.
                String err = HRContractImportUtils.checkContractEntry(((JSONObject)data.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule, entityId);
                if (HRStringUtils.isNotEmpty(err)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), err);
                }

                //校验档案
                JSONObject jsonObject = (JSONObject)data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                // A missing or empty person object gets the same message as an employee number
                // with no match, so both cases look alike in the log.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String)personJson.get("number");
                    ErManQueryResult erManQueryResult = empNumberAndErManQueryResultMap.get(empNumber);
                    // checkErManFile runs only when the batch query returned a result for this
                    // employee number. It also receives conLaborTypes.
                    if (erManQueryResult != null) {
                        HRContractImportUtils.checkErManFile(erManQueryResult, data, conLaborTypes, importLog);
                    }

                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // For example, a number absent from empNumberPersonMap gets the position and
                    // department message. A number that is found but whose PersonInfo reports
                    // getPermission() false gets the permission message instead.
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }



}
