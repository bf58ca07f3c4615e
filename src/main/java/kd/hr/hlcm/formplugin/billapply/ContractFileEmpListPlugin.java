/*
 * List plugin for the employee agreement records, handling two toolbar operations. For
 * "invalidate" it checks add permission through ContractPermissionUtils and rejects a selection of
 * more than one row. It then opens the hlcm_invalicontract form as a modal in add-new state,
 * passing the selected row's primary key. For "invalidaterecord" it checks query permission and
 * opens a list of hlcm_invalicontract bills in a new main tab. A failed check cancels the
 * operation; otherwise the operation is left to run and the new page opens beside it.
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
 * @Description 用工协议归档 -- 员工附属协议记录 -- 列表插件
 */
public class ContractFileEmpListPlugin extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The source is cast to AbstractOperate only to read the operation key; keys other than
        // the two below pass through without any extra handling.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // 如果作废按钮
        if (HRStringUtils.equals(operateKey,"invalidate")) {
            // 校验新增权限
            if (!ContractPermissionUtils.checkAddPermission(this.getView())) {
                args.setCancel(true);
                return;
            }
            // 判断只能选择一条记录
            if (this.getSelectedRows().size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次仅可选择一行合同或协议记录进行作废", "ContractFileEmpListPlugin_0", "hr-hlcm-formplugin",
                        new Object[0]));
                args.setCancel(true);
                return;
            }
            showInvalidateDlp();
         // 如果作废记录按钮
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
        para.setCaption(ResManager.loadKDString("用工协议作废记录","ContractFileEmpListPlugin_1", "hr-hlcm-formplugin",
                new Object[0]));
        // The page id joins the bill form id to this list's page id, so the opened page is tied to
        // the list it came from; the dialog below uses the same scheme.
        para.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        this.getView().showForm(para);
    }

    private void showInvalidateDlp() {
        BaseShowParameter basePara = new BaseShowParameter();
        basePara.setFormId("hlcm_invalicontract");
        basePara.getOpenStyle().setShowType(ShowType.Modal);
        // ADDNEW makes the modal start a new invalidation bill instead of loading an existing one.
        basePara.setStatus(OperationStatus.ADDNEW);
        // The cast requires the list's primary keys to be Long values; this id reaches the dialog
        // as the custom parameter contractsourceid.
        Long contractSourceId = (Long) this.getSelectedRows().getPrimaryKeyValues()[0];
        basePara.setCustomParam("contractsourceid", contractSourceId);
        basePara.setPageId("hlcm_invalicontract"+this.getView().getPageId());
        basePara.setCaption(ResManager.loadKDString("用工协议记录作废", "ContractFileEmpListPlugin_2", "hr-hlcm-formplugin",
                new Object[0]));
        this.getView().showForm(basePara);
    }
}
