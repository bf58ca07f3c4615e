/*
 * Walks ContractRecordFormPlugin through the host's opening order: preOpenForm on the show
 * parameter, then setView, registerListener and afterCreateNewData, for a source contract 77
 * stored in hlcm_contract. open must run first in each case because it creates the view and the
 * template and attachment controls the checks read. operate and f7 then fire beforeDoOperation and
 * the template control's F7 event. The checks cover the variables handed to the operation, the
 * attachment tip, and template filters that follow the iselesign value.
 */
package kd.hr.hlcm.formplugin.billapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.Fixtures;

/** Job 14: the invalidation form hlcm_invalicontract opened from a list for a source contract. */
class ContractRecordFormPluginTest {
	/**
	 * JUnit makes a new test instance per test method, so each case starts with its own plug-in.
	 */
	private final ContractRecordFormPlugin plugin = new ContractRecordFormPlugin();
	private StandInView view;
	/**
	 * Both controls are fetched from the view before setView, so the checks hold the same
	 * instances the plug-in works on.
	 */
	private BasedataEdit template;
	private AttachmentPanel attachments;

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}

	/** The host opens the form in ADDNEW for the source contract 77 with the given sign way. */
	private void open(String signWay) {
		// open("1") yields iselesign true and open("2") false, as the two cases below check;
		// businesstype 3 and the type name reappear as operation variables.
		Fixtures.put("hlcm_contract", "{'id':77,'signway':'" + signWay + "','businesstype':'3',"
				+ "'contracttype':{'id':1031,'name':'保密协议'}}");
		FormShowParameter param = new FormShowParameter();
		param.setFormId("hlcm_invalicontract");
		param.setCustomParam("contractsourceid", 77L);
		// preOpenForm sees only the show parameter, before any view exists, as the host would call
		// it.
		plugin.preOpenForm(new PreOpenFormEventArgs(this, param));
		view = new StandInView("hlcm_invalicontract");
		view.setFormShowParameter(param);
		template = view.getControl("contracttemplate");
		attachments = view.getControl("attachmentpanel");
		plugin.setView(view);
		plugin.registerListener(new EventObject(view));
		// afterCreateNewData fills contractsource and iselesign from contract 77 and sets whether
		// the template is required.
		plugin.afterCreateNewData(new EventObject(view));
	}

	private BeforeDoOperationEventArgs operate(String key) {
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(key));
		plugin.beforeDoOperation(args);
		return args;
	}

	/**
	 * Fires the template control's F7 event under the given field name and returns the filters the
	 * plug-in added to the list parameter, empty when it leaves that field alone.
	 */
	private List<QFilter> f7(String field) {
		ListShowParameter list = new ListShowParameter();
		template.fireBeforeF7Select(new BeforeF7SelectEvent(template, new DataEntityProperty(field), list));
		return list.getListFilterParameter().getQFilters();
	}

	@Test
	void newInvalidationTakesSourceContractAndHandsItToTheOperation() {
		open("1");
		assertEquals(OperationStatus.ADDNEW, view.getFormShowParameter().getStatus());
		assertEquals(77L, view.getModel().getValue("contractsource"));
		assertEquals(Boolean.TRUE, view.getModel().getValue("iselesign"));
		assertTrue(template.isMustInput());
		BeforeDoOperationEventArgs args = operate("submit");
		assertFalse(args.isCancel());
		Map<String, String> expected = new HashMap<>();
		expected.put("contractsourceid", "77");
		expected.put("contracttype", "保密协议");
		expected.put("businesstype", "3");
		// All variables are strings: the long id 77 arrives as "77", the contract type as its name
		// and businesstype as the stored code.
		assertEquals(expected, ((FormOperate) args.getSource()).getOption().getVariables());
	}

	@Test
	void paperSignNeedsAttachmentAndFiltersTemplatesBySignWay() {
		open("2");
		assertEquals(Boolean.FALSE, view.getModel().getValue("iselesign"));
		assertFalse(template.isMustInput());
		// no attachment: tip and cancel, the variables are still handed on
		BeforeDoOperationEventArgs args = operate("save");
		assertTrue(args.isCancel());
		assertEquals(Collections.singletonList("请上传附件。"), view.getTipNotifications());
		assertEquals("77", ((FormOperate) args.getSource()).getOption().getVariableValue("contractsourceid"));
		attachments.setAttachmentData(Collections.singletonList(Collections.<String, Object>singletonMap("uid", "a1")));
		assertFalse(operate("save").isCancel());
		// template F7: OTHER group and the paper sign way; other F7 fields untouched
		List<QFilter> filters = f7("contracttemplate");
		assertEquals(2, filters.size());
		// Two filters, printed through str: the template's contract type group, then the sign way
		// matching the paper value 2 of this contract.
		assertEquals("contracttype.group.id=1030", str(filters.get(0)));
		assertEquals("signwaymatch2", str(filters.get(1)));
		assertTrue(f7("org").isEmpty());
		// toggling iselesign: must-input follows, and so does the F7 sign way
		plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty("iselesign"), new ChangeData(false)));
		assertFalse(template.isMustInput());
		view.getModel().setValue("iselesign", true);
		plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty("iselesign"), new ChangeData(true)));
		assertTrue(template.isMustInput());
		assertEquals("signwaymatch1", str(f7("contracttemplate").get(1)));
		// an electronic record needs no attachment
		attachments.setAttachmentData(Collections.<Map<String, Object>>emptyList());
		assertFalse(operate("save").isCancel());
	}

	/**
	 * Joins property, compare and value with no separators, e.g. signway, match and 2 print as
	 * signwaymatch2.
	 */
	private static String str(QFilter f) {
		return f.getProperty() + f.getCP() + f.getValue();
	}

	@Test
	void nonNewOpeningsBecomeView() {
		// Both EDIT and VIEW come out as VIEW, while the first case shows an ADDNEW opening
		// staying ADDNEW; no view is set here because preOpenForm works on the parameter alone.
		for (OperationStatus status : new OperationStatus[] {OperationStatus.EDIT, OperationStatus.VIEW}) {
			FormShowParameter param = new FormShowParameter();
			param.setStatus(status);
			plugin.preOpenForm(new PreOpenFormEventArgs(this, param));
			assertEquals(OperationStatus.VIEW, param.getStatus());
		}
	}
}
