/*
 * Base of the form-import plug-ins of sign bills. On the import start it works out, once for all
 * source rows, the code-rule flags, the base data of the subclass and the employment files and
 * persons of the rows; on each row it runs the common row checks, the subclass hooks and the
 * person and permission checks, and cancels the row with every message found. The rules are those
 * of HRSignImportCommonUtils (the HR-import twin): each source row is wrapped in an ImportBillData
 * whose JSON shares the row's map, so both paths run the same code and whatever the checks write
 * (the placeholder contract number) lands in the row the host keeps.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.hrimptplugin.HRSignImportCommonUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

public abstract class SignImportBasePlugin extends AbstractFormPlugin {

    private static final String SHEET_NAME = "Sheet1";

    /**
     * Stands for a period text that is not a number: it lies outside [0, 9999.9], so the shared
     * periodCheck gives such a text its own range message (SignImportBasePlugin_8).
     */
    private static final BigDecimal NOT_A_PERIOD = BigDecimal.ONE.negate();

    private String signBillId;
    private Map<String, Map<String, DynamicObject>> baseDataMaps;
    private boolean contractExistCodeRule;
    private boolean existOtherCodeRule;
    private Set<String> contractNumberSet;
    /** Wrapped rows by the identity of the source-row map the host hands to both events. */
    private Map<Map<String, Object>, ImportBillData> rows;
    /** Row logs of the import start (the duplicate-row message). */
    private ImportLog startLog;
    private Map<String, PersonInfo> empNumberPersonMap;
    private Map<String, ErManQueryResult> empNumberErManMap;

    protected abstract String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId);

    protected abstract void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData,
                                                         Map<String, Map<String, DynamicObject>> baseDataMaps);

    protected abstract Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillId);

    protected abstract String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet,
                                                 boolean existOtherCodeRule, String entityId);

    @Override
    public void initImportData(InitImportDataEventArgs evt) {
        signBillId = getView().getEntityId();
        baseDataMaps = getBaseDataMaps(evt, signBillId);
        contractExistCodeRule = ContractSignUtils.isExistByCurrentDy(ContractSignUtils.getContractNameBySignBill(signBillId));
        existOtherCodeRule = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");
        contractNumberSet = new HashSet<>();
        rows = new IdentityHashMap<>();
        startLog = new ImportLog();
        List<ImportBillData> billDataList = new ArrayList<>();
        for (Map<String, Object> sourceData : evt.getSourceDataList()) {
            ImportBillData row = wrap(sourceData, billDataList.size() + 1);
            rows.put(sourceData, row);
            billDataList.add(row);
        }
        Map<ErManQueryParam, ErManQueryResult> erManResults = new HashMap<>();
        Map<ErManQueryParam, PersonInfo> persons = new HashMap<>();
        if (!billDataList.isEmpty()) {
            persons = HRSignImportCommonUtils.getPersonInfoByErManFileId(billDataList, erManResults, startLog);
        }
        empNumberPersonMap = HRSignImportCommonUtils.getEmpNumberPersonMap(persons);
        empNumberErManMap = HRSignImportCommonUtils.getEmpNumberAndErManQueryResultMap(erManResults);
    }

    @Override
    public void beforeImportData(ImportDataEventArgs evt) {
        Map<String, Object> sourceData = evt.getSourceData();
        ImportBillData row = rows.get(sourceData);
        List<String> messages = new ArrayList<>();
        ImportLog rowLog = new ImportLog();
        otherCheck(row, sourceData, rowLog);
        messages.addAll(rowLog.getRowLogs(row.getStartIndex()));
        messages.addAll(startLog.getRowLogs(row.getStartIndex()));

        JSONObject person = ((JSONObject) row.getData().get(signBillId)).getJSONObject("person");
        String empNumber = person == null ? null : person.getString("number");
        ErManQueryResult erMan = empNumber == null ? null : empNumberErManMap.get(empNumber);
        if (erMan != null) {
            addMessage(messages, doCheckErManFile(erMan.getPosTypeId(), erMan.getLaborRelTypeClsId(),
                    erMan.getLabrelStatusPrdId()));
        }
        addMessage(messages, checkContractEntry(sourceData, contractNumberSet, existOtherCodeRule, signBillId));
        PersonInfo personInfo = empNumber == null ? null : empNumberPersonMap.get(empNumber);
        if (personInfo == null) {
            messages.add(ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。",
                    "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
        } else if (!personInfo.getPermission()) {
            messages.add(ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5",
                    "hr-hlcm-formplugin"));
        }
        fillVirtualFieldSignBillInfo(evt, sourceData, baseDataMaps);
        if (!messages.isEmpty()) {
            evt.setCancel(true);
            evt.getCancelMessages().addAll(messages);
        }
    }

    /**
     * The shared row checks. This path gives the period as text while the shared periodCheck reads
     * a BigDecimal, so for the check the period is put into the row as a number: a numeric text as
     * its value, a blank as absent (accepted, as on the HR path), any other text as NOT_A_PERIOD.
     * The row's own value is put back afterwards.
     */
    private void otherCheck(ImportBillData row, Map<String, Object> sourceData, ImportLog rowLog) {
        Object period = sourceData.get("period");
        if (period == null || period instanceof BigDecimal) {
            HRSignImportCommonUtils.otherCheck(row, rowLog, contractExistCodeRule, contractNumberSet);
            return;
        }
        String text = String.valueOf(period).trim();
        BigDecimal value = null;
        if (!text.isEmpty()) {
            try {
                value = new BigDecimal(text);
            } catch (NumberFormatException e) {
                value = NOT_A_PERIOD;
            }
        }
        sourceData.put("period", value);
        try {
            HRSignImportCommonUtils.otherCheck(row, rowLog, contractExistCodeRule, contractNumberSet);
        } finally {
            sourceData.put("period", period);
        }
    }

    /** The row as an ImportBillData of the HR import; its JSON shares (does not copy) the row's map. */
    private ImportBillData wrap(Map<String, Object> sourceData, int index) {
        JSONObject data = new JSONObject();
        data.put(signBillId, new JSONObject(sourceData));
        return new ImportBillData(data, signBillId, SHEET_NAME, index, index, null, "new");
    }

    private static void addMessage(List<String> messages, String message) {
        if (HRStringUtils.isNotEmpty(message)) {
            messages.add(message);
        }
    }
}
