/*
 * Checks rows of HR contract and employee-protocol import sheets before they become bills, with
 * each public method covering one check. checkErManFile writes every failure straight to the
 * ImportLog and keeps going, so one row can collect several messages. The other public methods
 * return the first localized message they find, or an empty string when the row passes or the
 * entity is not one they handle. checkContractEntry and checkContractEntryPlus add to a
 * caller-owned set of contract numbers across rows, so the calls for one import must share the
 * same set. Both may also overwrite entry fields inside the map passed in.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
 * Holds only static helpers; the logger is the only shared state.
 */
public class HRContractImportUtils {



    private static final Log LOGGER = LogFactory.getLog(HRContractImportUtils.class);


    /**
     * @apiNote 导入人员档案的相关验证
     * @param result
     * @param billData
     * @param conLaborTypes
     * @param importLog
     */
    public static void checkErManFile(ErManQueryResult result, ImportBillData billData, Set<Long> conLaborTypes, ImportLog importLog) {
        // The values read from the query result drive separate checks below, and none of them
        // returns early. A row that fails both the position-type and the status check gets both
        // messages logged against the same sheet row range.
        String entityId = billData.getMainEntityId();
        Long posTypeId = result.getPosTypeId();
        List<Long> laborRelTypeClsId = result.getLaborRelTypeClsId();
        Long labrelStatusPrdId = result.getLabrelStatusPrdId();


        // 首先验证 任职类型是否为：主任职或者外派任职，如果不是提示错误
        ArrayList<Long> posTypeIds = Lists.newArrayList(
                // 主任职
                PostypeEnum.FULL.getCombKey(),
                // 外派
                PostypeEnum.EXPATRIATE.getCombKey()
        );
        // A null position type id is never in the list, so it is logged as an error too.
        if (!posTypeIds.contains(posTypeId)) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；", "EmpProtocolImportPlugin_0", "hr-hlcm-formplugin", new Object[0]));
        }


