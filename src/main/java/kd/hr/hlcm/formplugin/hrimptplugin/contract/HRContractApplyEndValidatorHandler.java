/*
 * Checks imported contract-end rows before they are saved and writes any problem to the import log
 * against the row's sheet and index range. validate first looks up, once for the whole batch, each
 * employee's assignment record and person info, then indexes both by employee number. It also
 * reads the code-rule flags and the labor-type set once. Each row then goes through the shared
 * numbering and contract checks, followed by the person checks against those lookups. Problems are
 * logged rather than thrown, so later rows are still checked.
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

public class HRContractApplyEndValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(HRContractApplyEndValidatorHandler.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }

    /**
     * Contract numbers gathered across rows by otherCheck and read by checkContractEntry. The set
     * lives on the instance, so numbers from every validate call on the same handler stay in it.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // The list must not be empty, because get(0) throws otherwise. Every row is read with the
        // first row's main entity id as the key into its data.
        String entityId = billDataList.get(0).getMainEntityId();
        // 根据员工工号获取员工任职经历和人员是否在权限内信息
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = Maps.newHashMapWithExpectedSize(billDataList.size());
        // Besides returning person info, this call fills erManQueryParamErManQueryResultMap, so
        // the next two lines can re-key both maps by employee number.
        Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManQueryParamErManQueryResultMap, importLog);
        Map<String, PersonInfo> empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(personInfoByEmpNumber);
        Map<String, ErManQueryResult> empNumberAndErManQueryResultMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManQueryParamErManQueryResultMap);
        LOGGER.info("empNumberPersonMap:{}",JSONObject.toJSONString(empNumberPersonMap.keySet()));
        //判断当前单据是否有对应的自编号生成规则
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(entityId);
        // Computed once per batch: whether the contract type behind this entity has a code rule,
        // and separately whether hlcm_contractfileother has one. Both flags are passed into every
        // row's checks.
        boolean contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();
        boolean existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");
        for (ImportBillData data : billDataList) {
            try {
                //自编号数据校验、合同编号重复校验且赋值
                HRSignImportCommonUtils.otherCheck(data, importLog, contractExistCodeRule, contractNumberSet);
                //合同表单公用校验
                String  error = HRContractImportUtils.checkContractEntry(((JSONObject) data.getData().get(entityId)).getInnerMap(), contractNumberSet,existOtherCodeRule, entityId);
                // A contract-entry error is logged, but the row still goes on to the person
                // checks, so one row can collect several log entries.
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
                    // The assignment checks run only when a record was found for this number; a
                    // number without one skips them.
                    if(result != null) {
                        HRContractImportUtils.checkErManFile(result,data, conLaborTypes,importLog);
                    }
                    PersonInfo personInfo = empNumberPersonMap.get(empNumber);
                    if(personInfo == null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                        continue;
                    }
                    // Permission is checked only after the person was found, so a row gets at most
                    // one of these two messages.
                    if (!personInfo.getPermission()) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
                        continue;
                    }

                }else {
                    // A row with no person object gets the same "check employee number" message as
                    // a row with an unknown number.
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
                }
            } catch (Throwable e) {
                // Any failure in a row, including the JSONObject casts above, is logged and turned
                // into a generic row error, and the loop moves on to the next row.
                LOGGER.error(e);
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), ResManager.loadKDString("当前单据处理异常，请查看日志。", "HRContractImportUtils_0", "hr-hlcm-formplugin"));
            }
        }
    }
}
