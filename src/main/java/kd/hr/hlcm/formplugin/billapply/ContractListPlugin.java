/*
 * List plugin for the employee labour contract archive. Before the "invalidate" operation it
 * requires add permission and a selection of at most one row. It then opens the
 * hlcm_invalicontract form modally in add-new state, carrying the selected contract's primary key
 * as contractsourceid. Before "invalidaterecord" it requires query permission and opens the
 * invalidation bill list in a new main tab. After the "renewinquiry" operation completes, it
 * triggers the list's refresh operation so the rows reflect the result.
 */
package kd.hr.hlcm.formplugin.billapply;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.utils.ContractPermissionUtils;

/**
 * @Description: 员工劳动合同档案 - 列表插件
 */
public class ContractListPlugin extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The operation key decides the branch; operations other than the two handled here are not
        // touched before execution.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // 点击作废按钮
        if (HRStringUtils.equals(operateKey,"invalidate")) {
            // 校验新增权限
            if (!ContractPermissionUtils.checkAddPermission(this.getView())) {
                args.setCancel(true);
                return;
            }
            // 判断当前列表只能选择一条记录
            if (this.getSelectedRows().size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废", "ContractListPlugin_0", "hr-hlcm-formplugin",
                        new Object[0]));
                args.setCancel(true);
                return;
            }
            // Both checks passed, so the dialog opens and the operation continues uncancelled.
            showInvalidateDlp();
        // 点击【作废记录】
        } else if(HRStringUtils.equals(operateKey,"invalidaterecord")) {
            // 校验查询权限
            if (!ContractPermissionUtils.checkQueryPermission(this.getView())) {
                args.setCancel(true);
                return;
            }
            showInvalidateRecordList();
        }
    }

    private void showInvalidateRecordList() {
        ListShowParameter para = new ListShowParameter();
        para.setFormId("bos_list");
        para.setBillFormId("hlcm_invalicontract");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setHasRight(true);
        // The caption names the labour contract invalidation records, while the bill form id
        // matches the one the agreement lists use.
        para.setCaption(ResManager.loadKDString("劳动合同作废记录","ContractListPlugin_1", "hr-hlcm-formplugin",
                new Object[0]));
        para.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        this.getView().showForm(para);
    }

    private void showInvalidateDlp() {
        BaseShowParameter basePara = new BaseShowParameter();
        basePara.setFormId("hlcm_invalicontract");
        basePara.getOpenStyle().setShowType(ShowType.Modal);
        basePara.setStatus(OperationStatus.ADDNEW);
        // Element zero is the only selected row, given the size check above; the cast to Long
        // requires Long primary keys.
        Long contractSourceId = (Long) this.getSelectedRows().getPrimaryKeyValues()[0];
        basePara.setCustomParam("contractsourceid", contractSourceId);
        basePara.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        basePara.setCaption(ResManager.loadKDString("员工劳动合同档案作废", "ContractListPlugin_2", "hr-hlcm-formplugin",
                new Object[0]));
        this.getView().showForm(basePara);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // The key is compared with a constant on the left, so a null key simply skips the refresh.
        if ("renewinquiry".equals(operateKey)) {
            // Invoking the refresh operation reloads the list after "renewinquiry" so changed rows
            // are shown.
            this.getView().invokeOperation("refresh");
        }
    }


}
