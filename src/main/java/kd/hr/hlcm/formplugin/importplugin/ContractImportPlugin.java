/*
 * Validates rows imported into labor contract application bills by filling the hooks of
 * SignImportBasePlugin. doCheckErManFile checks the employee's position record: its position type,
 * its employment stage and, on the five contract application pages, its employment relation
 * classification against conLaborTypes from dev config. It joins every failure into one message.
 * checkContractEntry checks a row's clause entries, using checkPeroid for each term and a
 * caller-owned set of contract numbers to catch duplicates across rows. Both return an empty
 * string on success, and the two fill hooks do nothing.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.hlcm.common.enums.PostypeEnum;

/**
 * @Description 劳动合同导入校验插件
 */
public class ContractImportPlugin extends SignImportBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(ContractImportPlugin.class);
    /**
     * Loaded once when the plugin instance is created and reused for every row, so a later dev
     * config change is not reflected in this field.
     */
    private Set<Long> conLaborTypes = IDevConfigService.getInstance().parseConLaborTypes();

    /**
     * 做签订契约相关的人员档案校验
     *
     * @param posTypeId        任职信息【任职类型】
     * @param laborRelTypeClsId 任职信息【用工关系类型分类】
     * @param labrelStatusPrdId 任职信息【员工用工关系所处阶段】
     * @return 校验失败信息，校验通过时为空串
     */
    @Override
    protected String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        // Messages are appended rather than returned, so one row can report several failures; an
        // empty builder means the row passed.
        StringBuilder stringBuilder = new StringBuilder();

        // Only full-time and expatriate position types may sign a contract; posTypeId is matched
        // against these comb keys with contains.
        ArrayList<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(),
            PostypeEnum.EXPATRIATE.getCombKey());

        // 合同签订=任职信息【任职类型】不等于PostypeEnum.FULL/PostypeEnum.EXPATRIATE；
        if (!posTypeIds.contains(posTypeId)) {
            stringBuilder.append(ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；",
                    "EmpProtocolImportPlugin_0", "hr-hlcm-formplugin"));
        }

        // 合同签订=任职信息【员工用工关系所处阶段】不等于LabrelStatusprd.EMPING
        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            stringBuilder.append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；",
                    "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin"));
        }

        // 当前是合同管理-申请单导入时，校验任职信息的用工关系类型分类是否在dev配置中
        Set<String> contractApplyTypeList = Sets.newHashSet("hlcm_contractapplynew",
            "hlcm_contractapplyrenew", "hlcm_contractapplychange",
            "hlcm_contractapplycancel", "hlcm_contractapplyend");
        // The classification check runs only on the new, renew, change, cancel and end application
        // pages; other entities skip it.
        if (contractApplyTypeList.contains(this.getView().getEntityId())) {
            // More than one classification on the record is rejected outright, before the
            // configured set is consulted.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                stringBuilder.append(ResManager.loadKDString("导入员工需为{雇佣类}",
                    "ContractImportPlugin_0", "hr-hlcm-formplugin"));
            } else if (CollectionUtils.isEmpty(laborRelTypeClsId)
                    || !conLaborTypes.contains(laborRelTypeClsId.get(0))) {
                // An empty list or a first id outside conLaborTypes gives the formatted message:
                // %1$s is the classification name (blank when the list is empty) and %2$s the
                // names of all configured classifications.
                stringBuilder.append(String.format(Locale.ROOT,
                    ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订劳动合同的用工关系类型分类范围内（%2$s）。",
                        "ContractImportPlugin_11", "hr-hlcm-formplugin"),
                    CollectionUtils.isEmpty(laborRelTypeClsId) ? ""
                        : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)),
                    IDevConfigService.getInstance().parseConLaborName(conLaborTypes)));
            } else {
                // Exactly one configured classification: nothing is appended and the value is only
                // logged.
                LOGGER.info("laborRelTypeClsId|{}", laborRelTypeClsId);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * No virtual fields are filled for this bill type.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
    }

    /**
     * No base data is preloaded; each call returns a new empty map.
     */
    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String signBillId) {
        return Maps.newHashMap();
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
    protected String checkContractEntry(Map<String, Object> dataMap,Set<String> contractNumberSet,boolean existOtherCodeRule, String entityId) {

        // Only the new, renew and change pages use the issignother flag; cancel uses
        // issignprotocol, and every other page skips the entry check.
        List<String> applyPages = Arrays.asList("hlcm_contractapplynew","hlcm_contractapplyrenew","hlcm_contractapplychange");
        boolean oldTemplate = false;
        Boolean importEntry;
        String msg;
        if (applyPages.contains(entityId)) {
            // A missing issignother key means the file came from an older template; this is
            // reported before any entry is read.
            if (!dataMap.containsKey("issignother")) {
                oldTemplate = true;
            }
            // The value must be a Boolean or null, or the cast throws; null is later treated like
            // false.
            importEntry = (Boolean)dataMap.get("issignother");
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
                "ContractImportPlugin_2", "hr-hlcm-formplugin");
        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)){
            importEntry = (Boolean)dataMap.get("issignprotocol");
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
                "ContractImportPlugin_3", "hr-hlcm-formplugin");
        } else {
            return "";
        }

        if(oldTemplate){
            return ResManager.loadKDString("导入模版已更新，请重新下载新模版再进行导入。",
                "ContractImportPlugin_7", "hr-hlcm-formplugin");
        }

        // Clause entries arrive as a fastjson array under entryentity, which may be absent.
        JSONArray entryArray = (JSONArray)dataMap.get("entryentity");
        // Entries are validated only when the flag is true; a true flag with no entries passes.
        if (null != importEntry && importEntry) {
            if (null == entryArray) {
                return "";
            }
            // 多条合同条款校验
            for (int i = 0; i < entryArray.size(); i++) {
                JSONObject entry = entryArray.getJSONObject(i);
                // The first failing entry ends the check and its message is returned; later
                // entries are not examined.
                String checkPeroidMsg = checkPeroid(entry.get("entryperiod"));
                if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
                    return checkPeroidMsg;
                }
                String contractNumber = (String)entry.get("entrycontractnumber");
                if (HRStringUtils.isNotBlank(contractNumber)) {
                    // contractNumberSet is shared by the caller across rows, so a number used in
                    // any earlier row or entry is a duplicate: two entries numbered HT001 pass on
                    // the first and fail on the second.
                    if (contractNumberSet.contains(contractNumber)) {
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                            "ContractImportPlugin_5", "hr-hlcm-formplugin", contractNumber);
                    }
                    contractNumberSet.add(contractNumber);
                } else {
                    // A blank number is allowed only when an auto-coding rule for other
                    // supplementary agreements exists.
                    if(Boolean.FALSE.equals(existOtherCodeRule)){
                        return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                            "ContractImportPlugin_4", "hr-hlcm-formplugin");
                    }
                    // The entry is changed in place, so the row continues with a non-blank number.
                    entry.put("entrycontractnumber", "LDHT-20020231-00001");
                }
            }
        } else {
            // 未选择一同签署附属协议时，导入合同条款将报错提醒
            if (entryArray != null && entryArray.size() > 0) {
                // Entries supplied while the flag is false or null are rejected with the
                // page-specific hint chosen above.
                return msg;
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
        // A missing term is not an error here.
        if (null == periodField) {
            return "";
        }
        // The term must be a String; any other type makes the cast throw.
        String period = (String)periodField;
        boolean periodError = true;
        boolean isNumeric = StringUtils.isNumeric(period);
        // Only strings accepted by StringUtils.isNumeric are parsed; anything else keeps
        // periodError true.
        if (isNumeric) {
            BigDecimal periodBigDecimal = new BigDecimal(period);
            // The value must lie in [0, 9999.9] with at most one decimal place: 12.5 passes, 12.55
            // has scale 2 and fails, and 10000 exceeds the upper bound.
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
}
