/*
 * Calls HRContractImportUtils.checkEmpProtocolNew on a row map, which returns one message or an
 * empty string. row() builds a fresh map each time, so edits in one case never reach the next. Ids
 * come as decimals such as 1010.0, the form in which the import hands them over.
 */
package kd.hr.hlcm.formplugin.hrimptplugin.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hlcm.Fixtures;

/** Job 23: a new-agreement import row as the import hands it over (numbers as decimals). */
class CheckEmpProtocolNewTest {
	private static final String ENTITY = "hlcm_empprotocolnew";
	private static final String TEMPLATE = "签署方式为电子签署时，必须选择合同模板。";

	/** Signed after the end date 2026-12-31, fixed term, paper. */
	private static JSONObject row() {
		// signway '2' means the template rule does not apply, so only the date rule can fire on
		// this row.
		return Fixtures.json("{'signeddate':'2027-01-10','enddate':'2026-12-31','period':3.0,'periodtype':{'id':1010.0},'signway':'2'}");
	}

	@Test
	void signedAfterEndOfAFixedTermIsRefused() {
		assertEquals("合同预计签订日期应早于合同结束日期“2026-12-31”，请修改。", HRContractImportUtils.checkEmpProtocolNew(ENTITY, row()));
	}

	@Test
	void nonFixedTermTemplateOfESignOtherEntitiesAndIncompleteRows() throws Exception {
		JSONObject row = row();
		row.put("periodtype", Fixtures.json("{'id':1020.0}"));
		// With period type 1020.0 the date rule no longer applies, and paper signing needs no
		// template.
		assertEquals("", HRContractImportUtils.checkEmpProtocolNew(ENTITY, row));
		row.put("signway", "1");
		// signway '1' requires a template; it is read from the key contractemplate.
		assertEquals(TEMPLATE, HRContractImportUtils.checkEmpProtocolNew(ENTITY, row));
		row.put("contractemplate", Fixtures.json("{'number':'T1'}"));
		assertEquals("", HRContractImportUtils.checkEmpProtocolNew(ENTITY, row));
		row = row();
		row.put("signway", "1");
		// A parsed date equal to the end date is not refused by the date rule, leaving the
		// template message.
		row.put("signeddate", HRDateTimeUtils.parseDate("2026-12-31"));
		assertEquals(TEMPLATE, HRContractImportUtils.checkEmpProtocolNew(ENTITY, row));
		// For another entity the same row passes, so these rules apply only to
		// hlcm_empprotocolnew.
		assertEquals("", HRContractImportUtils.checkEmpProtocolNew("hlcm_empprotocolrelieve", row()));
		// Removing any one of the four fields still yields the template message; the key is passed
		// as the failure text to name the field.
		for (String key : new String[] {"signeddate", "enddate", "periodtype", "period"}) {
			row = row();
			row.put("signway", "1");
			row.remove(key);
			assertEquals(TEMPLATE, HRContractImportUtils.checkEmpProtocolNew(ENTITY, row), key);
		}
		// The last loop pass removed period; putting back the string "0" still gives the template
		// message.
		row.put("period", "0");
		assertEquals(TEMPLATE, HRContractImportUtils.checkEmpProtocolNew(ENTITY, row));
	}
}
