/*
 * Helpers for the terminate-process flow on lists. checkTerminateSelectRowOne blocks termination
 * when more than one row is selected. showTerminateTip handles the close callback of the terminate
 * operation, reporting success and refreshing, or showing the errors.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 终止流程相关的提示
 */
public class ContractFormTipUtils {

    private static final ContractFormTipUtils CONTRACT_FORMTIP = new ContractFormTipUtils();

    public static ContractFormTipUtils getInstance() {
        return CONTRACT_FORMTIP;
    }

    /**
     * 主动终止回调提示
     */
    public void showTerminateTip(ClosedCallBackEvent closedCallBackEvent, IFormView view) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Ignores callbacks from other actions, and results that are null or not an
        // OperationResult, such as a dialog closed without a result.
        if (!HRStringUtils.equals(actionId, "terminateOperation")) {
            return;
        }
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof OperationResult)) {
            return;
        }
        OperationResult operationResult = (OperationResult)returnData;
        // On success the view is refreshed after the tip, so the list shows the terminated state.
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("终止流程成功。",
                    "ContractFormTipUtils_1", "hr-hlcm-formplugin", new Object[] {}));
            // 刷新
            view.invokeOperation("refresh");
        } else {
            // All error and validation messages are joined with commas: "A" and "B" give "A,B".
            view.showErrorNotification(operationResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getMessage)
                    .collect(Collectors.joining(",")));
        }
    }

    /**
     * 主动终止选择校验：最多选择一行
     */
    public Boolean checkTerminateSelectRowOne(IListView view) {
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        // Only more than one row is rejected. An empty selection still returns TRUE, so the caller
        // must handle it.
        if (selectedRows.size() > 1) {
            view.showErrorNotification(ResManager.loadKDString("每次只能终止一个流程，请选择需要终止流程的单据。",
                    "ContractFormTipUtils_2", "hr-hlcm-formplugin", new Object[] {}));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

}
