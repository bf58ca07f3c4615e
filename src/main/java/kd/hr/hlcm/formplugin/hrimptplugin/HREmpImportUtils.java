/*
 * Validates one imported employee row against its employment-relationship data for the
 * agreement-signing imports, writing any problems as row errors to the import log. It reads the
 * stage and the relationship-type classifications from the query result, then applies a stage
 * check to every entity and a classification check only to the new-sign and relieve agreement
 * entities. The checks do not stop at the first failure, so one row can collect several messages.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
 * 数据采集 签订
 */
public class HREmpImportUtils {

    private static final Log LOGGER = LogFactory.getLog(HRSignImportCommonUtils.class);

    /**
     * 校验签订状况
     *
     * @param result
     */
    public static void checkErManFile(ErManQueryResult result, ImportBillData billData, Set<Long> ygLaborTypes, ImportLog importLog) {
        String entityId = billData.getMainEntityId();
        Long posTypeId = result.getPosTypeId();
        List<Long> laborRelTypeClsId = result.getLaborRelTypeClsId();
        Long labrelStatusPrdId = result.getLabrelStatusPrdId();
        LOGGER.info("EmpProtocolImportPlugin_doCheckErManFile_param#posTypeId:{},labrelStatusPrdId{},laborRelTypeClsId:{}",
                posTypeId, labrelStatusPrdId, laborRelTypeClsId);
        // A null stage id never equals the constant, so a missing stage is reported the same way
        // as a wrong stage.
        if (!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)) {
            //"该员工用工关系阶段不等于用工进行中；"
            importLog.writeRowLog(billData.getSheetName(),billData.getStartIndex(),billData.getEndIndex(),
                    ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；", "EmpProtocolImportPlugin_1", "hr-hlcm-formplugin"));
        }
        // The classification rules apply only to these two entity ids; for any other entity, only
        // the stage check runs.
        if ("hlcm_empprotocolnew".equals(entityId) || "hlcm_empprotocolrelieve".equals(entityId)) {
            // More than one classification is rejected outright. Each key is mapped to its display
            // name and the names are joined with a full-width comma, so keys for two classes give
            // "A，B" in the message.
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                String str = laborRelTypeClsId.stream().map(LabRelTypeEnum::getValueByKey).collect(Collectors.joining("，"));
                //"导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“%s”，不符合数据规范，请修改。"
                importLog.writeRowLog(billData.getSheetName(),billData.getStartIndex(),billData.getEndIndex(),
                        ResManager.loadKDString("导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“%s”，不符合数据规范，请修改。", "EmpProtocolImportPlugin_3", "hr-hlcm-formplugin", str));
            } else if (!CollectionUtils.isEmpty(laborRelTypeClsId) && ygLaborTypes.contains(laborRelTypeClsId.get(0))) {
                // A single classification that is in the allowed set passes with only a warning
                // log entry and no row error.
                LOGGER.warn("laborRelTypeClsId|{}", laborRelTypeClsId);
            } else {
                //"该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订用工协议的用工关系类型分类范围内（%2$s）。"
                importLog.writeRowLog(billData.getSheetName(),billData.getStartIndex(),billData.getEndIndex(),
                        String.format(Locale.ROOT, ResManager.loadKDString("该员工所选任职经历的用工关系类型分类为“%1$s”，不在签订用工协议的用工关系类型分类范围内（%2$s）。",
                                "EmpProtocolImportPlugin_21", "hr-hlcm-formplugin"), CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0)), IDevConfigService.getInstance().parseConLaborName(ygLaborTypes)));
            }
        }
    }


}
