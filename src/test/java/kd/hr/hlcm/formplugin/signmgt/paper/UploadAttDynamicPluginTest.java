/*
 * Drives UploadAttDynamicPlugin through its dialog lifecycle against in-memory fixtures and reads
 * back the stored apply bill and bos_attachment records. open builds the show parameter and runs
 * beforeBindData. confirm then fills the attachment panel and the entry rows and fires
 * afterDoOperation. Each test starts from Fixtures.reset() and its own temporary file root. The
 * tests cover which bill rows the dialog lists, the date limits it sets, a successful confirm, and
 * the cases where confirm refuses or does nothing.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.StandInView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.Fixtures;

/** Job 15: the paper-sign upload dialog opened for the apply bill 501. */
class UploadAttDynamicPluginTest {
	/**
	 * Error text expected both when the dialog has no bill id and when the staged file cannot be
	 * read; it is compared by exact equality.
	 */
	private static final String FAIL = "操作失败，请关闭当前页面重新上传附件。";
	private UploadAttDynamicPlugin plugin;
	private StandInView view;
	private DateEdit date;
	private AttachmentPanel panel;

	@BeforeEach
	void setUp(@TempDir Path root) {
		// Set before any file is stored because FileServiceFactory reads this property on each
		// resolve, so every test writes under its own temporary folder.
		System.setProperty("hlcm.file.root", root.toString());
		Fixtures.reset();
		// The default bill is protocol '1' with issignother set, one of the headers under which
		// the dialog lists rows.
		bill("'protocoltype':'1','issignother':true");
		// The staged upload that confirm points the panel at; its bytes "PDF" are checked again
		// after they are copied into the attachment record's file.
		FileServiceFactory.getAttachmentFileService().store("/temp/a.pdf", "PDF".getBytes());
	}

	/** Bill 501 with entry groups OTHER, labour contract, OTHER. */
	private static void bill(String header) {
		// The rows have groups 1030, 1010 and 1030, and the dialog keeps only the 1030 rows, so
		// bill rows 0 and 2 become dialog rows 0 and 1.
		Fixtures.put("hlcm_contractapplynew", "{'id':501," + header + ",'entryentity':["
				+ "{'entrycontracttype':{'id':11,'group':{'id':1030}},'texthis':{'id':81}},"
				+ "{'entrycontracttype':{'id':12,'group':{'id':1010}},'texthis':{'id':82}},"
				+ "{'entrycontracttype':{'id':13,'group':{'id':1030}},'texthis':{'id':83}}]}");
	}

	/** The host opens the dialog with these custom params and binds its data. */
	private void open(Object id, String signedDate) {
		FormShowParameter param = new FormShowParameter();
		param.setFormId("hlcm_uploadatt");
		// id may be null or name a bill that is not stored; both leave the entry hidden.
		param.setCustomParam("id", id);
		// A null signeddate leaves actualsigndate empty, while enddate is always passed and
		// becomes the date field's max date.
		param.setCustomParam("signeddate", signedDate);
		param.setCustomParam("enddate", "2026-12-31");
		view = new StandInView("hlcm_uploadatt");
		view.setFormShowParameter(param);
		// The page id is part of the cache key the plugin checks for uploads still running;
		// confirmRefusals uses "UploadingAtt" + "p1".
		view.setPageId("p1");
		plugin = new UploadAttDynamicPlugin();
		plugin.setView(view);
		// Only beforeBindData runs here, and it fills the model and the controls that the
		// assertions and confirm read.
		plugin.beforeBindData(new EventObject(view));
		date = view.getControl("actualsigndate");
		panel = view.getControl("paperattachment");
	}

