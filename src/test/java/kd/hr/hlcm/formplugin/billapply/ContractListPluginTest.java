/*
 * Drives the three contract and agreement list plug-ins through beforeDoOperation and
 * afterDoOperation on a StandInView, checking which form each one opens or which error it raises.
 * run builds a fresh view with page id P1 and the given selected ids for every call, so the shown
 * forms and notifications being checked belong to that one operation. assertDialog and
 * assertRecordList read the first form the view was asked to show. Permissions come from
 * Fixtures.grant on hlcm_invalicontract, and Fixtures.reset drops them again.
 */
package kd.hr.hlcm.formplugin.billapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StandInView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hlcm.Fixtures;

/** Jobs 11-13: the three contract/agreement lists; their invalidation operations. */
class ContractListPluginTest {
	/**
	 * Replaced on every run call; the assertions and the later afterDoOperation calls act on
	 * whichever view the last run left.
	 */
	private StandInView view;

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}

	/** The host runs beforeDoOperation of the operation on a list with the given selected ids; true = cancelled. */
	private boolean run(HRDataBaseList plugin, String entity, String key, long... ids) {
		// A new view per call means getShownForms and getErrorNotifications start empty, so the
		// singletonList comparisons see only this call's output.
		view = new StandInView(entity);
		view.setPageId("P1");
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		for (long id : ids) {
			rows.add(new ListSelectedRow(id));
		}
		view.setSelectedRows(rows);
		plugin.setView(view);
		// Passing no ids gives an empty selection, which is how the invalidaterecord cases run,
		// since listing records needs no selected row.
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(key));
		plugin.beforeDoOperation(args);
		return args.isCancel();
	}

	/**
	 * The expected page id is the form id with the host page id appended, e.g. hlcm_invalicontract
	 * + P1. The id is an Object so the boxed Long of the selected row, such as 77L, compares
	 * equal.
	 */
	private void assertDialog(Object id, String caption) {
		FormShowParameter p = view.getShownForms().get(0);
		assertEquals("hlcm_invalicontract", p.getFormId());
		assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
		assertEquals(OperationStatus.ADDNEW, p.getStatus());
		assertEquals(id, p.getCustomParam("contractsourceid"));
		assertEquals("hlcm_invalicontractP1", p.getPageId());
		assertEquals(caption, p.getCaption());
	}

	/**
	 * The record list is a bos_list page hosting the invalidation bill, opened in a new main tab
	 * with rights checking on.
	 */
	private void assertRecordList(String caption) {
		ListShowParameter p = (ListShowParameter) view.getShownForms().get(0);
		assertEquals("bos_list", p.getFormId());
		assertEquals("hlcm_invalicontract", p.getBillFormId());
		assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
		assertTrue(p.isHasRight());
		assertEquals("hlcm_invalicontractP1", p.getPageId());
		assertEquals(caption, p.getCaption());
	}

	@Test
	void contractListInvalidatesRowListsRecordsAndRefreshesAfterRenewInquiry() {
		Fixtures.grant("hlcm_invalicontract", "add");
		Fixtures.grant("hlcm_invalicontract", "query");
		ContractListPlugin plugin = new ContractListPlugin();
		assertFalse(run(plugin, "hlcm_contract", "invalidate", 77L));
		assertDialog(77L, "员工劳动合同档案作废");
		assertFalse(run(plugin, "hlcm_contract", "invalidaterecord"));
		assertRecordList("劳动合同作废记录");
		// afterDoOperation is called on the view left by the previous run, so the refresh is
		// recorded on that view.
		plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("renewinquiry"), "renewinquiry"));
		assertEquals(Collections.singletonList("refresh"), view.getInvokedOperations());
	}

	@Test
	void fileEmpListInvalidatesRowAndListsRecords() {
		Fixtures.grant("hlcm_invalicontract", "add");
		Fixtures.grant("hlcm_invalicontract", "query");
		assertFalse(run(new ContractFileEmpListPlugin(), "hlcm_contractfileemp", "invalidate", 78L));
		assertDialog(78L, "用工协议记录作废");
		assertFalse(run(new ContractFileEmpListPlugin(), "hlcm_contractfileemp", "invalidaterecord"));
		assertRecordList("用工协议作废记录");
	}

	@Test
	void fileOtherListInvalidatesRowAndListsRecords() {
		Fixtures.grant("hlcm_invalicontract", "add");
		Fixtures.grant("hlcm_invalicontract", "query");
		assertFalse(run(new ContractFileOtherListPlugin(), "hlcm_contractfileother", "invalidate", 79L));
		assertDialog(79L, "其他附属协议记录作废");
		assertFalse(run(new ContractFileOtherListPlugin(), "hlcm_contractfileother", "invalidaterecord"));
		assertRecordList("其他附属协议作废记录");
	}

	@Test
	void refusalsCancelWithTheirErrorAndOtherOperationsPass() {
		// Each plug-in gets the same four cases, and the reset at the top of the loop removes the
		// grants made in the previous plug-in's pass.
		for (HRDataBaseList plugin : Arrays.asList(new ContractListPlugin(), new ContractFileEmpListPlugin(),
				new ContractFileOtherListPlugin())) {
			Fixtures.reset();
			// no permission at all
			assertTrue(run(plugin, "l", "invalidate", 1L));
			assertEquals(Collections.singletonList("无“合同作废”的新增权限，请联系管理员。"), view.getErrorNotifications());
			assertTrue(view.getShownForms().isEmpty());
			assertTrue(run(plugin, "l", "invalidaterecord"));
			assertEquals(Collections.singletonList("无“合同作废”的查询权限，请联系管理员。"), view.getErrorNotifications());
			assertTrue(view.getShownForms().isEmpty());
			// add permission, two rows
			Fixtures.grant("hlcm_invalicontract", "add");
			assertTrue(run(plugin, "l", "invalidate", 1L, 2L));
			assertEquals(Collections.singletonList("一次仅可选择一行合同或协议记录进行作废"), view.getErrorNotifications());
			assertTrue(view.getShownForms().isEmpty());
			// other operations are left alone
			assertFalse(run(plugin, "l", "save", 1L, 2L));
			assertTrue(view.getShownForms().isEmpty() && view.getErrorNotifications().isEmpty());
		}
		// This plug-in reuses the view from the last run; after save nothing is invoked, unlike
		// renewinquiry, which triggers refresh.
		ContractListPlugin list = new ContractListPlugin();
		list.setView(view);
		list.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save"), "save"));
		assertTrue(view.getInvokedOperations().isEmpty());
	}
}
