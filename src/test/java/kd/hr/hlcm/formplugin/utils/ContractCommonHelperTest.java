/*
 * Checks what ContractCommonHelper reads from an apply-bill entry row: the group name of the
 * template's contract type, the file name to show and the template's attachment record. The
 * fixtures hold one contract type whose group has a name, plus two attachment records, one for
 * template 71 and one for history template 81. The helper chooses between these records by the
 * form's status. Rows are built in memory, so the helper reaches everything through the row's
 * references and the stored fixtures.
 */
package kd.hr.hlcm.formplugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.StandInView;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.Fixtures;

/** Job 20: details of a bill entry row's contract template, asked for by a form plug-in. */
class ContractCommonHelperTest {
	private final ContractCommonHelper helper = ContractCommonHelper.getInstance();
	private final StandInView view = new StandInView("hlcm_contractapplynew");

	@BeforeEach
	void setUp() {
		Fixtures.reset();
		Fixtures.put("hbss_contracttypes", "{'id':1031,'group':{'id':1030,'name':'其他附属协议'}}");
		Fixtures.put("bos_attachment", "{'fbilltype':'hlcm_contracttemplate','finterid':'71','ffileid':'/t/71.docx','fattachmentname':'模板.docx'}");
		Fixtures.put("bos_attachment", "{'fbilltype':'hlcm_contracttemplatehis','finterid':'81','ffileid':'/t/81.docx','fattachmentname':'历史.docx'}");
	}

	/** An entry row of a bill; the template is a reference of the bill's schema. */
	private static DynamicObject row(String json) {
		// Wrapping the JSON in an entryentity list and taking row 0 gives a row that belongs to a
		// bill of that type.
		return MemoryStore.toDynamicObject("hlcm_contractapplynew", Fixtures.json("{'entryentity':[" + json + "]}"))
				.getDynamicObjectCollection("entryentity").get(0);
	}

	@Test
	void groupNameFileNameAndAttachmentOfTheRowTemplate() {
		// Template 71's type 1031 resolves to the name of group 1030, and outside VIEW status the
		// file name and attachment come from template 71 rather than history template 81.
		DynamicObject row = row("{'contracttemplate':{'id':71,'contracttype':{'id':1031}},'texthis':{'id':81}}");
		assertEquals("其他附属协议", helper.getContractTypeCatName(row));
		assertEquals("模板.docx", helper.getFileName(row, view));
		assertEquals("/t/71.docx", helper.getAttachment(row, view).getString("ffileid"));
	}

	@Test
	void fileNameSourcesHistoryInViewAndMissingParts() {
		DynamicObject row = row("{'contracttemplate':{'id':71,'contracttype':{'id':1031}},'texthis':{'id':81},"
				+ "'presigndocurl':'http://h/ierp/attachment/download.do?path=%2Fhlcm%2F2026%2F%E5%90%88%E5%90%8C.pdf'}");
		assertEquals("合同.pdf", helper.getFileName(row, view));
		// A value that is not such a URL is returned as given.
		row.set("presigndocurl", "b.pdf");
		assertEquals("b.pdf", helper.getFileName(row, view));
		row.set("presigndocurl", null);
		// In VIEW status with no URL, the name comes from history template 81.
		view.getFormShowParameter().setStatus(OperationStatus.VIEW);
		assertEquals("历史.docx", helper.getFileName(row, view));
		row.set("texthis", null);
		// Without a history template, VIEW status finds no attachment instead of falling back to
		// template 71.
		assertNull(helper.getAttachment(row, view));
		view.getFormShowParameter().setStatus(OperationStatus.EDIT);
		// Type id 0 has no group name and template 72 has no attachment record, so both look-ups
		// give null.
		DynamicObject bare = row("{'contracttemplate':{'id':72,'contracttype':{'id':0}}}");
		assertNull(helper.getContractTypeCatName(bare));
		assertNull(helper.getFileName(bare, view));
		// A row with no template gives null for both look-ups, even though it has a history
		// template.
		DynamicObject none = row("{'texthis':{'id':81}}");
		assertNull(helper.getContractTypeCatName(none));
		assertNull(helper.getFileName(none, view));
	}
}