	private void confirm(String url) {
		// A null url leaves the panel empty, which confirm accepts without storing any file; any
		// other url gives one entry.
		panel.setAttachmentData(url == null ? Collections.emptyList()
				: Collections.singletonList(Fixtures.json("{'url':'" + url + "','name':'a.pdf'}")));
		DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
		// Each dialog row gets a distinct value att0, att1 and so on, so the stored bill shows
		// which of its rows each dialog row was written back to.
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).set("entryattachment", "att" + i);
		}
		// Only the confirm key triggers the save; confirmRefusals shows that the same call with
		// "save" returns nothing.
		plugin.afterDoOperation(new AfterDoOperationEventArgs(view, "confirm"));
	}

	private static DynamicObject stored() {
		// setUp puts bill 501 once, so the first record of the type is that bill.
		return MemoryStore.records("hlcm_contractapplynew").get(0);
	}

	private static Object[] attachments(DynamicObject bill) {
		// Reads entryattachment from every stored row in order; rows the dialog did not list read
		// null.
		return bill.getDynamicObjectCollection("entryentity").stream().map(r -> r.get("entryattachment")).toArray();
	}

	@Test
	void confirmStoresFilesAndPairsOtherRowsOnTheApplyBill() throws Exception {
		open(501L, "2026-03-02");
		DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
		// Only the two 1030-group rows are listed, and the second carries bill row 2's type 13 and
		// its history template 83 as contractemplate.
		assertEquals(2, rows.size());
		assertEquals(13L, rows.get(1).getLong("contracttype.id"));
		assertEquals(83L, rows.get(1).getLong("contractemplate.id"));
		assertEquals(HRDateTimeUtils.parseDate("2026-03-02"), view.getModel().getValue("actualsigndate"));
		assertEquals(HRDateTimeUtils.parseDate("2026-12-31"), date.getMaxDate());
		// When rows are present the plugin leaves entry visibility unset, so it reads null rather
		// than TRUE.
		assertNull(view.getVisible("entryentity"));

		// On confirm the staged file is copied into one attachment record of form
		// hlcm_papersigncomp, keyed by the bill id as the text "501".
		confirm("/temp/a.pdf");
		List<DynamicObject> atts = MemoryStore.records("bos_attachment");
		assertEquals(1, atts.size());
		assertEquals("hlcm_papersigncomp", atts.get(0).getString("fbilltype"));
		assertEquals("501", atts.get(0).getString("finterid"));
		assertEquals("PDF", new String(Files.readAllBytes(FileServiceFactory.resolve(atts.get(0).getString("ffileid")))));
		DynamicObject bill = stored();
		// att0 and att1 land on bill rows 0 and 2 while labour row 1 keeps null, so rows pair in
		// order with the 1030 rows.
		assertArrayEquals(new Object[] {"att0", null, "att1"}, attachments(bill));
		assertEquals(HRDateTimeUtils.parseDate("2026-03-02"), bill.getDate("actualsigndate"));
		// On success the caller receives TRUE and the dialog closes.
		assertEquals(Boolean.TRUE, view.getReturnData());
		assertTrue(view.isClosed());
	}

	@Test
	void entryHiddenWithoutOtherRowsAndDatesFromParams() throws Exception {
		// With no id there are no rows, the entry is hidden and there is no sign date, yet the max
		// date is still set from enddate.
		open(null, null);
		assertEquals(Boolean.FALSE, view.getVisible("entryentity"));
		assertNull(view.getModel().getValue("actualsigndate"));
		assertEquals(HRDateTimeUtils.parseDate("2026-12-31"), date.getMaxDate());
		// An id with no stored bill also hides the entry.
		open(999L, null);
		assertEquals(Boolean.FALSE, view.getVisible("entryentity"));
		// Protocol '1' without issignother lists no rows, and neither does protocol '3' even with
		// issignother.
		for (String header : new String[] {"'protocoltype':'1'", "'protocoltype':'3','issignother':true"}) {
			bill(header);
			open(501L, null);
			assertEquals(Boolean.FALSE, view.getVisible("entryentity"), header);
			assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
		}
		// Protocol '2' is checked through issignprotocol instead, and lists both rows.
		bill("'protocoltype':'2','issignprotocol':true");
		open(501L, null);
		assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
	}

	@Test
	void confirmRefusals() {
		// Without a bill id, confirm only shows the failure error.
		open(null, "2026-03-02");
		confirm("/temp/a.pdf");
		assertEquals(Collections.singletonList(FAIL), view.getErrorNotifications());
		open(501L, "2026-03-02");
		// An upload still pending under this page's cache key makes confirm show a tip instead of
		// saving.
		view.getPageCache().put("UploadingAttp1", "[{'name':'b.pdf'}]");
		confirm("/temp/a.pdf");
		assertEquals(Collections.singletonList("文件上传中，请上传完成后重试。"), view.getTipNotifications());
		open(501L, "2026-03-02");
		// An unreadable staged file fails the whole confirm: no attachment record is made, the
		// bill gets no sign date and the dialog stays open.
		confirm("/temp/missing.pdf");
		assertEquals(Collections.singletonList(FAIL), view.getErrorNotifications());
		assertTrue(MemoryStore.records("bos_attachment").isEmpty());
		assertNull(stored().get("actualsigndate"));
		assertFalse(view.isClosed());
		plugin.afterDoOperation(new AfterDoOperationEventArgs(view, "save"));
		assertNull(view.getReturnData());
		// On the same dialog an empty panel then succeeds, pairing the rows and returning TRUE
		// without storing a file.
		confirm(null);
		assertArrayEquals(new Object[] {"att0", null, "att1"}, attachments(stored()));
		assertEquals(Boolean.TRUE, view.getReturnData());
	}
}
