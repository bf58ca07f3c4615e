/*
 * Checks LicenseValidateHelper on apply bills built from a protocol type and a business type.
 * licenseValidate refuses a checked bill with one error, and removeLicenseValidator strips licence
 * validators from a holder for the same bills. With these fixtures a checked bill is refused and
 * an unchecked one passes, so the return value shows which type pairs are checked.
 */
package kd.hr.hlcm.formplugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.StandInModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.StandInView;
import kd.bos.orm.MemoryStore;
import kd.hr.hlcm.Fixtures;
import kd.hr.hlcm.business.vaildator.LicenseCheckForPersonF7Validator;
import kd.hr.hlcm.business.vaildator.ValidatorHolder;

/** Job 22: the licence check of a sign bill form, and the import's licence validator. */
class LicenseValidateHelperTest {
	/**
	 * The exact refusal error, expected once for each checked bill.
	 */
	private static final String REFUSED = "许可校验未通过：当前环境无可用许可，无法为该人员签订合同。";

	@BeforeEach
	void setUp() {
		Fixtures.reset();
	}

	private static DynamicObject bill(String protocolType, String businessType) {
		// Person 5001 is the same in every case; only the two type codes vary.
		return MemoryStore.toDynamicObject("hlcm_contractapplynew", Fixtures.json("{'person':{'id':5001},'protocoltype':'"
				+ protocolType + "','businesstype':'" + businessType + "'}"));
	}

	private static StandInView form(DynamicObject bill) {
		// The view's model wraps the bill itself, so the helper reads the header fields from it.
		return new StandInView("hlcm_contractapplynew", new StandInModel(bill));
	}

	@Test
	void newLabourContractIsRefusedByTheLicenceCheck() {
		// Protocol '1' with business type '1' is checked and refused.
		StandInView view = form(bill("1", "1"));
		assertFalse(LicenseValidateHelper.licenseValidate(view));
		assertEquals(Collections.singletonList(REFUSED), view.getErrorNotifications());
	}

	@Test
	void onlyNewConOrYgBillsAreCheckedAndLoseTheirValidator() {
		// Each case holds protocol type, business type and whether it is checked: of these only
		// '2' with '1' is; business type '5', protocol '3' and an empty protocol are not.
		String[][] cases = {{"2", "1", "true"}, {"1", "5", "false"}, {"2", "5", "false"}, {"3", "1", "false"}, {"", "1", "false"}};
		for (String[] c : cases) {
			DynamicObject bill = bill(c[0], c[1]);
			boolean checked = Boolean.parseBoolean(c[2]);
			StandInView view = form(bill);
			assertEquals(!checked, LicenseValidateHelper.licenseValidate(view), c[0] + c[1]);
			assertEquals(checked ? Collections.singletonList(REFUSED) : Collections.emptyList(), view.getErrorNotifications());
			ValidatorHolder holder = new ValidatorHolder();
			AbstractValidator other = new AbstractValidator() {
			};
			// Placing two licence validators around a plain one shows that removal takes every
			// licence validator, not just the first, and leaves other validators in place.
			holder.getValidators().add(new LicenseCheckForPersonF7Validator());
			holder.getValidators().add(other);
			holder.getValidators().add(new LicenseCheckForPersonF7Validator());
			LicenseValidateHelper.removeLicenseValidator(holder, bill);
			// Checked bills lose both licence validators, leaving 1; unchecked bills keep all 3.
			assertEquals(checked ? 1 : 3, holder.getValidators().size());
			assertTrue(holder.getValidators().contains(other));
		}
	}
}
