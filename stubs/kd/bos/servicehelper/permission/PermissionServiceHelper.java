/*
 * Plain stand-in of the host platform's permission service (not the real one): answers from grant
 * records in the store, perm_grant {user, entity, permitem} and perm_dataorg {user, org}.
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class PermissionServiceHelper {
	private PermissionServiceHelper() {
	}

	public static boolean checkPermission(long userId, String entityId, String permItem) {
		return !MemoryStore.find("perm_grant", new QFilter[] {new QFilter("user", "=", userId),
				new QFilter("entity", "=", entityId), new QFilter("permitem", "=", permItem)}).isEmpty();
	}

	/** Whether the user may manage data of the org on this entity's bills. */
	public static boolean hasDataPermission(long userId, String entityId, long orgId) {
		return !MemoryStore.find("perm_dataorg", new QFilter[] {new QFilter("user", "=", userId),
				new QFilter("org", "=", orgId)}).isEmpty();
	}
}
