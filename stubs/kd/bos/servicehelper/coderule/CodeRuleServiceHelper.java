/* Plain stand-in of the host platform's numbering (code-rule) service (not the real one): enabled bos_coderule records in the store. */
package kd.bos.servicehelper.coderule;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public final class CodeRuleServiceHelper {
	private CodeRuleServiceHelper() {
	}

	/** Whether an enabled numbering rule exists for the entity. */
	public static boolean isExist(String entityId) {
		return !MemoryStore.find("bos_coderule", new QFilter[] {new QFilter("billformid", "=", entityId),
				new QFilter("enable", "=", Boolean.TRUE)}).isEmpty();
	}
}
