/*
 * Plain stand-in of the host's HR import framework (not the real one): plays the host's part of an
 * HR import for one plug-in and one bill entity. Rows -> beforeInitValidator -> the custom
 * validator -> bills from the rows without a row log -> beforeCallOperation (same custom params)
 * -> bills saved in the in-memory store. Its main runs an import from a JSON data file:
 * {"records": {entity: [..]}, "userId": 1, "plugin": "<class>", "entity": "<bill>", "rows": [..]}.
 */
package kd.hr.impt.core;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class ImportRunner {
	private static final String SHEET = "Sheet1";

	private ImportRunner() {
	}

	/** Runs the import; row i (0-based) is logged at index i + 1. Returns the saved bills. */
	public static List<DynamicObject> run(String pluginClass, String entity, JSONArray rows, ImportLog log)
			throws ReflectiveOperationException {
		HRImportPlugin plugin = (HRImportPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
		ConcurrentHashMap<String, Object> customParams = new ConcurrentHashMap<>();
		List<ImportBillData> billDatas = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject data = new JSONObject();
			data.put(entity, decimals(rows.getJSONObject(i)));
			billDatas.add(new ImportBillData(data, entity, SHEET, i + 1, i + 1, MemoryStore.newId(), "new"));
		}
		BeforeInitValidatorEventArgs initArgs = new BeforeInitValidatorEventArgs(customParams);
		plugin.beforeInitValidator(initArgs);
		AbstractValidateHandler validator = initArgs.getValidator(ValidatorEnum.CUSTOM_VALIDATOR);
		if (validator != null && !billDatas.isEmpty()) {
			validator.validate(billDatas, log);
		}
		List<ImportBillData> passed = new ArrayList<>();
		List<DynamicObject> bills = new ArrayList<>();
		for (ImportBillData billData : billDatas) {
			if (log.getRowLogs(billData.getStartIndex()).isEmpty()) {
				DynamicObject bill = MemoryStore.toDynamicObject(entity, billData.getData().getJSONObject(entity));
				bill.set("id", billData.getPkId());
				passed.add(billData);
				bills.add(bill);
			}
		}
		if (bills.isEmpty()) {
			return bills;
		}
		plugin.beforeCallOperation(new BeforeCallOperationEventArgs(passed, bills.toArray(new DynamicObject[0]), customParams));
		List<DynamicObject> saved = new ArrayList<>();
		bills.forEach(bill -> saved.add(MemoryStore.save(bill)));
		return saved;
	}

	/** Import cells of numbers arrive as decimals. */
	private static Object decimals(Object value) {
		if (value instanceof JSONObject) {
			JSONObject copy = new JSONObject(true);
			((JSONObject) value).forEach((k, v) -> copy.put(k, decimals(v)));
			return copy;
		}
		if (value instanceof JSONArray) {
			JSONArray copy = new JSONArray();
			((JSONArray) value).forEach(v -> copy.add(decimals(v)));
			return copy;
		}
		return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
	}

	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		MemoryStore.putAll(file.getJSONObject("records"));
		RequestContext.set(file.getLongValue("userId"), "example-session");
		JSONArray rows = file.getJSONArray("rows");
		ImportLog log = new ImportLog();
		List<DynamicObject> saved = run(file.getString("plugin"), file.getString("entity"), rows, log);
		for (int i = 1; i <= rows.size(); i++) {
			for (String msg : log.getRowLogs(i)) {
				System.out.println("row " + i + ": " + msg);
			}
		}
		for (DynamicObject bill : saved) {
			System.out.println("saved " + bill.getDataEntityType().getName() + " "
					+ JSON.toJSONString(plain(bill), SerializerFeature.WriteDateUseDateFormat));
		}
	}

	private static Object plain(Object value) {
		if (value instanceof DynamicObject) {
			Map<String, Object> map = new LinkedHashMap<>();
			((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, plain(v)));
			return map;
		}
		if (value instanceof DynamicObjectCollection) {
			List<Object> rows = new ArrayList<>();
			((DynamicObjectCollection) value).forEach(row -> rows.add(plain(row)));
			return rows;
		}
		return value;
	}
}
