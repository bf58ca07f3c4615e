/*
 * Runs the contract apply import plug-ins through ImportRunner and checks the messages per row in
 * a shared ImportLog and the saved bills. It also calls the rules they rely on directly:
 * setOldContract choosing the prior contract, checkErManFile, and the entry checks
 * checkContractEntry and checkContractEntryPlus. Contracts are stored through con with fixed
 * defaults, and one field is changed per record to show which fields the choice looks at. The
 * number sets passed to the entry checks are shared across calls and gain each number accepted.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.Fixtures;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.formplugin.hrimptplugin.HRSignImportCommonUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.core.ImportRunner;

/** Jobs 1-5 (HR imports of the contract apply bills) and the contract rules they rest on. */
class HRContractImportTest {
	private static final String NO_EMP = "请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。";
	private final ImportLog log = new ImportLog();

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}


	/**
	 * The plug-in is named by its simple class name and loaded from the contract package.
	 */
	private List<DynamicObject> run(String plugin, String entity, String rows) throws Exception {
		return ImportRunner.run("kd.hr.hlcm.formplugin.hrimptplugin.contract." + plugin, entity, Fixtures.rows(rows), log);
	}

	/** A current labour contract of person 5001 on the primary post type; extra overrides fields. */
	private static void con(long id, String status, String date, String extra) {
		Fixtures.put("hlcm_contract", "{'id':" + id + ",'protocoltype':'1','person':{'id':5001},'postype':{'id':1010},'contractstatus':'"
				+ status + "','iscurrentversion':true,'datastatus':'1','signstatus':'1','startdate':'" + date + "'" + extra + "}");
	}

	/** 701 in effect (renewed once) and 702 pending renewal (renewed four times). */
	private List<DynamicObject> runWithContracts(String plugin, String entity, String row) throws Exception {
		con(701, "2", "2025-01-01", ",'renewcount':1");
		con(702, "3", "2024-01-01", ",'renewcount':4");
		List<DynamicObject> saved = run(plugin, entity, "[{" + Fixtures.emp(1) + row + "}]");
		assertEquals(emptyList(), log.getRowLogs(1));
		assertEquals(9001L, saved.get(0).getLong("ermanfile.id"));
		return saved;
	}

	@Test
	void newContract() throws Exception {
		// Template T1 is stored so that the entry's template number resolves.
		Fixtures.put("hlcm_contracttemplate", "{'id':800,'number':'T1'}");
		// Row 1 is E001 and valid; row 2 is an unknown E009; row 3 is E003 in org 101 without
		// permission; row 4 is E002 with a duplicate HT1, entries without issignother and class
		// 1020.
		List<DynamicObject> saved = run("HRContractApplyNewPlugin", "hlcm_contractapplynew", "[{" + Fixtures.emp(1)
				+ ",'businesstype':'1','contractnumber':'HT1','period':3,'issignother':true,"
				+ "'entryentity':[{'contracttemplate':{'number':'T1'},'entrycontractnumber':'QT1'}]},"
				+ "{" + Fixtures.emp(9) + ",'contractnumber':'HT2'},{" + Fixtures.emp(3) + ",'contractnumber':'HT3'},"
				+ "{" + Fixtures.emp(2) + ",'contractnumber':'HT1','entryentity':[{'entrycontractnumber':'QT2'}]}]");
		assertEquals(emptyList(), log.getRowLogs(1));
		assertEquals(asList(NO_EMP), log.getRowLogs(2));
		assertEquals(asList("当前员工不在您的管理权限范围内。"), log.getRowLogs(3));
		assertEquals(asList("同一合同模板下，存在相同合同编号“HT1”，请修改。", "如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；",
				"该员工所选任职经历的用工关系类型分类为“实习类”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。"), log.getRowLogs(4));
		assertEquals(1, saved.size());
		DynamicObject bill = saved.get(0);
		assertEquals(9001L, bill.getLong("ermanfile.id"));
		assertEquals(5001L, bill.getLong("person.id"));
		// E001's file is 9001, so the position id from Fixtures is 9001 + 1 = 9002.
		assertEquals(9002L, bill.getLong("curpostion.id"));
		// The department comes from the file's adminorg (200) and the employing org from its org
		// (100).
		assertEquals(200L, bill.getLong("curdept.id"));
		assertEquals(100L, bill.getLong("ermanorg.id"));
		assertEquals("3个月", bill.getString("probationperiodunit"));
		assertEquals("管理员", bill.getDynamicObjectCollection("entryentity").get(0).getString("opperson.name"));
		assertNull(bill.get("periodunit"));
	}

	@Test
	void renewTakesNewestCurrentContractAndCountsOn() throws Exception {
		DynamicObject bill = runWithContracts("HRContractApplyReNewPlugin", "hlcm_contractapplyrenew", ",'contractnumber':'HT1'").get(0);
		// 702 is taken over 701 although it started earlier, so status '3' ranks ahead of start
		// date; renewcount 4 + 1 gives 5.
		assertEquals(702L, bill.getLong("oldcontract.id"));
		assertEquals(5, bill.getInt("renewcount"));
	}

	@Test
	void changeTakesNewestCurrentContract() throws Exception {
		DynamicObject bill = runWithContracts("HRContractApplyChangePlugin", "hlcm_contractapplychange", ",'contractnumber':'HT1'").get(0);
		assertEquals(702L, bill.getLong("oldcontract.id"));
	}

	@Test
	void endTakesInEffectContract() throws Exception {
		// End takes 701, the contract in status '2', not the status '3' one.
		assertEquals(701L, runWithContracts("HRContractApplyEndPlugin", "hlcm_contractapplyend", "").get(0).getLong("oldcontract.id"));
	}

	@Test
	void cancelTakesInEffectContractPhoneAndWholeAgreements() throws Exception {
		// Agreement 900 is referred to by id in the row and comes back on the bill with its full
		// name.
		Fixtures.put("hlcm_contractfileother", "{'id':900,'number':'QT9','name':'保密协议'}");
		DynamicObject bill = runWithContracts("HRContractApplyCancelPlugin", "hlcm_contractapplycancel",
				",'businesstype':'5','otherprotocol':[{'fbasedataid':{'id':900}}]").get(0);
		assertEquals(701L, bill.getLong("oldcontract.id"));
		// The old phone is copied from the employment file.
		assertEquals("13800000000", bill.getString("oldempphone"));
		assertEquals("保密协议", bill.getDynamicObjectCollection("otherprotocol").get(0).getString("fbasedataid.name"));
	}

	@Test
	void newestContractChoice() {
		PersonInfo info = new PersonInfo(MemoryStore.get("hspm_ermanfile", 9001L), true);
		DynamicObject change = MemoryStore.toDynamicObject("hlcm_contractapplychange", Fixtures.json("{}"));
		DynamicObject end = MemoryStore.toDynamicObject("hlcm_contractapplyend", Fixtures.json("{}"));
		// With no contract stored, oldcontract stays null.
		HRSignImportCommonUtils.setOldContract(change, info);
		assertNull(change.get("oldcontract"));
		// 710 in status '1' is never taken; among the status '2' records 712 and 713 share the
		// latest start date and 713 is chosen.
		con(710, "1", "2026-01-01", "");
		con(711, "2", "2020-01-01", "");
		con(712, "2", "2021-01-01", "");
		con(713, "2", "2021-01-01", "");
		// each of these would win (status 3) but is not a current labour contract of the person on the post type
		con(720, "3", "2026-01-01", ",'signstatus':'7'");
		con(721, "3", "2026-01-01", ",'iscurrentversion':false");
		con(722, "3", "2026-01-01", ",'datastatus':'0'");
		con(723, "3", "2026-01-01", ",'protocoltype':'2'");
		con(724, "3", "2026-01-01", ",'postype':{'id':1030}");
		con(725, "3", "2026-01-01", ",'person':{'id':5002}");
		HRSignImportCommonUtils.setOldContract(change, info);
		assertEquals(713L, change.getLong("oldcontract.id"));
		// end/cancel: in effect only, sign status and data status not looked at
		con(730, "2", "2022-01-01", ",'signstatus':'7','datastatus':'0'");
		HRSignImportCommonUtils.setOldContract(end, info);
		assertEquals(730L, end.getLong("oldcontract.id"));
	}

	@Test
	void checkErManFileRules() {
		// The allowed class set holds only 1010.
		Set<Long> con = new HashSet<>(asList(1010L));
		assertEquals(emptyList(), erManFile("hlcm_contractapplynew", new ErManQueryResult(1L, 1030L, asList(1010L), 1010L), con));
		// For renew, 1020 as the second value, a null stage and a class list that also holds 1020
		// give three messages in this order.
		assertEquals(asList("该员工任职类型不等于主任职或外派任职；", "该员工用工关系阶段不等于用工进行中；", "导入员工需为{雇佣类}"),
				erManFile("hlcm_contractapplyrenew", new ErManQueryResult(1L, 1020L, asList(1010L, 1020L), null), con));
		// An empty class list gives the message with an empty quoted class.
		assertEquals(asList("该员工所选任职经历的用工关系类型分类为“”，不在签订劳动合同的用工关系类型分类范围内（雇佣类）。"),
				erManFile("hlcm_contractapplycancel", new ErManQueryResult(1L, 1010L, emptyList(), 1010L), con));
		// agreement bills: no class check
		assertEquals(emptyList(), erManFile("hlcm_empprotocolrelieve", new ErManQueryResult(1L, 1010L, asList(1020L), 1010L), con));
	}

	private static List<String> erManFile(String entity, ErManQueryResult result, Set<Long> con) {
		ImportLog l = new ImportLog();
		HRContractImportUtils.checkErManFile(result, Fixtures.row(entity, "{}"), con, l);
		return l.getRowLogs(1);
	}

	@Test
	void checkContractEntryRules() {
		// Q1 is recorded beforehand; accepted numbers are added as the calls go on.
		Set<String> numbers = new HashSet<>(asList("Q1"));
		String signOther = "如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；";
		// For an end bill, entries are not checked at all.
		assertEquals("", entry("{'entryentity':[{}]}", numbers, false, "hlcm_contractapplyend"));
		// issignother true without entries is accepted.
		assertEquals("", entry("{'issignother':true}", numbers, false, "hlcm_contractapplynew"));
		// 2.55 has two decimal places; Q5 is not added to the set.
		assertEquals("合同期限范围值不符合规范。可输入范围为[0.0，9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
				entry("{'issignother':true,'entryentity':[{'entryperiod':2.55,'entrycontractnumber':'Q5'}]}", numbers, false, "hlcm_contractapplynew"));
		// 9999.9 passes the period check, so the missing number without a numbering rule is what
		// gets reported.
		assertEquals("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。",
				entry("{'issignother':true,'entryentity':[{'entryperiod':9999.9}]}", numbers, false, "hlcm_contractapplyrenew"));
		assertEquals("同一合同模板下，存在相同合同编号“Q1”，请修改。",
				entry("{'issignother':true,'entryentity':[{'entrycontractnumber':'Q1'}]}", numbers, false, "hlcm_contractapplychange"));
		assertEquals(signOther, entry("{'issignother':false,'entryentity':[{}]}", numbers, false, "hlcm_contractapplynew"));
		// A cancel bill reads issignprotocol, so issignother alone does not allow entries.
		assertEquals("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；",
				entry("{'issignother':true,'entryentity':[{}]}", numbers, false, "hlcm_contractapplycancel"));
		assertEquals("", entry("{'issignprotocol':true,'entryentity':[{'entrycontractnumber':'Q9'}]}", numbers, false, "hlcm_contractapplycancel"));
		// Q9 from the accepted cancel row was added, while Q5 from the rejected row was not.
		assertEquals(new HashSet<>(asList("Q1", "Q9")), numbers);
		JSONObject coded = Fixtures.json("{'issignother':true,'entryentity':[{}]}");
		// With a numbering rule, an entry without a number gets a generated one written into the
		// row.
		assertEquals("", HRContractImportUtils.checkContractEntry(coded.getInnerMap(), numbers, true, "hlcm_contractapplynew"));
		assertEquals("LDHT-20020231-00001", coded.getJSONArray("entryentity").getJSONObject(0).getString("entrycontractnumber"));
	}

	private static String entry(String row, Set<String> numbers, boolean codeRule, String entity) {
		return HRContractImportUtils.checkContractEntry(Fixtures.json(row).getInnerMap(), numbers, codeRule, entity);
	}

	@Test
	void checkContractEntryPlusRules() {
		// Starts empty, so Q0 and then Q1 are recorded by the calls below.
		Set<String> numbers = new HashSet<>();
		// relieve reads issignprotocol
		assertEquals("", HRContractImportUtils.checkContractEntryPlus(
				Fixtures.json("{'issignprotocol':true,'entryentity':[{'entrycontractnumber':'Q0'}]}").getInnerMap(), numbers, false, "hlcm_empprotocolrelieve"));
		// no period check on agreement entries
		assertEquals("", HRContractImportUtils.checkContractEntryPlus(Fixtures.json(
				"{'issignother':true,'entryentity':[{'entryperiod':2.55,'entrycontractnumber':'Q1'}]}").getInnerMap(), numbers, false, "hlcm_empprotocolnew"));
		// Q1 was recorded by the previous call, whose period 2.55 was not checked, so it is now a
		// duplicate.
		assertEquals("同一合同模板下，存在相同合同编号“Q1”，请修改。", HRContractImportUtils.checkContractEntryPlus(Fixtures.json(
				"{'issignother':true,'entryentity':[{'entrycontractnumber':'Q1'}]}").getInnerMap(), numbers, false, "hlcm_empprotocolnew"));
		assertEquals("系统未设置“其他附属协议”的自动编码规则，“合同编号”不能为空。", HRContractImportUtils.checkContractEntryPlus(Fixtures.json(
				"{'issignother':true,'entryentity':[{}]}").getInnerMap(), numbers, false, "hlcm_empprotocolnew"));
		// An other-agreement row without issignother is accepted even with an entry.
		assertEquals("", HRContractImportUtils.checkContractEntryPlus(Fixtures.json(
				"{'entryentity':[{}]}").getInnerMap(), numbers, false, "hlcm_otheragreements"));
	}
}
