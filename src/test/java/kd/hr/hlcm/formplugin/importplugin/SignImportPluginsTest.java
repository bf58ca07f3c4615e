/*
 * Drives the two sign-bill import plugins, ContractImportPlugin and EmpProtocolImportPlugin,
 * through their shared SignImportBasePlugin checks and asserts the exact cancel messages each row
 * produces. The run helper replays a form import: it binds a view for the bill entity, fires
 * initImportData once with every row, then beforeImportData once per row and collects that row's
 * cancel messages. The entries helper instead calls checkContractEntry directly on a single row's
 * map. Fixtures.reset before each test clears the shared in-memory store, so a saved employee file
 * or code rule is seen only by the test that saved it. Results are compared as whole List.toString
 * strings, so message order within a row matters.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static kd.hr.hlcm.Fixtures.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.StandInView;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.Fixtures;

class SignImportPluginsTest {

	/**
	 * Expected check messages shared by the entry tests: import template outdated, other-agreement
	 * flag must be set to yes, relieve-agreement flag must be set to yes, no auto code rule for
	 * other agreements so the contract number may not be empty, and a period outside [0.0, 9999.9]
	 * or with more than four integer or one decimal digit.
	 */
	private static final String OLD = "导入模版已更新，请重新下载新模版再进行导入。";
	private static final String OTHER = "如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；";
	private static final String RELIEVE = "如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；";
	private static final String NO_RULE = "系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。";
	private static final String PERIOD = "合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。";

	/**
	 * Binds a view of the given entity and hands back the same plugin, so one plugin can be
	 * rebound to another bill entity inline before calling doCheckErManFile.
	 */
	private static <P extends SignImportBasePlugin> P on(P plugin, String entity) {
		plugin.setView(new StandInView(entity));
		return plugin;
	}

	/**
	 * Runs checkContractEntry on one JSON row, with an empty set of seen numbers and false as the
	 * third argument, and returns the message string for that bill entity; an empty string means
	 * the entries passed.
	 */
	private static String entries(SignImportBasePlugin plugin, String entity, String row) {
		return plugin.checkContractEntry(json(row).getInnerMap(), new HashSet<>(), false, entity);
	}

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}

	/** The host's form import: the start event with all rows, then one event per row; the cancel messages per row. */
	private static List<List<String>> run(SignImportBasePlugin plugin, String entity, List<Map<String, Object>> rows) {
		plugin.setView(new StandInView(entity));
		plugin.initImportData(new InitImportDataEventArgs(plugin, rows));
		List<List<String>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			ImportDataEventArgs evt = new ImportDataEventArgs(plugin, row);
			// Rows are judged in list order after the start event has seen all of them, so the
			// fifth row, which repeats the second row's employee and position, is reported as
			// duplicate data.
			plugin.beforeImportData(evt);
			// A row must be cancelled exactly when it carries at least one cancel message; this
			// assertion fails if the two ever disagree.
			assertEquals(!evt.getCancelMessages().isEmpty(), evt.isCancel());
			out.add(evt.getCancelMessages());
		}
		return out;
	}

	private static List<Map<String, Object>> rows(String... rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String row : rows) {
			// Every row gets the organisation number D01 in front, so only the fields passed in
			// differ between rows.
			list.add(json("{'orgmodel':{'number':'D01'}," + row + "}").getInnerMap());
		}
		return list;
	}

	@Test
	void contractImportCancelsBadRowsAndPassesTheGoodOne() {
		// A code rule for the other-agreement file lets a blank entry contract number be filled
		// in, which the first row depends on.
		Fixtures.codeRule("hlcm_contractfileother");
		// Employee file for E002 on P02 with position type and labour-relation stage ids both
		// 1020; the plugin rejects this file, so the second and fifth rows get the file message.
		DynamicObject file = Fixtures.ermanfile(9002, "E002", 5002, "P02", 100, "1020");
		file.getDynamicObject("postype").set("id", 1020L);
		file.getDynamicObject("labrelstatusprd").set("id", 1020L);
		MemoryStore.save(file);
		List<Map<String, Object>> rows = rows(
				"'person':{'number':'E001'},'positionmodel':{'number':'P01'},'contractnumber':'HT1','period':'3',"
						+ "'issignother':true,'entryentity':[{'entryperiod':'1.5','entrycontractnumber':' ','contracttemplate':{'number':'T1'}}]",
				"'person':{'number':'E002'},'positionmodel':{'number':'P02'},'contractnumber':'HT2','issignother':false",
				"'person':{'number':'E003'},'positionmodel':{'number':'P03'},'contractnumber':'HT1','period':'12.55','issignother':null",
				"'person':{'number':'E009'},'cardtype':{'number':'1010'},'contractnumber':'HT3','period':'x','issignother':true",
				"'person':{'number':'E002'},'positionmodel':{'number':'P02'},'contractnumber':'HT4','issignother':false");
		// Expected final state of the valid first row: identical except that the blank entry
		// contract number is replaced by the number the code rule yields, which shows the plugin
		// writes back into the row map.
		String good = new JSONObject(rows.get(0)).toJSONString().replace("\" \"", "\"LDHT-20020231-00001\"");
		List<List<String>> result = run(new ContractImportPlugin(), "hlcm_contractapplynew", rows);
		String fileMsg = "该员工任职类型不等于主任职或外派任职；该员工用工关系阶段不等于用工进行中；"
				+ "该员工所选任职经历的用工关系类型分类为“实习类”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。";
		// Row three fails on contract number HT1 already used by row one, on the two-decimal
		// period 12.55, and on management permission. Row four fails on missing position codes, a
		// card type without card number, the non-numeric period and an employee not found. Row
		// five is a duplicate and fails the same file checks as row two.
		assertEquals("[[], [" + fileMsg + "], "
				+ "[同一合同模板下，存在相同合同编号“HT1”，请修改。, 合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。, "
				+ "当前员工不在您的管理权限范围内。], [岗位编码、标准岗位编码、职位编码必须填写一个。, "
				+ "请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。, "
				+ "合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。, "
				+ "请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。], [存在重复数据，请调整。, " + fileMsg + "]]", result.toString());
		assertEquals(good, new JSONObject(rows.get(0)).toJSONString());
	}

	@Test
	void empProtocolImportCancelsBadRowsAndPassesTheGoodOne() {
		// Fixed-term entry (period type 1) with period 2; the first row adds a unit and end date,
		// and the second row, via the replace, gets contract number XY-Q2 and neither field.
		String entry = "'entryentity':[{'entryperiodtype':{'number':'1'},'entryperiod':'2','entrycontractnumber':'XY-Q1'";
		List<Map<String, Object>> rows = rows(
				"'person':{'number':'E002'},'positionmodel':{'number':'P02'},'contractnumber':'XY1','period':'2','issignother':true,"
						+ entry + ",'entryperiodunit':'year','entryenddate':'2027-01-01'}]",
				"'person':{'number':'E001'},'positionmodel':{'number':'P01'},'contractnumber':'XY2','issignother':true,"
						+ entry.replace("Q1", "Q2") + "}]");
		String good = new JSONObject(rows.get(0)).toJSONString();
		List<List<String>> result = run(new EmpProtocolImportPlugin(), "hlcm_empprotocolnew", rows);
		// Only the second row fails: employee E001's file classifies as employment, outside the
		// protocol categories, and its fixed-term entry lacks a period unit; the first row's map
		// is left unchanged.
		assertEquals("[[], [该员工所选任职经历的用工关系类型分类为“雇佣类”，不在签订用工协议的用工关系类型分类范围内（实习类、劳务类、返聘类、外部类）。, "
				+ "期限单位，合同期限类型=固定期限，必填。]]", result.toString());
		assertEquals(good, new JSONObject(rows.get(0)).toJSONString());
	}

	@Test
	void doCheckErManFileOfBothPlugins() {
		ContractImportPlugin con = on(new ContractImportPlugin(), "hlcm_contractapplyend");
		// The result depends on the bound bill entity as well as the arguments. On the end bill, a
		// first argument of 1030 gives the short employment-class message, while 1010 with an
		// empty list names an empty category. On other agreements the same plugin passes.
		assertEquals("导入员工需为{雇佣类}", con.doCheckErManFile(1030L, Arrays.asList(1010L, 1020L), 1010L));
		assertEquals("该员工所选任职经历的用工关系类型分类为“”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。",
				con.doCheckErManFile(1010L, new ArrayList<>(), 1010L));
		assertEquals("", on(con, "hlcm_otheragreements").doCheckErManFile(1010L, Arrays.asList(1020L), 1010L));

		EmpProtocolImportPlugin emp = on(new EmpProtocolImportPlugin(), "hlcm_empprotocolrelieve");
		// On the relieve bill, the stage failure and a category error naming both categories for
		// 1010 and 1020 are joined by a semicolon. A null list on the new protocol bill yields an
		// empty category name rather than an exception, and the contract cancel bill passes.
		assertEquals("该员工用工关系阶段不等于用工进行中；导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“雇佣类，实习类”，不符合数据规范，请修改。",
				emp.doCheckErManFile(1020L, Arrays.asList(1010L, 1020L), 1020L));
		assertEquals("该员工所选任职经历的用工关系类型分类为“”，不在签订用工协议的用工关系类型分类范围内（实习类、劳务类、返聘类、外部类）。",
				on(emp, "hlcm_empprotocolnew").doCheckErManFile(1020L, null, 1010L));
		assertEquals("", on(emp, "hlcm_contractapplycancel").doCheckErManFile(1020L, Arrays.asList(1010L), 1010L));
	}

	@Test
	void checkContractEntryOfContractImport() {
		ContractImportPlugin con = new ContractImportPlugin();
		String e = "'entryentity':[{'entrycontractnumber':'N1'}";
		// Entries without the matching flag: the change bill reports an outdated template, renew
		// with issignother false asks for the other-agreement flag, cancel asks for the relieve
		// flag, and end accepts them. A new bill with the flag but no entries is accepted.
		assertEquals(OLD, entries(con, "hlcm_contractapplychange", "{" + e + "]}"));
		assertEquals(OTHER, entries(con, "hlcm_contractapplyrenew", "{'issignother':false," + e + "]}"));
		assertEquals(RELIEVE, entries(con, "hlcm_contractapplycancel", "{" + e + "]}"));
		assertEquals("", entries(con, "hlcm_contractapplyend", "{" + e + "]}"));
		assertEquals("", entries(con, "hlcm_contractapplynew", "{'issignother':true}"));
		// Two entries in one row sharing N1 are enough for the same-template duplicate-number
		// message.
		assertEquals("同一合同模板下，存在相同合同编号“N1”，请修改。",
				entries(con, "hlcm_contractapplynew", "{'issignother':true," + e + ",{'entrycontractnumber':'N1'}]}"));
		// An entry without a contract number fails here because Fixtures.reset left no code rule
		// for other agreements.
		assertEquals(NO_RULE, entries(con, "hlcm_contractapplycancel", "{'issignprotocol':true,'entryentity':[{}]}"));
	}

	@Test
	void checkPeroidOfContractImport() {
		ContractImportPlugin con = new ContractImportPlugin();
		// 9999.9 is the largest accepted period; 10000 has five integer digits, 12.55 two decimals
		// and abc is not numeric, so each of those three yields PERIOD.
		for (String period : new String[] {"9999.9", "10000", "12.55", "abc"}) {
			String row = "{'issignother':true,'entryentity':[{'entrycontractnumber':'N','entryperiod':'" + period + "'}]}";
			assertEquals(period.equals("9999.9") ? "" : PERIOD, entries(con, "hlcm_contractapplynew", row), period);
		}
	}

	@Test
	void checkContractEntryOfEmpProtocolImport() {
		EmpProtocolImportPlugin emp = new EmpProtocolImportPlugin();
		String e = "'entryentity':[{'entrycontractnumber':'N1','entryperiodtype':{'number':'1'}";
		// For the protocol plugin, issignprotocol on the new bill and issignother on the relieve
		// bill are the wrong flags and give the outdated-template message. The opposite flag set
		// to false asks for the other-agreement or relieve flag, and the change bill accepts the
		// entries.
		assertEquals(OLD, entries(emp, "hlcm_empprotocolnew", "{'issignprotocol':true," + e + "}]}"));
		assertEquals(OLD, entries(emp, "hlcm_empprotocolrelieve", "{'issignother':true," + e + "}]}"));
		assertEquals(OTHER, entries(emp, "hlcm_empprotocolnew", "{'issignother':false," + e + "}]}"));
		assertEquals(RELIEVE, entries(emp, "hlcm_empprotocolrelieve", "{'issignprotocol':false," + e + "}]}"));
		assertEquals(RELIEVE, entries(emp, "hlcm_contractapplycancel", "{'issignprotocol':false," + e + "}]}"));
		assertEquals("", entries(emp, "hlcm_contractapplychange", "{'issignother':false," + e + "}]}"));
		// a null flag lets the entries through to their checks
		assertEquals(NO_RULE, entries(emp, "hlcm_empprotocolnew", "{'issignother':null,'entryentity':[{}]}"));
		// 1.25 has two decimal digits and fails the period range.
		assertEquals(PERIOD, entries(emp, "hlcm_empprotocolnew", "{'issignother':true,'entryentity':[{'entryperiod':'1.25'}]}"));
		// fixed is a fixed-term entry with a unit, so the must-fill checks run in turn: first the
		// period is demanded, then, once a period is given, the end date.
		String fixed = "{'issignprotocol':true," + e + ",'entryperiodunit':'year'";
		assertEquals("合同期限，合同期限类型=固定期限，必填。", entries(emp, "hlcm_empprotocolrelieve", fixed + "}]}"));
		assertEquals("合同结束日期，合同期限类型=固定期限，必填。",
				entries(emp, "hlcm_empprotocolrelieve", fixed + ",'entryperiod':'2'}]}"));
		// an entry without a period type does not end the check of the later ones
		assertEquals("期限单位，合同期限类型=固定期限，必填。", entries(emp, "hlcm_empprotocolnew",
				"{'issignother':true,'entryentity':[{'entrycontractnumber':'N7'},{'entrycontractnumber':'N8','entryperiodtype':{'number':'1'}}]}"));
		// the contract cancel bill has no fixed-term must-fills
		assertEquals("", entries(emp, "hlcm_contractapplycancel", fixed + "}]}"));
	}
}
