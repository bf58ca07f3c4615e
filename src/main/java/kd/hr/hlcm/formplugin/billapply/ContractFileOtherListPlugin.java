/*
 * List plugin for the other-agreement records. It runs the same invalidation flow as the employee
 * agreement list and differs only in its captions and resource keys. Operation "invalidate" needs
 * add permission and at most one selected row, then opens the hlcm_invalicontract form modally in
 * add-new state with the chosen row as contractsourceid. Operation "invalidaterecord" needs query
 * permission and opens the invalidation bill list in a new main tab. Each failed check cancels the
 * operation.
 */
package kd.hr.hlcm.formplugin.billapply;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.business.utils.ContractPermissionUtils;

/**
 * @Description 用工协议归档_其他附属协议记录 - 列表插件
 */
public class ContractFileOtherListPlugin extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only the operation key is used from the source; any other operation is left to the base
        // list's handling.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();

        if (HRStringUtils.equals(operateKey,"invalidate")) {
            // 校验新增权限
            if (!ContractPermissionUtils.checkAddPermission(this.getView())) {
                args.setCancel(true);
                return;
            }
            // 判断只能选择一条记录
            if (this.getSelectedRows().size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废", "ContractFileOtherListPlugin_1", "hr-hlcm-formplugin",
                        new Object[0]));
                args.setCancel(true);
                return;
            }
            // Reached only when permission passed and no more than one row is selected; the
            // operation itself is not cancelled.
            showInvalidateDlp();
        } else if(HRStringUtils.equals(operateKey,"invalidaterecord")) {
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
        // 作废记录列表标题
        para.setCaption(ResManager.loadKDString("其他附属协议作废记录","ContractFileOtherListPlugin_0", "hr-hlcm-formplugin",
                new Object[0]));
        // 作废记录页面标识 hlcm_invalicontract+PageId
        para.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        this.getView().showForm(para);
    }

    private void showInvalidateDlp() {
        BaseShowParameter basePara = new BaseShowParameter();
        basePara.setFormId("hlcm_invalicontract");
        // Modal display keeps the user on the invalidation form until it is closed, and ADDNEW
        // makes it create a new bill.
        basePara.getOpenStyle().setShowType(ShowType.Modal);
        basePara.setStatus(OperationStatus.ADDNEW);
        // The first selected primary key, cast to Long, is the contract being invalidated; it is
        // handed over through the custom parameter map under contractsourceid.
        Long contractSourceId = (Long) this.getSelectedRows().getPrimaryKeyValues()[0];
        basePara.setCustomParam("contractsourceid", contractSourceId);
        basePara.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        basePara.setCaption(ResManager.loadKDString("其他附属协议记录作废", "ContractFileOtherListPlugin_2", "hr-hlcm-formplugin",
                new Object[0]));
        this.getView().showForm(basePara);
    }

}
