/*
 * Validates the rows of a labor-relation relieve import and logs each problem against the row's
 * sheet and index range. Batch-wide lookups for person info and employment files run once and are
 * re-keyed by employee number before the row loop. For each row it runs the common code and date
 * checks, the employment-file check, and the person existence and permission checks; no contract
 * entry check runs for these rows.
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
 * @Description 劳动关系导入解除校验器(SET)
 */
public class HREmpProtocolRelieveValidatorHandler  extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HREmpProtocolNewValidatorHandler.class);
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }
    // 批次内去重校验
    private Set<String> contractNumberSet = new HashSet<>();
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Requires at least one row; every row is read under the first row's main entity id.
        String entityId = billDataList.get(0).getMainEntityId();
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // The employment-file map is passed in to be filled, then re-keyed by employee number on
        // the next line.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        LOGGER.info("empNumberPersonMap:{}", JSONObject.toJSONString(empNumberPersonMap.keySet()));
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        // Computed once per batch and handed to every row's otherCheck.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        // 雇员用工类型
        Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();

        for (ImportBillData data : billDataList){
            // A failing row is caught below and logged, so the loop continues with the next row.
            try {
                // 编码、开始结束日期非空、开始结束日期大小
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);

                // The row must hold a JSON object under the entity id; otherwise the cast or the
                // person lookup throws and the row gets the generic error.
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                // 人员信息
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                if (ObjectUtils.isNotEmpty(personJson)){
                    empNumber = (String) personJson.get("number");
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    // 人事任职信息校验
                    if (result != null) {
                        // This employment-file check comes from HRContractImportUtils and runs
                        // only when a result exists for the employee number.
                        HRContractImportUtils.checkErManFile(result, data, ygLaborTypes, importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // personInfo 非空校验
                    if (personInfo == null){
                        // Logging and then skipping keeps a missing person away from the
                        // permission check, which would throw on null.
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                        continue;
                    }
                    // 权限范围数据校验
                    if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin", new Object[0]));
                    }
                } else {
                    // A row without a person object is treated like an unknown employee.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin", new Object[0]));
                }

            } catch (Throwable e){
                // The error goes to the server log; the user sees a generic message for the row.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(),data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin", new Object[0]));
            }
        }
    }

}
