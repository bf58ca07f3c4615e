/* Plain stand-in of the host's HR import framework (not the real one): one imported row. */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
	private final JSONObject data;
	private final String mainEntityId;
	private final String sheetName;
	private final int startIndex;
	private final int endIndex;
	private final Object pkId;
	private final String opType;

	/** data is {mainEntityId: rowJson}. */
	public ImportBillData(JSONObject data, String mainEntityId, String sheetName, int startIndex, int endIndex,
			Object pkId, String opType) {
		this.data = data;
		this.mainEntityId = mainEntityId;
		this.sheetName = sheetName;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.pkId = pkId;
		this.opType = opType;
	}

	public JSONObject getData() {
		return data;
	}

	public String getMainEntityId() {
		return mainEntityId;
	}

	public String getSheetName() {
		return sheetName;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public Object getPkId() {
		return pkId;
	}

	public String getOpType() {
		return opType;
	}
}
