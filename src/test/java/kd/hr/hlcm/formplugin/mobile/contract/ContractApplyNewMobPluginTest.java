/*
 * Checks ContractApplyNewMobPlugin on the mobile new-contract form. The open helper binds a view
 * whose show parameter names hlcm_contractapplynew_m, then calls registerListener and
 * beforeBindData in that order, so the click listeners exist before the clicks fired later. Tests
 * then read model values and control visibility, fire clicks, and inspect the previewed attachment
 * and the forms shown.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.EventObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.entity.datamodel.StandInModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StandInView;
import kd.bos.form.control.Control;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.Fixtures;

class ContractApplyNewMobPluginTest {
	/**
	 * Every control the plugin must register itself on as click listener: the icons, the entry and
	 * template panels, and the up and down labels and icons of the party A and party B sections.
	 */
	static final String[] KEYS = {"vectorap", "entryvectorap", "cardentryflex", "contractemplateflex", "partya_lbl_down",
			"partya_vectorap_down", "partya_lbl_up", "partya_vectorap_up", "partyb_lbl_down", "partyb_vectorap_down",
			"partyb_lbl_up", "partyb_vectorap_up"};

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}

	/** The host's mobile new-contract form hlcm_contractapplynew_m on a new-contract bill. */
	static StandInView open(String bill, ContractApplyNewMobPlugin plugin) {
		StandInView view = new StandInView("hlcm_contractapplynew",
				new StandInModel(MemoryStore.toDynamicObject("hlcm_contractapplynew", Fixtures.json(bill))));
		MobileFormShowParameter param = new MobileFormShowParameter();
		param.setFormId("hlcm_contractapplynew_m");
		view.setFormShowParameter(param);
		plugin.setView(view);
		plugin.registerListener(new EventObject(plugin));
		plugin.beforeBindData(new EventObject(plugin));
		return view;
	}

	/**
	 * Visibility of the down label, up label and adjust panel for party A, then for party B;
	 * truefalsefalse is a collapsed section.
	 */
	static String sections(StandInView v) {
		return "" + v.getVisible("partya_lbl_down") + v.getVisible("partya_lbl_up") + v.getVisible("partyaadjustflex")
				+ "/" + v.getVisible("partyb_lbl_down") + v.getVisible("partyb_lbl_up") + v.getVisible("partybadjustflex");
	}

	static void click(StandInView v, String key) {
		((Control) v.getControl(key)).fireClick();
	}

	@Test
	void formCollapsesExpandsPreviewsAndOpensTheEntryCard(@TempDir Path dir) {
		System.setProperty("hlcm.file.root", dir.toString());
		FileServiceFactory.getAttachmentFileService().store("/hlcm/a.pdf", "A".getBytes());
		FileServiceFactory.getAttachmentFileService().store("/hlcm/b.pdf", "B".getBytes());
		ContractApplyNewMobPlugin plugin = new ContractApplyNewMobPlugin();
		// Protocol type 1 with probation 3.5 in unit 3 is formatted as 4 months, so 3.5 rounds up
		// to 4.
		StandInView view = open("{'id':31,'protocoltype':'1','probationperiod':3.5,'probationunit':'3','entryentity':["
				+ "{'entrycontracttype':{'id':1,'group':{'id':1010}},'contracttemplate':{'id':70},'presigndocurl':'/hlcm/a.pdf'},"
				+ "{'entrycontracttype':{'id':2,'group':{'id':1020}},'contracttemplate':{'id':71},'presigndocurl':'/hlcm/b.pdf'},"
				+ "{'entrycontracttype':{'id':3,'group':{'id':1030}},'contracttemplate':{'id':72},'presigndocurl':'/hlcm/c.pdf'}]}",
				plugin);
		for (String key : KEYS) {
			assertTrue(((Control) view.getControl(key)).getClickListeners().contains(plugin), key);
		}
		assertEquals("4个月", view.getModel().getValue("probationperiodunit"));
		assertEquals("truefalsefalse/truefalsefalse", sections(view));
		// A down label or icon expands its party: the down label is hidden and the up label and
		// adjust panel are shown. An up label or icon collapses it, and each party toggles
		// independently of the other.
		click(view, "partya_lbl_down");
		assertEquals("falsetruetrue/truefalsefalse", sections(view));
		click(view, "partyb_vectorap_down");
		assertEquals("falsetruetrue/falsetruetrue", sections(view));
		click(view, "partya_vectorap_up");
		click(view, "partyb_lbl_up");
		assertEquals("truefalsefalse/truefalsefalse", sections(view));

		// The template panel click previews the second row's b.pdf, not the first row's a.pdf nor
		// the third row's c.pdf, which was never stored.
		click(view, "contractemplateflex");
		assertEquals("b.pdf", view.getPreviewedAttachment().get("fileName"));
		assertEquals("/hlcm/b.pdf", view.getPreviewedAttachment().get("fileId"));

		// The entry panel click opens hlcm_protocolinfodetail_m as a floating form with viewtype
		// 1.
		click(view, "cardentryflex");
		FormShowParameter card = view.getShownForms().get(0);
		assertEquals("hlcm_protocolinfodetail_m", card.getFormId());
		assertEquals(ShowType.Floating, card.getOpenStyle().getShowType());
		assertEquals("1", card.getCustomParam("viewtype"));
	}

	@Test
	void probationIsFormattedOnlyForALabourContractWithPeriodAndUnit() {
		// Protocol type 2, a zero period, or an empty unit each leave probationperiodunit null.
		String[] bills = {"{'protocoltype':'2','probationperiod':3,'probationunit':'3'}",
				"{'protocoltype':'1','probationperiod':0,'probationunit':'3'}",
				"{'protocoltype':'1','probationperiod':2,'probationunit':''}"};
		for (String bill : bills) {
			assertNull(open(bill, new ContractApplyNewMobPlugin()).getModel().getValue("probationperiodunit"), bill);
		}
	}
}
