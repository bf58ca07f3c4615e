/*
 * Exercises ContractApplyMobHelper, the singleton behind the mobile contract forms, in three
 * areas: the person-card parameters assembled from HR services, which template controls are shown
 * and enabled for the entry rows, and the preview and download data of the contract document. Each
 * test starts from Fixtures.reset with file storage rooted in a fresh temporary directory and a
 * fixed base URL, so stored files and generated URLs are predictable. The base URL property is
 * cleared after each test. Service answers are registered on HRMServiceHelper by cloud, service
 * and method name, and return data only for the ids these tests use.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.entity.datamodel.StandInModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.StandInView;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.Fixtures;

class ContractApplyMobHelperTest {
	static final ContractApplyMobHelper HELPER = ContractApplyMobHelper.getInstance();
	/**
	 * Entry contract types in groups 1010 and 1020; the tests show the helper counts both as
	 * contract rows, while a row of group 1030 or without a type is skipped.
	 */
	static final String CON = "'entrycontracttype':{'id':1,'name':'劳动合同','group':{'id':1010}}";
	static final String EMP = "'entrycontracttype':{'id':2,'group':{'id':1020}}";
	static final String PDF = "/hlcm/2026/contract.pdf";
	/**
	 * Ticket query parameter the file service appends to each preview URL in these tests.
	 */
	static final String TICKET = "&kd_cs_ticket=4943e43bc034c8bf90e1c2895796b954d3c34dc90afe838448dee6678fa765f8";

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		Fixtures.reset();
		// Files stored through the attachment file service land in the temporary directory; this
		// property is set again by each test rather than cleared.
		System.setProperty("hlcm.file.root", dir.toString());
		System.setProperty("hlcm.base.url", "http://hr");
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("hlcm.base.url");
	}

	/**
	 * Builds a view whose model holds a data object of the entity, converted from the JSON text.
	 */
	static StandInView view(String entity, String data) {
		return new StandInView(entity, new StandInModel(MemoryStore.toDynamicObject(entity, Fixtures.json(data))));
	}

	/**
	 * Bill with id 41 and number HT-1 whose entry rows are the given JSON fragments.
	 */
	static StandInView rows(String entity, String rows) {
		return view(entity, "{'id':41,'number':'HT-1','entryentity':[" + rows + "]}");
	}

	static void store(String path, String text) {
		FileServiceFactory.getAttachmentFileService().store(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs setPersonCustomParams for a new-contract bill and returns the custom params the helper
	 * put on a fresh mobile show parameter.
	 */
	static Map<String, Object> card(String bill) {
		MobileFormShowParameter card = new MobileFormShowParameter();
		HELPER.setPersonCustomParams(card, view("hlcm_contractapplynew", bill).getModel());
		return card.getCustomParams();
	}

	/**
	 * Each service answers only for ids in the test bills: card fields and the direct superior for
	 * file 9001, the position for 9002, and the job-relation attachment for employee 6001. Any
	 * other id gets null or an empty map.
	 */
	static void services() {
		HRMServiceHelper.register("hspm", "IHSPMService", "getCardFields", a -> Collections.singletonList(9001L).equals(a[0])
				? Fixtures.rows("[{'name':'张三','number':'E001','headsculpture':'/hr/zs.png','nationality':'中国','gender':'男',"
				+ "'gender_id':1,'laborrelstatus':'在职','laborreltype':'雇佣类','superiorinfo':[{'name':'李总'}],"
				+ "'apositiontype':'主岗','position':'工程师','stdposition':'标准岗','job':'开发'}]") : null);
		HRMServiceHelper.register("hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId", a -> Collections.singletonList(9001L).equals(a[0])
				? Collections.singletonMap(9001L, Fixtures.rows("[{'superior.name':'李总','superior.headsculpture':'http://img/l.png'}]")) : Collections.emptyMap());
		HRMServiceHelper.register("hbpm", "IPositionService", "queryPosition", a -> Collections.singletonList(9002L).equals(a[0])
				? Fixtures.json("{'data':[{'isleader':true,'positiontype.ismanagetype':false}]}") : null);
		HRMServiceHelper.register("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", a -> a[0].equals(6001L)
				&& "hrpi_empjobrel".equals(a[1]) ? Fixtures.rows("[{'jobgrade':'P5','joblevel':'L2'}]") : null);
	}

	@Test
	void personCardParamsComeFromTheServicesForTheBillsEmployee() {
		services();
		// The card merges bill fields (company, department, base location, position type name)
		// with service data. The avatar path becomes a download URL under the base URL with the
		// path percent-encoded, and the gender id becomes a string.
		assertEquals(Fixtures.json("{'name':'张三','employeeno':'E001','avatar':'http://hr/attachment/download.do?path=%2Fhr%2Fzs.png',"
				+ "'company':'总公司','department':'研发部','baselocation':'北京','nation':'中国','supervisor':'李总',"
				+ "'avatar_supervisor':'http://img/l.png','gender':'男','genderid':'1','laborrelstatus':'在职','laborreltype':'雇佣类',"
				+ "'postype':'主任职','isleader':true,'ismanagetype':false,'apositiontype':'主岗','position':'工程师',"
				+ "'stdposition':'标准岗','job':'开发','superior':[{'name':'李总'}],'jobgrade':'P5','joblevel':'L2'}"),
				card("{'id':31,'ermanfile':{'id':9001},'employee':{'id':6001},'curcompany':{'id':210,'name':'总公司'},"
						+ "'curdept':{'id':200,'name':'研发部'},'baselocation':{'id':700,'name':'北京'},"
						+ "'postype':{'id':1010,'name':'主任职'},'curpostion':{'id':9002}}"));
	}

	@Test
	void personCardKeysMissingOrNullWhenTheServicesHaveNoAnswer() {
		// With no services registered, nothing is added. Without ermanfile, only job grade and
		// level from the attachment service appear. With an empty superior map, the supervisor
		// keys are still put with null, while isleader and jobgrade are absent because the bill
		// has no position and employee 6002 has no attachment.
		assertEquals(Collections.emptyMap(), card("{'id':32,'ermanfile':{'id':9001},'employee':{'id':6001}}"));
		services();
		assertEquals(Fixtures.json("{'jobgrade':'P5','joblevel':'L2'}"), card("{'id':32,'employee':{'id':6001}}"));
		HRMServiceHelper.register("hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId", a -> Collections.emptyMap());
		Map<String, Object> params = card("{'id':33,'ermanfile':{'id':9001},'employee':{'id':6002}}");
		assertTrue(params.containsKey("supervisor") && params.get("supervisor") == null && params.get("avatar_supervisor") == null);
		assertFalse(params.containsKey("isleader") || params.containsKey("jobgrade"));
		assertEquals("张三", params.get("name"));
	}

	/**
	 * Joins the visibility or enablement of five template controls; null means the helper never
	 * set that state.
	 */
	static String states(StandInView v) {
		return v.getVisible("vectorap") + "," + v.getEnable("contractemplateflex") + "," + v.getVisible("vectorap1") + ","
				+ v.getEnable("entrytemplateflex") + "," + v.getEnable("entryattachmentflex");
	}

	/**
	 * Selects the row in the parent's entry, opens the detail card over that parent, and lets
	 * isDetailTemplateView set the card's controls from the selected row.
	 */
	static String detail(StandInView parent, int row) {
		((StandInModel) parent.getModel()).setEntryCurrentRowIndex("entryentity", row);
		StandInView card = new StandInView("hlcm_protocolinfodetail_m");
		card.setParentView(parent);
		HELPER.isDetailTemplateView(card);
		return states(card);
	}

	@Test
	void templateControlsFollowTheRowsTemplateAndFile() {
		// Row 1 is a labour contract with template 70 and a file, so the form shows and enables
		// its template controls. The detail card for row 1 shows and enables the entry-side
		// controls, and for row 0, which has no template, hides and disables them.
		StandInView view = rows("hlcm_contractapplynew", "{" + EMP + "},{" + CON + ",'contracttemplate':{'id':70},'attachmentfield1':'a.pdf'}");
		HELPER.isTemplateView(view);
		assertEquals("true,true,null,null,null", states(view));
		assertEquals("true,null,true,true,true", detail(view, 1));
		assertEquals("false,null,false,false,false", detail(view, 0));
	}

	@Test
	void theLastContractRowDecidesAndOtherFormsAreLeftAlone() {
		String withFile = "{" + CON + ",'contracttemplate':{'id':70},'attachmentfield1':'a.pdf'}";
		// Only the last contract row counts. A trailing group 1020 row without a template, or with
		// a template but an empty file, turns the controls off. Rows of group 1030 or without a
		// type are passed over, so the earlier row with a file decides.
		String[][] cases = {{withFile + ",{" + EMP + "}", "false,false"},
				{withFile + ",{" + EMP + ",'contracttemplate':{'id':71},'attachmentfield1':''}", "false,false"},
				{withFile + ",{'entrycontracttype':{'id':3,'group':{'id':1030}}},{}", "true,true"}};
		for (String[] c : cases) {
			StandInView view = rows("hlcm_contractapplyrenew", c[0]);
			HELPER.isTemplateView(view);
			assertEquals(c[1] + ",null,null,null", states(view), c[0]);
		}
		// On the contract end bill, isTemplateView sets none of these controls.
		StandInView end = rows("hlcm_contractapplyend", withFile);
		HELPER.isTemplateView(end);
		assertEquals("null,null,null,null,null", states(end));
	}

	@Test
	void presignedDocumentGivesPreviewAndDownloadData() {
		// For a stored presigned PDF, the file path is taken from the query of presigndocurl,
		// which yields the name, the extension and an MD5 of the stored bytes. previewUrl equals
		// what getContractAttachmentUrl returns for false, and downloadUrl what it returns for
		// true.
		store(PDF, "PDF-1");
		StandInView view = rows("hlcm_contractapplynew", "{" + CON + ",'contracttemplate':{'id':70},"
				+ "'presigndocurl':'http://hr/attachment/download.do?path=%2Fhlcm%2F2026%2Fcontract.pdf'}");
		String preview = "http://hr/attachment/preview.do?path=%2Fhlcm%2F2026%2Fcontract.pdf" + TICKET;
		String download = "aHR0cDovL2hyL2F0dGFjaG1lbnQvZG93bmxvYWQuZG8_cGF0aD0lMkZobGNtJTJGMjAyNiUyRmNvbnRyYWN0LnBkZg";
		assertEquals(Fixtures.json("{'md5':'f168ad673f38271850c31cd179b7334f','supportOnlinePreview':true,'fileName':'contract.pdf',"
				+ "'fileId':'" + PDF + "','fileExt':'pdf','previewUrl':'" + preview + "','previewType':'0','downloadUrl':'" + download
				+ "'}"), HELPER.getAttachmentUrl(view));
		assertEquals(preview, HELPER.getContractAttachmentUrl(false, view));
		assertEquals(download, HELPER.getContractAttachmentUrl(true, view));
	}

	/**
	 * Reads back, through the fileId in the helper's result, the text file the helper generated,
	 * after checking that its extension is txt.
	 */
	static String generated(Map<String, Object> result) throws IOException {
		assertEquals("txt", result.get("fileExt"));
		return new String(Files.readAllBytes(FileServiceFactory.resolve((String) result.get("fileId"))), StandardCharsets.UTF_8);
	}

	@Test
	void missingDocumentIsGeneratedFromTheTemplateOrTakenFromItsHistory() throws IOException {
		// Template text with placeholders for bill fields, an entry field path and an entry field
		// the row lacks; the attachment record ties this file to template 70.
		store("/tpl/t.txt", "合同${contractnumber}:${number}/${entry.entrycontracttype.name}${entry.none}");
		Fixtures.put("bos_attachment", "{'fbilltype':'hlcm_contracttemplate','finterid':'70','ffileid':'/tpl/t.txt'}");
		String row = "{" + CON + ",'contracttemplate':{'id':70}}";
		Fixtures.put("hlcm_contractapplynew", "{'id':41,'number':'XQ-1','contractnumber':'HT-1','entryentity':[" + row + "]}");
		// The stored new-contract bill supplies number XQ-1 and contract number HT-1, and the
		// unknown entry field renders as empty text.
		assertEquals("合同HT-1:XQ-1/劳动合同", generated(HELPER.getAttachmentUrl(rows("hlcm_contractapplynew", row))));
		StandInView contract = view("hlcm_contract", "{'id':51,'number':'HT-1','entryentity':[" + row + "]}");
		// A contract view with number HT-1 produces the same text, including the sign bill's XQ-1,
		// and its preview points into the signcontract folder.
		assertEquals("合同HT-1:XQ-1/劳动合同", generated(HELPER.getAttachmentUrl(contract)));
		assertTrue(HELPER.getContractAttachmentUrl(false, contract).startsWith("http://hr/attachment/preview.do?path=%2Fhlcm%2Fsigncontract%2F"));

		// an old contract without sign bill: the first file of its template history, here an image
		store("/his/old.v1.png", "PNG");
		Fixtures.put("bos_attachment", "{'fbilltype':'hlcm_contracttemplatehis','finterid':'80','ffileid':'/his/old.v1.png'}");
		Fixtures.put("hlcm_contracttemplatehis", "{'id':80}");
		// The old contract's entry refers to template history 80, whose attachment is an image.
		// The result then carries png and a list holding the ticketed preview URL.
		Fixtures.put("hlcm_contractfileemp", "{'id':52,'number':'HT-OLD','entryentity':[{'texthis':{'id':80}}]}");
		Map<String, Object> old = HELPER.getAttachmentUrl(view("hlcm_contractfileemp", "{'id':52,'number':'HT-OLD','entryentity':["
				+ "{" + EMP + ",'contracttemplate':{'id':70}}]}"));
		assertEquals("png", old.get("fileExt"));
		assertArrayEquals(new Object[]{"http://hr/attachment/preview.do?path=%2Fhis%2Fold.v1.png" + TICKET}, (Object[]) old.get("urlList"));

		// no template, a template without file, no contract row
		assertNull(HELPER.getAttachmentUrl(rows("hlcm_contractapplynew", "{" + CON + ",'presigndocurl':'" + PDF + "'}")));
		// Template 71 has no attachment record, so bill 42 gets null and an empty download URL. A
		// bill whose only row is group 1030 gets an empty map and an empty URL.
		Fixtures.put("hlcm_contractapplynew", "{'id':42,'entryentity':[{" + CON + ",'contracttemplate':{'id':71}}]}");
		StandInView noFile = view("hlcm_contractapplynew", "{'id':42,'entryentity':[{" + CON + ",'contracttemplate':{'id':71}}]}");
		assertNull(HELPER.getAttachmentUrl(noFile));
		assertEquals("", HELPER.getContractAttachmentUrl(true, noFile));
		StandInView other = rows("hlcm_contractapplynew", "{'entrycontracttype':{'id':3,'group':{'id':1030}}}");
		assertEquals(Collections.emptyMap(), HELPER.getAttachmentUrl(other));
		assertEquals("", HELPER.getContractAttachmentUrl(false, other));
	}
}