        // 其次需要验证 用工关系状态是否为： 用工进行中
        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            // The equality test runs from the enum side, so a null stage id is reported as not in
            // progress rather than throwing.
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                    ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin", new Object[0]));
        }

        // 如果是签订劳动合同的申请时候，校验雇佣类型也得包含在劳动合同的员工中，否则也不给导入。
        Set<String> contractApplyTypeList = Sets.newHashSet(
                "hlcm_contractapplynew",
                "hlcm_contractapplyrenew",
                "hlcm_contractapplychange",
                "hlcm_contractapplycancel",
                "hlcm_contractapplyend");

        // The classification check runs only for the five contract apply entities; protocol
        // entities skip it.
        if (contractApplyTypeList.contains(entityId)) {
            // More than one classification is always an error, and a single one must be in
            // conLaborTypes. A null or empty list falls to the last branch, where the row's
            // classification name in the message is an empty string.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                // 雇佣的信息有多个则表示有问题的；
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("导入员工需为{雇佣类}",
                                "ContractImportPlugin_0", "hr-hlcm-formplugin", new Object[0]));
            } else if (!CollectionUtils.isEmpty(laborRelTypeClsId) && conLaborTypes.contains(laborRelTypeClsId.get(0))) {
                // In the passing case the classification ids are only logged.
                LOGGER.info("laborRelTypeClsId|{}", laborRelTypeClsId);
            } else {
                // 用工关系类型分类不在签订劳动合同的范围内
                String conLaborName = IDevConfigService.getInstance().parseConLaborName(conLaborTypes);
                LOGGER.info("conLaborTypes|{}", conLaborName);
                // %1$s takes the name of the row's first classification and %2$s the names built
                // from conLaborTypes, so the user sees both their own value and the allowed set.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        String.format(Locale.ROOT,
                        ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订劳动合同的用工关系类型分类范围内（%2$s）。",
                        "ContractImportPlugin_11", "hr-hlcm-formplugin", new Object[0]),
                                CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)), conLaborName));
            }
        }
    }


    /**
     * @param dataMap
     * @param contractNumberSet
     * @description 校验 其他附属协议 申请单导入单据体里面的字段
     */
    public static String checkContractEntryPlus(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean contractExistCodeRule, String entityId) {
        // An empty string means no error. Only the mismatch at the end assigns this variable;
        // every other failure returns at once.
        String errorMsg = "";
        List<String> applyPages = Arrays.asList("hlcm_empprotocolnew");
        String msg;
        Boolean importEntry;
        // The new protocol entity reads the issignother flag and the relieve entity issignprotocol,
        // each with its hint; any other entity is not checked and gets an empty result.
        if (applyPages.contains(entityId)) {
            // 是否同步其他附属协议
            String signOtherKey = "issignother";
            // A missing flag is null and is handled below the same way as an unticked one.
            importEntry = (Boolean) dataMap.get(signOtherKey);
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
                    "ContractImportPlugin_2", "hr-hlcm-formplugin", new Object[0]);
        } else if (HRStringUtils.equals("hlcm_empprotocolrelieve", entityId)) {
            final String relieveKey = "issignprotocol";
            importEntry = (Boolean) dataMap.get(relieveKey);
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；", "ContractImportPlugin_3", "hr-hlcm-formplugin", new Object[0]);
        } else {
            return "";
        }

        JSONArray entryEntityDatas = (JSONArray) dataMap.get("entryentity");

        //增加勾选签订其他附属协议的时候才会校验
        if (importEntry != null && importEntry) {
            // 因为需要同时满足勾选了其他附属协议，才去检查单据体，所以这里提前判断是否需要校验
            if (entryEntityDatas == null) {
                // A ticked flag with no entry array is accepted.
                return "";
            }

            // Rows are checked in order, and the first failing row ends the loop, so later rows
            // are neither checked nor added to the set.
            for (int i = 0; i < entryEntityDatas.size(); i++) {
                JSONObject itemData = entryEntityDatas.getJSONObject(i);
                // 合同编码值：如果存在其他附属协议的合同编码规则，这将展示合同编码；如果没有配置其他附属协议的编码规则
                // 那么提示用户输入 合同编码
                if (contractExistCodeRule) {
                    // 如果系统设置了合同编码的编码规则，那么在单据体里面提前预置虚拟合同编码，用于做正确性校验
                    itemData.put("entrycontractnumber", "LDHT-20020231-00001");
                } else {
                    // Without a code rule, every row must carry its own number.
                    if (null == itemData.get("entrycontractnumber")) {
                        return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                                "ContractImportPlugin_4", "hr-hlcm-formplugin", new Object[0]);
                    }
                    String contractNumber = (String) itemData.get("entrycontractnumber");
                    // The set spans the whole import. If rows A and B give the same number, A adds
                    // it and B's check returns the duplicate message with that number in %s.
                    if (contractNumberSet.contains(contractNumber)) {
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                                "ContractImportPlugin_5", "hr-hlcm-formplugin", new Object[]{contractNumber});
                    }
                    contractNumberSet.add(contractNumber);
                }
            }
        } else {
            // 没有勾选 签订 其他附属协议时，如果存在 其他附属协议 分录则报错
            if (entryEntityDatas != null && entryEntityDatas.size() > 0) {
                // If the flag is not ticked but entries exist, the entity's hint asking the user
                // to set the flag is returned; an empty array passes.
                errorMsg = msg;
            }
        }

        return errorMsg;
    }


    /**
     * 根据合同期限类型是否为非固定期限来判断是否需要校验预计签订日期与合同结束日期的逻辑验证
     *
     * @param entityId
     * @param dataMap
     * @return
     */
    public static String checkEmpProtocolNew(String entityId, Map<String, Object> dataMap) {

        // 假如不是 hlcm_empprotocolnew 导入，则不用执行逻辑的校验
        if (!"hlcm_empprotocolnew".equals(entityId)) {
            // Only new-protocol imports are checked here.
            return "";
        }
        // Values may arrive as text or as typed objects; getDate and getBigDecimal turn both forms
        // into one type.
        Object endDateObj = dataMap.get("enddate");
        Object signDateObj = dataMap.get("signeddate");
        // 获取合同结束日期
        Date endDate = getDate(endDateObj);
        // 获取预计合同签订日期
        Date signDate = getDate(signDateObj);

        // 合同期限
        BigDecimal period = getBigDecimal(dataMap.get("period"));
        // 获取合同期限类型
        JSONObject periodTypeDy = (JSONObject) dataMap.get("periodtype");

        // 校验数据的有效性
        // A missing date, a missing period type, or a missing or zero period skips the date
        // check only; the signing-way check still runs.
        boolean dataValid = !(HRObjectUtils.isEmpty(endDate) || HRObjectUtils.isEmpty(signDate)
                || HRObjectUtils.isEmpty(periodTypeDy) || null == period
                || (BigDecimal.ZERO.compareTo(period) == 0));

        // 如果预计签订日期在合同结束的日期之后，并且合同期限类型不为非固定期限的话，提示用户修改
        if (dataValid && signDate.after(endDate) && !Objects.equals(periodTypeDy.getLong("id"), Long.valueOf(ContractPeriodTypeEnum.NONFIXED.getPkId()))) {
            // A sign date after the end date is an error unless the period type id equals the
            // non-fixed type's id. The message then carries the formatted end date. Equal dates
            // pass, because after is strict.
            return String.format(Locale.ROOT, ResManager.loadKDString("合同预计签订日期应早于合同结束日期“%1$s”，请修改。",
                    "ContractSignApplyRepository_16", "hr-hlcm-business", new Object[0]),
                    HRDateTimeUtils.formatDate(endDate));
        }

        // 如果签署方式为电子签时候，合同模板的字段不能为空
        String signWay = String.class.cast(dataMap.get("signway"));
        Object contractemplate = dataMap.get("contractemplate");
        // Electronic signing needs a template. The match is on the comb key string, so any other
        // or missing signing way passes.
        if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay) && null == contractemplate) {
            return ResManager.loadKDString("签署方式为电子签署时，必须选择合同模板。", "HRContractImportUtils_1", "hr-hlcm-formplugin", new Object[0]);
        }

        return "";
    }

    /**
     * Accepts yyyy-MM-dd text or a Date; anything else, including null, yields null. A parse
     * failure is only logged and also gives null, which makes checkEmpProtocolNew skip the date check.
     */
    private static Date getDate(Object dateObj) {
        Date date = null;
        if (dateObj instanceof String) {
            String dateStr = (String) dateObj;
            try {
                date = HRDateTimeUtils.parseDate(dateStr, "yyyy-MM-dd");
            } catch (ParseException e) {
                LOGGER.error("kd.hr.hlcm.formplugin.hrimptplugin.contract.HRContractImportUtils.checkEmpProtocolNew parseDate error");
            }
        } else if (dateObj instanceof Date) {
            date = (Date) dateObj;
        }
        return date;
    }

    /**
     * Text goes through the BigDecimal constructor, which throws NumberFormatException for
     * non-numeric text instead of returning null. Any other type gives null.
     */
    private static BigDecimal getBigDecimal(Object obj) {
        BigDecimal value = null;
        if (obj instanceof String) {
            value = new BigDecimal((String) obj);
        } else if (obj instanceof BigDecimal) {
            value = (BigDecimal) obj;
        }
        return value;
    }

    /**
     * Follows the same flow as checkContractEntryPlus. The three contract apply entities use
     * issignother, the cancel entity uses issignprotocol, and each row gets a period check before
     * its number is handled.
     */
    public static String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean existOtherCodeRule, String entityId) {
        String errorMsg = "";

        List<String> applyPages = Arrays.asList("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange");
        String msg;
        Boolean importEntry;
        if (applyPages.contains(entityId)) {
            // 是否同步其他附属协议
            String signOtherKey = "issignother";
            importEntry = (Boolean) dataMap.get(signOtherKey);
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
                    "ContractImportPlugin_2", "hr-hlcm-formplugin", new Object[0]);
        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
            final String relieveKey = "issignprotocol";
            importEntry = (Boolean) dataMap.get(relieveKey);
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；", "ContractImportPlugin_3", "hr-hlcm-formplugin", new Object[0]);
        } else {
            return "";
        }

        JSONArray entryEntityDatas = (JSONArray) dataMap.get("entryentity");

        //增加勾选签订其他附属协议的时候才会校验
        if (importEntry != null && importEntry) {
            // 因为需要同时满足勾选了其他附属协议，才去检查单据体，所以这里提前判断是否需要校验
            if (entryEntityDatas == null) {
                return "";
            }

            for (int i = 0; i < entryEntityDatas.size(); i++) {
                JSONObject itemData = entryEntityDatas.getJSONObject(i);

                // 合同期限范围校验
                String checkPeroidMsg = checkPeroid(itemData.get("entryperiod"));
                // An invalid period on any row returns before that row's number is checked or
                // recorded.
                if (HRStringUtils.isNotEmpty(checkPeroidMsg)) {
                    return checkPeroidMsg;
                }

                // 合同编码值：如果存在其他附属协议的合同编码规则，这将展示合同编码；如果没有配置其他附属协议的编码规则
                // 那么提示用户输入 合同编码
                if (existOtherCodeRule) {
                    // 如果系统设置了合同编码的编码规则，那么在单据体里面提前预置虚拟合同编码，用于做正确性校验
                    itemData.put("entrycontractnumber", "LDHT-20020231-00001");
                } else {
                    if (null == itemData.get("entrycontractnumber")) {
                        return ResManager.loadKDString("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
                                "ContractImportPlugin_4", "hr-hlcm-formplugin", new Object[0]);
                    }
                    String contractNumber = (String) itemData.get("entrycontractnumber");
                    if (contractNumberSet.contains(contractNumber)) {
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。",
                                "ContractImportPlugin_5", "hr-hlcm-formplugin", new Object[]{contractNumber});
                    }
                    contractNumberSet.add(contractNumber);
                }
            }
        } else {
            // 没有勾选 签订 其他附属协议时，如果存在 其他附属协议 分录则报错
            if (entryEntityDatas != null && entryEntityDatas.size() > 0) {
                errorMsg = msg;
            }
        }

        return errorMsg;
    }

    private static String checkPeroid(Object periodField) {

        // A null period passes. Any non-null value must already be a BigDecimal, or the cast
        // throws ClassCastException.
        if (null != periodField) {
            BigDecimal periodBigDecimal = (BigDecimal) periodField;
            // Scale counts the written decimals, not the value. 12.5 passes; 12.55 fails on scale;
            // 10000 and -0.1 fail on range. 12.50 has scale 2 and fails even though it equals
            // 12.5.
            boolean periodError = periodBigDecimal.compareTo(BigDecimal.ZERO) < 0 || periodBigDecimal.compareTo(new BigDecimal("9999.9")) > 0 || periodBigDecimal.scale() > 1;
            if (periodError) {
                return ResManager.loadKDString("合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
                        "ContractImportPlugin_6", "hr-hlcm-formplugin", new Object[0]);
            }
        }

        return "";
    }

}
