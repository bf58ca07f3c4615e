/*
 * Validates contract change import rows, writing each problem to importLog as a row message
 * instead of throwing. Personnel-file data for the whole batch is queried once and re-keyed by
 * employee number. The code-rule flags and labor types are read once before the loop. Each row
 * then goes through the contract-number and entry checks, the personnel-file and permission
 * checks, and for new rows a period-unit correction. contractNumberSet lives on the instance, so
 * numbers from earlier rows stay visible to later ones.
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
 * 合同-变更带出
 */
public class HRContractApplyChangeValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyChangeValidatorHandler.class);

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

        // 批量查询《人员档案》数据
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // The result map passed in is the one later re-keyed by employee number through
        // getEmpNumberAndErManQueryResultMap.
        Map<ErManQueryParam, PersonInfo> erManQueryParamPersonInfoMap = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);

        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(erManQueryParamPersonInfoMap);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        LOGGER.info("empNumberPersonMap:{}", JSONObject.toJSONString(empNumberPersonMap.keySet()));

        // 查询合同及其他协议是否存在编码规则
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        // Evaluated once per batch. This flag covers the contract type named for entityId, and the
        // later flag covers hlcm_contractfileother, which checkContractEntry receives.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");

        //校验
        for (ImportBillData data: billDataList) {
            // Any Throwable in a row is turned into a generic row error, and validation goes on
            // with the remaining rows.
            try {
                // 校验合同编号的唯一性
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                // An error from checkContractEntry is logged without skipping the personnel
                // checks, so one row can collect several messages.
                String err = HRContractImportUtils.checkContractEntry(((JSONObject)data.getData().get(entityId)).getInnerMap(), contractNumberSet, existOtherCodeRule, entityId);
                if (HRStringUtils.isNotEmpty(err)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), err);
                }

                //校验档案
                JSONObject jsonObject = (JSONObject)data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                // An empty person object is reported with the same message as an unmatched
                // employee number.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String)personJson.get("number");
                    ErManQueryResult erManQueryResult = empNumberAndErManQueryResultMap.get(empNumber);
                    if (erManQueryResult != null) {
                        HRContractImportUtils.checkErManFile(erManQueryResult, data, conLaborTypes, importLog);
                    }

                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // Rows that fail the lookup or permission check still reach the period-unit
                    // correction below; these checks only add messages.
                    if (personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    } else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                    // Only rows whose op type is "new" are corrected. This sits inside the
                    // non-empty person branch, so rows with no person object are never corrected.
                    if (data.getOpType().equals("new")) {
                        // 新增时校正合同期限单位
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }
                } else {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                // Because the try covers the whole row, a failure in correctPeriodunitValue, or a
                // null op type in equals, also ends up as this generic message.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }


}
