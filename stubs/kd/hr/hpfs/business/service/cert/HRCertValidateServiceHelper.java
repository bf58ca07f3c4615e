/*
 * Plain stand-in of the host platform's licence service (not the real one). No licence server is
 * reachable here, so the licence check always refuses: no key, setting or date makes it pass.
 */
package kd.hr.hpfs.business.service.cert;

import kd.bos.form.IFormView;

public final class HRCertValidateServiceHelper {
	private HRCertValidateServiceHelper() {
	}

	/** The licence check for a person; its answer is always a refusal. */
	public static String validatePersonLicense(long personId) {
		return "许可校验未通过：当前环境无可用许可，无法为该人员签订合同。";
	}

	public static void licenseValidateResultShow(IFormView view, String msg) {
		view.showErrorNotification(msg);
	}
}
