/*
 * Checks the signed-in user's add or query permission on the contract invalidation entity
 * hlcm_invalicontract. On refusal the localised message is shown as an error notification on the
 * given view and false is returned, so callers only need to stop on false.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Permissions of the current user on the contract invalidation bill; a refusal is shown on the view.
 */
public class ContractPermissionUtils {
	private static final String INVALID_CONTRACT = "hlcm_invalicontract";

	public static boolean checkAddPermission(IFormView view) {
		return check(view, "add", ResManager.loadKDString("无“合同作废”的新增权限，请联系管理员。",
				"ContractPermissionUtils_0", "hr-hlcm-business"));
	}

	public static boolean checkQueryPermission(IFormView view) {
		return check(view, "query", ResManager.loadKDString("无“合同作废”的查询权限，请联系管理员。",
				"ContractPermissionUtils_1", "hr-hlcm-business"));
	}

	private static boolean check(IFormView view, String permItem, String refusal) {
		long userId = RequestContext.get().getCurrUserId();
		// The user id comes from the request context, so the check concerns the signed-in user,
		// not any person on the bill.
		if (PermissionServiceHelper.checkPermission(userId, INVALID_CONTRACT, permItem)) {
			return true;
		}
		view.showErrorNotification(refusal);
		return false;
	}
}
