/*
 * Checks imported contract-new rows before they are saved and writes each problem to the import
 * log for the row's sheet and index range. Assignment records and person info are looked up in
 * bulk for the whole batch and indexed by employee number, and the code-rule flags and labor types
 * are read once. Every row then runs the shared numbering and contract checks, then the person,
 * permission and assignment checks. Rows whose op type is "new" also have their period unit
 * corrected. Errors are logged per row, never thrown, so the whole batch is always checked.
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

public class HRContractApplyNewValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyNewValidatorHandler.class);
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Returns null, so this handler declares no ValidatorOrderEnum role.
        return null;
    }

    /**
     * Shared by otherCheck and checkContractEntry across all rows; because it is an instance
     * field, it keeps numbers from earlier validate calls on the same handler.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Needs at least one row, because get(0) throws on an empty list. The first row's main
        // entity id is used as the data key for every row.
        String entityId = billDataList.get(0).getMainEntityId();
        // 根据员工工号获取员工任职经历和人员是否在权限内信息
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // This call also fills erManQueryParamErManQueryResultMap, which the next line re-keys by
        // employee number.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap,importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        LOGGER.info("empNumberPersonMap:{}",JSONObject.toJSONString(empNumberPersonMap.keySet()));
        //判断当前单据是否有对应的自编号生成规则
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        // Both code-rule flags are looked up once here and reused for every row instead of being
        // queried per row.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");
        for (ImportBillData data : billDataList) {
            try {
                //自编号数据校验、合同编号重复校验且赋值
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                //合同表单公用校验
                String  error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet,existOtherCodeRule, entityId);
                // The row is not stopped here; person errors below can add more entries for the
                // same row.
                if(HRStringUtils.isNotEmpty(error)){
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                //校验工号信息、是否在权限内、职位、部门信息
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                if(ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("number");
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    // A number with no assignment record skips the assignment checks.
                    if(result != null) {
                        HRContractImportUtils.checkErManFile(result,data, conLaborTypes,importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // Exactly one of these outcomes: unknown person, no permission, or no message
                    // when both pass.
                    if(personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    }else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }
                    // Runs only for op type "new", whatever the person checks found above. A null
                    // op type throws here and ends in the catch as a generic row error.
                    if (data.getOpType().equals("new")) {
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }

                }else {
                    // A missing person object is reported with the same message as an unknown
                    // employee number.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                // Any failure in a row is logged and reported as a generic row error, and the loop
                // continues with the next row.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }
}
