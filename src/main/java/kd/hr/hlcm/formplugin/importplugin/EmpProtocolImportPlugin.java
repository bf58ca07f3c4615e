/*
 * Validates rows imported into employment agreement bills (new and relieve) and the contract
 * cancel bill by filling the SignImportBasePlugin hooks. doCheckErManFile requires the employment
 * stage to be in progress. On the new and relieve pages it also requires exactly one employment
 * relation classification, found in ygLaborTypes from dev config, and collects every failure into
 * one message. checkContractEntry first applies each page's flag rule for clause entries, then
 * walks the entries: it checks each term with checkPeroid and catches duplicate numbers through
 * the caller-owned set. On agreement pages it also requires unit, term and end date for fixed-term
 * entries. An empty string always means success.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;

/**
 * @Description 用工协议导入校验插件
 *
 */
public class EmpProtocolImportPlugin extends SignImportBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);
    /**
     * Read from dev config once per plugin instance; it is used both for the membership test and
     * for the names shown in the error.
     */
    private Set<Long> ygLaborTypes = IDevConfigService.getInstance().parseYgLaborTypes();

    /**
     * 做签订契约相关的人员档案校验
     * @param posTypeId 任职信息【任职类型】
     * @param laborRelTypeClsId 任职信息【用工关系类型分类】
     * @param labrelStatusPrdId 任职信息【员工用工关系所处阶段】
     * @return 校验失败信息，校验通过时为空串
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        // Failures are appended so one row can report several problems; position type is not
        // checked for agreements.
        StringBuilder stringBuilder = new StringBuilder();
        LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},labrelStatusPrdId{},laborRelTypeClsId:{}",posTypeId,labrelStatusPrdId,laborRelTypeClsId);
        // 合同签订=任职信息【员工用工关系所处阶段】不等于LabrelStatusprd.EMPING
        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            stringBuilder.append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；", "EmpProtocolImportPlugin_1",
                "hr-hlcm-formplugin"));
        }

        // 当前是用工协议-申请单新签/解除时，校验任职信息的用工关系类型分类是否在dev配置中
        String entityId = this.getView().getEntityId();
        // The classification check applies only to the new and relieve agreement pages.
        if ("hlcm_empprotocolnew".equals(entityId) || "hlcm_empprotocolrelieve".equals(entityId)) {
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                // Every classification name is listed, joined by a full-width comma, so two ids
                // give names like A，B in the message.
                String labRelTypeNames = laborRelTypeClsId.stream().map(LabRelTypeEnum::getValueByKey)
                    .collect(Collectors.joining("，"));
                stringBuilder.append(ResManager.loadKDString("导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“%s”，不符合数据规范，请修改。",
                    "EmpProtocolImportPlugin_3", "hr-hlcm-formplugin",labRelTypeNames));
            } else if (CollectionUtils.isEmpty(laborRelTypeClsId)
                || !this.ygLaborTypes.contains(laborRelTypeClsId.get(0))) {
                // %1$s gets the first classification name, or a blank when the list is empty; %2$s
                // gets the names of all configured classifications.
                stringBuilder.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订用工协议的用工关系类型分类范围内（%2$s）。",
                        "EmpProtocolImportPlugin_21", "hr-hlcm-formplugin"),
                    CollectionUtils.isEmpty(laborRelTypeClsId) ? ""
                        : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)),
                    IDevConfigService.getInstance().parseConLaborName(this.ygLaborTypes)));
            } else {
                // A single configured classification passes and is only logged.
                LOGGER.warn("laborRelTypeClsId|{}", laborRelTypeClsId);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 校验【合同条款】
     * @param dataMap 导入行数据
     * @param contractNumberSet 已出现的合同编号
     * @param existOtherCodeRule 是否设置了其他附属协议的自动编码规则
     * @param entityId 当前单据标识
     * @return 校验失败信息，校验通过时为空串
     */
    @Override
    protected String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet,
                                        boolean existOtherCodeRule, String entityId) {
        // Read before the page branch because both the flag rules and the loop below use it; it
        // may be null.
        JSONArray entryArray = (JSONArray)dataMap.get("entryentity");
        // The new agreement page needs the issignother column; its absence signals an older
        // template and stops the check.
        if ("hlcm_empprotocolnew".equals(entityId)) {
            if (!dataMap.containsKey("issignother")) {
                return ResManager.loadKDString("导入模版已更新，请重新下载新模版再进行导入。",
                    "ContractImportPlugin_7", "hr-hlcm-formplugin");
            }
            Boolean isImportEntry = (Boolean)dataMap.get("issignother");
            // Only an explicit false blocks entries; a null flag lets the entries through to the
            // checks below.
            if (Boolean.FALSE.equals(isImportEntry) && HRCollUtil.isNotEmpty(entryArray)) {
                return ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
                    "ContractImportPlugin_2", "hr-hlcm-formplugin");
            }
        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
            // The cancel page reads issignprotocol without requiring the key, so a missing column
            // behaves like a null flag.
            Boolean isImportEntry = (Boolean)dataMap.get("issignprotocol");
            if (Boolean.FALSE.equals(isImportEntry) && HRCollUtil.isNotEmpty(entryArray)) {
                return ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
                    "ContractImportPlugin_3", "hr-hlcm-formplugin");
            }
        } else if ("hlcm_empprotocolrelieve".equals(entityId)) {
            // The relieve page requires the issignprotocol column, then applies the same
            // false-with-entries rule.
            if (!dataMap.containsKey("issignprotocol")) {
                return ResManager.loadKDString("导入模版已更新，请重新下载新模版再进行导入。",
                    "ContractImportPlugin_7", "hr-hlcm-formplugin");
            }
            Boolean isImportEntry = (Boolean)dataMap.get("issignprotocol");
            if (Boolean.FALSE.equals(isImportEntry) && HRCollUtil.isNotEmpty(entryArray)) {
                return ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
                    "ContractImportPlugin_3", "hr-hlcm-formplugin");
            }
        } else {
            // Any other page skips entry validation.
            return "";
        }


        // The false-with-entries case has already returned, so from here entries are validated
        // whenever the flag is true or null.
        if (null == entryArray) {
            return "";
        }
        // 多条合同条款校验
        for (int i = 0; i < entryArray.size(); i++) {
            JSONObject entry = entryArray.getJSONObject(i);
            // The first failing entry ends the whole check; its message is returned and later
            // entries are not looked at.
            String checkPeroidMsg = checkPeroid(entry.get("entryperiod"));
            if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
                return checkPeroidMsg;
            }
            String contractNumber = (String)entry.get("entrycontractnumber");
            if (HRStringUtils.isNotBlank(contractNumber)) {
                // The set spans rows, so a number seen in any earlier entry is a duplicate;
                // numbers of passing entries stay in the set even if a later entry fails.
                if (contractNumberSet.contains(contractNumber)) {
                    return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                        "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
                }
                contractNumberSet.add(contractNumber);
            } else {
                // A blank number needs an auto-coding rule for other supplementary agreements;
                // when one exists, a fixed number is written into the entry in place.
                if(Boolean.FALSE.equals(existOtherCodeRule)){
                    return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                        "ContractImportPlugin_4", "hr-hlcm-formplugin");
                }
                entry.put("entrycontractnumber", "LDHT-20020231-00001");
            }
            List<String> empProtocolPages = Arrays
                .asList("hlcm_empprotocolnew", "hlcm_empprotocolrelieve");
            // The fixed-term checks apply only to agreement pages, not to the contract cancel
            // page.
            if(empProtocolPages.contains(entityId)){
                // entryperiodtype is a nested object whose number field holds the period type key.
                JSONObject periodTypeJson = (JSONObject)entry.get("entryperiodtype");
                String entryperiodunit = entry.getString("entryperiodunit");//期限单位
                String entryperiod = entry.getString("entryperiod");//合同期限
                Date entryEndDate = entry.getDate("entryenddate");
                entry.getDate("entrystartdate");

                JSONObject contracttemplate = (JSONObject)entry.get("contracttemplate");//所属模板

                // An entry without a period type skips the fixed-term checks; later entries are
                // still validated.
                if (HRObjectUtils.isEmpty(periodTypeJson)) {
                    continue;
                }

                String contractPeriodType = periodTypeJson.getString("number");
                // For a fixed-term entry the unit, term and end date must all be present; they are
                // checked in that order and reported one at a time, and other period types skip
                // these checks.
                if (Objects.equals(contractPeriodType, ContractPeriodTypeEnum.FIXED.getCombKey())) {
                    if (null == entryperiodunit) {
                        return ResManager.loadKDString("期限单位，合同期限类型=固定期限，必填。", "HRContractImportUtils_2",
                            "hr-hlcm-formplugin");
                    }
                    if (null == entryperiod) {
                        return ResManager.loadKDString("合同期限，合同期限类型=固定期限，必填。", "HRContractImportUtils_5",
                            "hr-hlcm-formplugin");
                    }
                    if (null == entryEndDate) {
                        return ResManager.loadKDString("合同结束日期，合同期限类型=固定期限，必填。", "HRContractImportUtils_6",
                            "hr-hlcm-formplugin");
                    }
                }
            }
        }
        return "";
    }

    /**
     * 校验期限范围值
     * 可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位
     *
     * @param periodField 合同期限
     * @return 校验失败信息，校验通过时为空串
     */
    private String checkPeroid(Object periodField) {
        // A missing term passes here; for fixed-term entries the caller separately requires
        // entryperiod.
        if (null == periodField) {
            return "";
        }
        String period = (String)periodField;
        boolean periodError = true;
        // Only strings that StringUtils.isNumeric accepts are parsed; others keep periodError true
        // and fail.
        boolean isNumeric = StringUtils.isNumeric(period);
        if (isNumeric) {
            BigDecimal periodBigDecimal = new BigDecimal(period);
            // Accepts values in [0, 9999.9] with scale at most 1: 9999.9 passes, 9999.95 fails on
            // scale, and 10000 fails on range.
            if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0 && periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0
                && periodBigDecimal.scale() <= 1) {
                periodError = false;
            }
        }
        if (periodError) {
            return ResManager.loadKDString(
                "合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
                "ContractImportPlugin_6", "hr-hlcm-formplugin");
        }
        return "";
    }

    /**
     * No virtual fields are filled.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
    }

    /**
     * Nothing is preloaded; each call returns a new empty map.
     */
    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillId) {
        return Maps.newHashMap();
    }
}
