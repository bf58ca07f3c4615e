/* Plain stand-in of the host's HR import framework (not the real one): the bills about to be saved. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs {
	private final List<ImportBillData> importBillDatas;
	private final DynamicObject[] dynamicObjects;
	private final ConcurrentHashMap<String, Object> customParams;

	public BeforeCallOperationEventArgs(List<ImportBillData> importBillDatas, DynamicObject[] dynamicObjects,
			ConcurrentHashMap<String, Object> customParams) {
		this.importBillDatas = importBillDatas;
		this.dynamicObjects = dynamicObjects;
		this.customParams = customParams;
	}

	public List<ImportBillData> getImportBillDatas() {
		return importBillDatas;
	}

	public DynamicObject[] getDynamicObjects() {
		return dynamicObjects;
	}

	public ConcurrentHashMap<String, Object> getCustomParams() {
		return customParams;
	}
}
