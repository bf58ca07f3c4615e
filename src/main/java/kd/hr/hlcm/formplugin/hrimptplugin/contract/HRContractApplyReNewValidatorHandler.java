/*
 * Checks imported contract-renewal rows before they are saved and logs problems against each row's
 * sheet and index range. Assignment records and person info for the whole batch are fetched once
 * and indexed by employee number, and the code-rule flags and labor types are read once. Each row
 * then runs the shared numbering and contract checks, followed by the assignment, person and
 * permission checks. Rows with op type "new" also have their period unit corrected. Any failure is
 * turned into a row log entry, so every row is still visited.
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

public class HRContractApplyReNewValidatorHandler extends AbstractValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(HRContractApplyReNewValidatorHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Returns null, so this handler declares no ValidatorOrderEnum role.
        return null;
    }

    /**
     * Contract numbers seen so far, written by otherCheck and read by checkContractEntry. As an
     * instance field, it keeps its contents across validate calls on the same handler.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // The list must have at least one row, because get(0) throws on an empty list. Every row's
        // data is read with the first row's main entity id.
        String entityId = billDataList.get(0).getMainEntityId();
        // Starts empty and is filled by getPersonInfoByErManFileId below, then re-keyed by
        // employee number.
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // 根据员工工号获取员工任职经历和人员是否在权限内信息
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList,erManQueryParamErManQueryResultMap,importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        LOGGER.info("empNumberPersonMap:{}",JSONObject.toJSONString(empNumberPersonMap.keySet()));
        //判断当前单据是否有对应的自编号生成规则
        String contractTypeName= ContractSignUtils.getContractNameBySignBill(entityId);
        // Both code-rule flags are resolved once per batch and passed to every row's checks.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        for (ImportBillData data : billDataList) {
            try {
                //自编号数据校验、合同编号重复校验且赋值、 还有校验不通过，添加日志
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                //合同表单公用校验
                String  error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet,existOtherCodeRule, entityId);
                // Logging this error does not stop the row, so the person checks below may add
                // further entries.
                if(HRStringUtils.isNotEmpty(error)){
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), error);
                }
                JSONObject jsonObject = (JSONObject) data.getData().get(entityId);
                JSONObject personJson = jsonObject.getJSONObject("person");
                String empNumber = "";
                if(ObjectUtils.isNotEmpty(personJson)) {
                    empNumber = (String) personJson.get("number");
                    //根据人员编号获取当前员工任职经历
                    ErManQueryResult result = empNumberAndErManQueryResultMap.get(empNumber);
                    // The assignment checks run only when a record exists for this number.
                    if(result != null){
                        HRContractImportUtils.checkErManFile(result,data, conLaborTypes,importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    // At most one message: unknown person, or a known person outside the user's
                    // permission.
                    if(personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                    }else if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                    }

                    // Runs only for op type "new", whether or not the person checks passed. A null
                    // op type throws and is caught below as a generic row error.
                    if (data.getOpType().equals("new")) {
                        HRSignImportCommonUtils.correctPeriodunitValue(data);
                    }

                }else {
                    // A row without a person object gets the same message as a row with an unknown
                    // employee number.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }

            } catch (Throwable e) {
                // Any failure in this row, including the JSONObject casts, is logged and reported
                // generically, and the loop continues with the next row.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }

}
