/*
 * Handles the paper-signing upload dialog. Before data binding, it copies the sign record's
 * "other" contract rows into the form entry and sets the default and maximum actual signing date
 * from the custom parameters. When the confirm operation runs, it refuses to continue while an
 * upload is still in progress. It then copies each entry row's attachment onto the contract apply
 * bill's "other" rows, saves the uploaded files, writes the signing date, saves the bill, returns
 * TRUE to the parent and closes. Entry rows are filled and read back by position, so both steps
 * depend on the same order of OTHER-group rows.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * @Description 上传附件
 */
public class UploadAttDynamicPlugin extends HRDataBaseEdit implements UploadListener {
    /**
     * The operation key that afterDoOperation reacts to; every other operation passes through
     * without any effect.
     */
    private static final String CONFIRM = "confirm";

    private static final Log LOGGER = LogFactory.getLog(UploadAttDynamicPlugin.class);

    /**
     * Fills the entry first, then the dates. All of it sits in one try, so an exception from the
     * entry lookup or a date parse skips the remaining steps and is only logged.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DateEdit actualSignDate = this.getControl("actualsigndate");
        try {
            handleOtherProtocolEntryShow();
            // 设置提交过来的默认日期值
            String date = (String) this.getView().getFormShowParameter().getCustomParam("signeddate");
            // signeddate is optional, and when it is absent the field keeps its own default. The
            // maximum date from enddate is set either way.
            if (date != null) {
                this.getModel().setValue("actualsigndate", HRDateTimeUtils.parseDate(date));
            }

            // 控制日期选择器的最大日期
            actualSignDate.setMaxDate(HRDateTimeUtils.parseDate((String) this.getView().getFormShowParameter().getCustomParam("enddate")));
        } catch (Exception exp) {
            LOGGER.error("ParseException error", exp);
        }
    }

    /**
     * Appends one form entry row per OTHER-group row of the sign record, in record order.
     * handleOtherProtocol later relies on that order. The entry is hidden whenever no row was
     * added, and that includes a missing id or a missing record.
     */
    private void handleOtherProtocolEntryShow() {
        Object signBillId = this.getView().getFormShowParameter().getCustomParam("id");
        if (signBillId == null) {
            this.getView().setVisible(Boolean.FALSE, "entryentity");
            return;
        }
        DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
                null, signBillId);
        if (signDy == null) {
            this.getView().setVisible(Boolean.FALSE, "entryentity");
            return;
        }
        String protocolType = signDy.getString("protocoltype");
        boolean has = false;
        // 校验场景逻辑
        boolean isCon = ProtocolTypeEnum.CON.getCombKey().equals(protocolType)
                && (Boolean.TRUE.equals(signDy.getBoolean("issignother"))
                        || Boolean.TRUE.equals(signDy.getBoolean("issignprotocol")));
        // Only the CON and YG protocol types, with issignother or issignprotocol set, can show
        // rows. Any other case leaves has false.
        boolean isYg = ProtocolTypeEnum.YG.getCombKey().equals(protocolType)
                && (Boolean.TRUE.equals(signDy.getBoolean("issignother"))
                        || Boolean.TRUE.equals(signDy.getBoolean("issignprotocol")));
        if (isCon || isYg) {
            // 校验能否展示数据
            DynamicObjectCollection dys = signDy.getDynamicObjectCollection("entryentity");
            if (HRCollUtil.isNotEmpty(dys)) {
                // 有数据获取其他合同
                DynamicObjectCollection entry =
                        this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                for (DynamicObject dy : dys) {
                    // The group id is compared with Objects.equals against a Long, so a null id or
                    // one stored as another numeric type is skipped. Example: groups [OTHER, X,
                    // OTHER] give two rows, built from the first and third rows in that order.
                    if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()), dy.get("entrycontracttype.group.id"))) {
                        continue;
                    }
                    DynamicObject row = entry.addNew();
                    row.set("contracttype", dy.get("entrycontracttype"));
                    // The form column contractemplate takes the record's texthis value.
                    row.set("contractemplate", dy.get("texthis"));
                    has = true;
                }
            }
        }
        if (!has) {
            LOGGER.info("hide entity");
            this.getView().setVisible(Boolean.FALSE, "entryentity");
        }
    }

    /**
     * Each check below returns before anything is persisted, so a failed step leaves the bill
     * unchanged.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!HRStringUtils.equals(args.getOperateKey(), CONFIRM)) {
            return;
        }
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        //存附件
        Object billId = formShowParameter.getCustomParam("id");
        if (billId == null) {
            //如果合同申请单id为空，则说明打开签署方式填报页面出现异常
            failMessage(view);
            return;
        }
        // 判断是否有正在上传的文件
        IPageCache pageCache = view.getPageCache();
        // The key is combined with the page id so each open dialog tracks its own uploads. A
        // non-empty value means a file is still uploading.
        String uploadingAttJson = pageCache.get("UploadingAtt" + view.getPageId());
        if (HRStringUtils.isNotEmpty(uploadingAttJson)) {
            view.showTipNotification(ResManager.loadKDString("文件上传中，请上传完成后重试。",
                    "UploadAttDynamicPlugin_0", "hr-hlcm-formplugin", new Object[] {}));
            return;
        }
        // 查询合同申请单
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase",
                null, (Long) billId);
        // billId was cast to Long above, so the id parameter must hold a Long. A missing bill ends
        // the operation silently.
        if (signBill == null) {
            return;
        }
        // This only changes signBill in memory. Nothing is stored until saveOne, so an attachment
        // failure below leaves the bill untouched.
        if (!handleOtherProtocol(signBill)) {
            return;
        }
        // 写入附件列表
        AttachmentPanel attachment = (AttachmentPanel) view.getControl("paperattachment");
        List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
        // With no files in the panel, the save step is skipped and only the signing date is
        // written.
        if (!attachmentData.isEmpty()) {
            Map<String, Object> attachmentMap = new HashMap<>(1);
            attachmentMap.put("paperattachment", attachmentData);
            // Files are stored under the COMP form id and the bill id. An empty result is treated
            // as a failure and stops before the bill is saved.
            DynamicObjectCollection successAttCol = AttachmentServiceHelper.saveTempAttachments(PaperSignFormIdEnum.COMP.getFormId(), billId, "hlcm", attachmentMap);
            if (successAttCol.isEmpty()) {
                //如果附件存储失败，则提示异常
                failMessage(view);
                return;
            }
        }
        // 更新合同申请单对应的实际签署日期
        signBill.set("actualsigndate", getModel().getValue("actualsigndate"));
        CommonRepository.saveOne("hlcm_contractapplybase", signBill);

        // 关闭页面
        view.returnDataToParent(Boolean.TRUE);
        view.close();
    }

    /**
     * Pairs rows by position: the k-th OTHER-group row of the bill gets the entryattachment of the
     * k-th form entry row. Example: bill groups [X, OTHER, OTHER] with form rows r0 and r1 give
     * bill row 1 from r0 and bill row 2 from r1. Rows of other groups keep their attachment.
     */
    private boolean handleOtherProtocol(DynamicObject dbDy) {
        // 判断是否有其他协议，有的话存入对应单据属性
        DynamicObjectCollection dynamicObjects =
                this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        if (dynamicObjects == null || dynamicObjects.size() <= 0
                || !(dbDy.getBoolean("issignother") || dbDy.getBoolean("issignprotocol"))) {
            // 没值 或 没有显示
            return true;
        }
        // 单据中的分录
        DynamicObjectCollection dys = dbDy.getDynamicObjectCollection("entryentity");
        if (dys == null || dys.size() <= 0) {
            return true;
        }
        int length = 0;
        for (int index = 0; index < dys.size(); index++) {
            if (Objects.equals(Long.valueOf(ContractTypeCatEnum.OTHER.getPkId()),
                    dys.get(index).get("entrycontracttype.group.id"))) {
                dys.get(index).set("entryattachment",
                        dynamicObjects.get(length ++).get("entryattachment"));
            }
        }
        return true;
    }

    /**
     * One shared error, shown both for a missing bill id and for failed file storage, that asks
     * the user to close and upload again.
     */
    private void failMessage(IFormView view) {
        view.showErrorNotification(ResManager.loadKDString("操作失败，请关闭当前页面重新上传附件。",
                "UploadAttDynamicPlugin_1", "hr-hlcm-formplugin", new Object[] {}));
    }
}
