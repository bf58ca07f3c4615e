/*
 * Exercises ContractFormTipUtils on a single view. showTerminateTip answers the terminate action's
 * closed callback: a successful result shows a success tip and invokes refresh, while a failed one
 * shows an error built from the result's messages. checkTerminateSelectRowOne accepts exactly one
 * selected list row. Notifications accumulate on the view across a test, so later assertions count
 * on what earlier calls added.
 */
package kd.hr.hlcm.formplugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.StandInView;
import kd.bos.form.events.ClosedCallBackEvent;

/** Job 21: the terminate callback tip and the one-row check. */
class ContractFormTipUtilsTest {
	private final ContractFormTipUtils utils = ContractFormTipUtils.getInstance();
	private final StandInView view = new StandInView("hlcm_contractapplynew");

	private void close(String actionId, Object returnData) {
		// The event carries the action id and the closed form's return data, which are the two
		// inputs the tip depends on.
		utils.showTerminateTip(new ClosedCallBackEvent(view, actionId, returnData), view);
	}

	@Test
	void successfulTerminateShowsTipAndRefreshes() {
		OperationResult result = new OperationResult();
		result.setSuccess(true);
		// A successful OperationResult gives one success message and exactly one refresh.
		close("terminateOperation", result);
		assertEquals(Collections.singletonList("终止流程成功。"), view.getSuccessNotifications());
		assertEquals(Collections.singletonList("refresh"), view.getInvokedOperations());
	}

	@Test
	void failuresJoinMessagesOtherCallbacksIgnoredAndOneRowOnly() {
		OperationResult failed = new OperationResult();
		// An OperationResult starts out unsuccessful, so adding messages alone makes it a failure.
		failed.getAllErrorOrValidateInfo().add(new OperateInfo("流程已结束"));
		failed.getAllErrorOrValidateInfo().add(new OperateInfo("无权终止"));
		close("terminateOperation", failed);
		// The messages are joined with a comma and no space, in the order they were added.
		assertEquals(Collections.singletonList("流程已结束,无权终止"), view.getErrorNotifications());
		OperationResult ok = new OperationResult();
		ok.setSuccess(true);
		// A different action id, a null return and a return that is not an OperationResult all add
		// nothing, as the two checks below confirm.
		close("otherAction", ok);
		close("terminateOperation", null);
		close("terminateOperation", "closed");
		assertTrue(view.getSuccessNotifications().isEmpty() && view.getInvokedOperations().isEmpty());
		assertEquals(1, view.getErrorNotifications().size());

		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		rows.add(new ListSelectedRow(1L));
		view.setSelectedRows(rows);
		// One row passes; with two rows the check fails and appends its error after the earlier
		// one, hence index 1.
		assertEquals(Boolean.TRUE, utils.checkTerminateSelectRowOne(view));
		rows.add(new ListSelectedRow(2L));
		assertEquals(Boolean.FALSE, utils.checkTerminateSelectRowOne(view));
		assertEquals("每次只能终止一个流程，请选择需要终止流程的单据。", view.getErrorNotifications().get(1));
	}
}
