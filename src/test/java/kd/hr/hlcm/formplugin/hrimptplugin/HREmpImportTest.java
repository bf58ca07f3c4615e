/*
 * Runs the agreement import plug-ins through ImportRunner over JSON rows built with Fixtures, then
 * reads the messages of each row from one ImportLog and checks the bills that were saved. Rows are
 * numbered from 1 in the order given, and only rows without messages are saved. The rule helpers
 * HREmpImportUtils.checkErManFile and HRSignImportCommonUtils.otherCheck are also called directly
 * on a single row 1 with a fresh log, so the exact message lists and their order can be compared.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.Fixtures;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.core.ImportRunner;

/** Jobs 6-8 (HR imports of the agreement bills), the agreement file rules and the common row checks. */
class HREmpImportTest {
	/**
	 * Messages that several assertions expect word for word.
	 */
	private static final String SIGN_OTHER = "如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；";
	private static final String CARD = "请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。";
	private static final String PERIOD = "合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。";
	/**
	 * Filled by run; a new one comes with each test instance, while the direct rule checks use
	 * their own logs.
	 */
	private final ImportLog log = new ImportLog();

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}


	/**
	 * The plug-in is named by its simple class name and loaded from this package by ImportRunner.
	 */
	private List<DynamicObject> run(String plugin, String entity, String rows) throws Exception {
		return ImportRunner.run("kd.hr.hlcm.formplugin.hrimptplugin." + plugin, entity, Fixtures.rows(rows), log);
	}

	/** Employee agreement of E002 (person 5002) on the primary post type. */
	private static void yg(long id, String number, String status) {
		// An agreement of E002, whose file in Fixtures has class 1020; status '2' is used for a
		// related contract that is accepted and '1' for one reported as no longer in effect.
		Fixtures.put("hlcm_contract", "{'id':" + id + ",'number':'" + number + "','empnumber':'E002','protocoltype':'2','person':{'id':5002},"
				+ "'postype':{'id':1010},'contractstatus':'" + status + "','iscurrentversion':true,'actualsigncompanyhis':{'id':55},"
				+ "'name':'李四(合同)','cardnumber':'C123'}");
	}

	@Test
	void newAgreement() throws Exception {
		// Row 1 (E002, class 1020, issignother true) is saved; row 2 (E001, class 1010) has
		// entries without issignother and is the wrong class, giving two messages in that order.
		List<DynamicObject> saved = run("HREmpProtocolNewPlugin", "hlcm_empprotocolnew", "[{" + Fixtures.emp(2)
				+ ",'contractnumber':'A1','issignother':true,'entryentity':[{'entrycontractnumber':'Q1'}]},"
				+ "{" + Fixtures.emp(1) + ",'contractnumber':'A2','entryentity':[{'entrycontractnumber':'Q2'}]}]");
		assertEquals(emptyList(), log.getRowLogs(1));
		assertEquals(asList(SIGN_OTHER, "该员工所选任职经历的用工关系类型分类为“雇佣类”，不在签订用工协议的用工关系类型分类范围内（实习类、劳务类、返聘类、外部类）。"),
				log.getRowLogs(2));
		assertEquals(1, saved.size());
		DynamicObject bill = saved.get(0);
		assertEquals(9002L, bill.getLong("ermanfile.id"));
		assertEquals(5002L, bill.getLong("person.id"));
		// E002's file is 9002 and Fixtures gives its position the id file id + 1, so 9003.
		assertEquals(9003L, bill.getLong("curpostion.id"));
		// Probation 3 with unit '3' in the file becomes the text 3个月.
		assertEquals("3个月", bill.getString("probationperiodunit"));
		// The entry operator is the current user 1, whose name comes from bos_user.
		assertEquals("管理员", bill.getDynamicObjectCollection("entryentity").get(0).getString("opperson.name"));
	}

	@Test
	void relieveTakesPartiesFromAgreement() throws Exception {
		yg(700, "YG1", "2");
		// The relieve row names no contract; the bill takes agreement 700 of E002 together with
		// its signing company, name and card number.
		DynamicObject bill = run("HREmpProtocolRelievePlugin", "hlcm_empprotocolrelieve", "[{" + Fixtures.emp(2) + "}]").get(0);
		assertEquals(700L, bill.getLong("oldcontract.id"));
		assertEquals(55L, bill.getLong("actualsigncompanyhisdata.id"));
		assertEquals("李四(合同)", bill.getString("empname"));
		assertEquals("C123", bill.getString("cardnumber"));
	}

	@Test
	void otherAgreementResolvesRelatedContract() throws Exception {
		yg(700, "YG1", "2");
		yg(701, "YG0", "1");
		// Row 1 is valid; row 2 is E001 on E002's agreement; row 3 points at YG0 in status '1';
		// row 4 is valid with periodunit '2'; row 5 points at a number that does not exist. Only
		// rows 1 and 4 are saved.
		List<DynamicObject> saved = run("HREmpOtherProtocolPlugin", "hlcm_otheragreements", "[{" + Fixtures.emp(2)
				+ ",'contractnumber':'O1','maincontractimport':{'number':'YG1'}},"
				+ "{" + Fixtures.emp(1) + ",'contractnumber':'O2','maincontractimport':{'number':'YG1'}},"
				+ "{" + Fixtures.emp(2) + ",'contractnumber':'O3','maincontractimport':{'number':'YG0'}},"
				+ "{" + Fixtures.emp(2) + ",'contractnumber':'O4','maincontractimport':{'number':'YG1'},'periodunit':'2'},"
				+ "{" + Fixtures.emp(2) + ",'contractnumber':'O5','maincontractimport':{'number':'YG9'}}]");
		assertEquals(asList("关联合同“YG1”不是该员工的合同，请修改。"), log.getRowLogs(2));
		assertEquals(asList("关联合同“YG0”已失效，请修改。"), log.getRowLogs(3));
		assertEquals(asList("关联合同“YG9”不存在，请修改。"), log.getRowLogs(5));
		assertEquals(2, saved.size());
		assertEquals(700L, saved.get(0).getLong("maincontract"));
		assertEquals(9002L, saved.get(0).getLong("ermanfile.id"));
		// A periodunit missing from the row stays null rather than taking a default.
		assertNull(saved.get(0).get("periodunit"));
		assertEquals("2", saved.get(1).getString("periodunit"));
	}

	@Test
	void agreementErManFileRules() {
		// The list argument is the person's class list and the allowed set comes from
		// parseYgLaborTypes; [1020] with last value 1010 passes for a new agreement.
		assertEquals(emptyList(), erManFile("hlcm_empprotocolnew", new ErManQueryResult(1L, 1010L, asList(1020L), 1010L)));
		// With last value 1020 the stage message is given, and the class list [1020, 1030] is
		// reported by names joined with a comma.
		assertEquals(asList("该员工用工关系阶段不等于用工进行中；", "导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“实习类，劳务类”，不符合数据规范，请修改。"),
				erManFile("hlcm_empprotocolrelieve", new ErManQueryResult(1L, 1010L, asList(1020L, 1030L), 1020L)));
		// An empty class list is quoted as an empty name.
		assertEquals(asList("该员工所选任职经历的用工关系类型分类为“”，不在签订用工协议的用工关系类型分类范围内（实习类、劳务类、返聘类、外部类）。"),
				erManFile("hlcm_empprotocolnew", new ErManQueryResult(1L, 1010L, emptyList(), 1010L)));
		// other bills: stage only
		assertEquals(asList("该员工用工关系阶段不等于用工进行中；"), erManFile("hlcm_otheragreements", new ErManQueryResult(1L, 1010L, asList(1010L), null)));
	}

	/**
	 * The row body is empty because these rules read only the entity key of the row besides the
	 * query result.
	 */
	private static List<String> erManFile(String entity, ErManQueryResult result) {
		ImportLog l = new ImportLog();
		HREmpImportUtils.checkErManFile(result, Fixtures.row(entity, "{}"), IDevConfigService.getInstance().parseYgLaborTypes(), l);
		return l.getRowLogs(1);
	}

	@Test
	void otherCheckRules() {
		// The set is shared by the calls below and grows: HT1 is present beforehand, so the next
		// HT1 is a duplicate, and HT2 and HT3 are added.
		Set<String> numbers = new HashSet<>(asList("HT1"));
		assertEquals(asList("岗位编码、标准岗位编码、职位编码必须填写一个。", "系统无设置自动编码规则，合同编号为必录字段。"),
				otherCheck("hlcm_contractapplynew", "{}", false, numbers));
		// positionmodel and job both set give the only-one message, a card type without a number
		// gives CARD, and 10000.0 is above 9999.9.
		assertEquals(asList("岗位编码、标准岗位编码、职位编码只能填写一个。", CARD, "同一合同模板下，存在相同合同编号“HT1”，请修改。", PERIOD),
				otherCheck("hlcm_contractapplynew", "{'positionmodel':{},'job':{},'cardtype':{'number':'C'},'contractnumber':'HT1','period':10000.0}", false, numbers));
		// With a numbering rule, no contract number is required; 2.55 has two decimal places.
		assertEquals(asList(CARD, PERIOD), otherCheck("hlcm_empprotocolnew", "{'stdpositionmodel':{},'cardnumber':'1','period':2.55}", true, numbers));
		// -0.1 is below the lower bound 0.0, yet HT2 is still added to the set.
		assertEquals(asList(PERIOD), otherCheck("hlcm_otheragreements", "{'job':{},'contractnumber':'HT2','period':-0.1}", false, numbers));
		// 9999.9 is the accepted upper bound.
		assertEquals(emptyList(), otherCheck("hlcm_contractapplyrenew", "{'job':{},'contractnumber':'HT3','period':9999.9}", false, numbers));
		assertEquals(new HashSet<>(asList("HT1", "HT2", "HT3")), numbers);
		// end, cancel and relieve: no number or period check; repeated templates in the entries
		assertEquals(asList("该员工存在多份合同签署模板编码重复（模板编码：T1、T2），请修改。"), otherCheck("hlcm_contractapplyend",
				"{'job':{},'period':-1.0,'entryentity':[{'contracttemplate':{'number':'T1'}},{'contracttemplate':{'number':'T2'}},"
						+ "{'contracttemplate':{'number':'T1'}},{'contracttemplate':{'number':'T2'}}]}", false, numbers));
		// With a numbering rule, the supplied number X is replaced in the row by a generated one
		// and nothing is logged.
		ImportBillData coded = Fixtures.row("hlcm_contractapplynew", "{'job':{},'contractnumber':'X'}");
		HRSignImportCommonUtils.otherCheck(coded, log, true, numbers);
		assertEquals("LDHT-20020231-00001", coded.getData().getJSONObject("hlcm_contractapplynew").getString("contractnumber"));
		assertEquals(emptyList(), log.getRowLogs(1));
	}

	private static List<String> otherCheck(String entity, String row, boolean codeRule, Set<String> numbers) {
		ImportLog l = new ImportLog();
		HRSignImportCommonUtils.otherCheck(Fixtures.row(entity, row), l, codeRule, numbers);
		return l.getRowLogs(1);
	}
}
