package kd.hr.hlcm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;

/**
 * Store records shared by the tests. reset() leaves: user 1 (data permission on org 100);
 * E001 (person 5001, file 9001, dept D01, post P01, primary post, employing, 雇佣类);
 * E002 (person 5002, file 9002, dept D01, post P02, 实习类); E003 (person 5003, file 9003, post P03, org 101 without permission).
 * JSON texts may use single quotes.
 */
public final class Fixtures {
	public static final long USER = 1L;

	private Fixtures() {
	}

	public static void reset() {
		MemoryStore.clear();
		HRMServiceHelper.clear();
		RequestContext.set(USER, "test-session");
		MemoryStore.putAll(json("{'bos_user':[{'id':1,'name':'管理员'}],'perm_dataorg':[{'user':1,'org':100}],"
				+ "'hrpi_person':[{'id':5001,'name':'张三','number':'E001'},{'id':5002,'name':'李四','number':'E002'},"
				+ "{'id':5003,'name':'王五','number':'E003'}]}"));
		ermanfile(9001, "E001", 5001, "P01", 100, "1010");
		ermanfile(9002, "E002", 5002, "P02", 100, "1020");
		ermanfile(9003, "E003", 5003, "P03", 101, "1010");
	}

	/** An employment file in dept D01 on a primary post, employment in progress, with three months' probation. */
	public static DynamicObject ermanfile(long id, String empNumber, long personId, String post, long org, String laborTypes) {
		JSONObject file = json("{'employee':{'id':6001},'adminorg':{'id':200,'vid':201,'number':'D01'},"
				+ "'company':{'id':210,'vid':211},'affiliateadminorg':{'id':200},'empgroup':{'id':400},'postype':{'id':1010},"
				+ "'labrelstatusprd':{'id':1010},'phone':'13800000000','nationality':{'id':86},'location':{'id':700},"
				+ "'startdate':'2026-01-05','probationperiod':3,'probationunit':'3','probationstartdate':'2026-01-05',"
				+ "'probationenddate':'2026-04-05'}");
		file.put("id", id);
		file.put("empnumber", empNumber);
		file.put("person", json("{'id':" + personId + ",'number':'" + empNumber + "'}"));
		file.put("position", json("{'id':" + (id + 1) + ",'vid':" + (id + 2) + ",'number':'" + post + "'}"));
		file.put("org", json("{'id':" + org + "}"));
		file.put("laborreltypecls", laborTypes);
		return MemoryStore.put("hspm_ermanfile", file);
	}

	public static JSONObject json(String text) {
		return JSON.parseObject(text);
	}

	public static JSONArray rows(String text) {
		return JSON.parseArray(text);
	}

	public static DynamicObject put(String entity, String json) {
		return MemoryStore.put(entity, json(json));
	}

	/** Grants the current user a permission item on an entity. */
	public static void grant(String entity, String permItem) {
		put("perm_grant", "{'user':1,'entity':'" + entity + "','permitem':'" + permItem + "'}");
	}

	/** An enabled numbering rule for the entity. */
	public static void codeRule(String entity) {
		put("bos_coderule", "{'billformid':'" + entity + "','enable':true}");
	}

	/** Row 1 of an HR import of the entity, as the import framework hands it to a validator. */
	public static ImportBillData row(String entity, String json) {
		JSONObject data = new JSONObject();
		data.put(entity, json(json));
		return new ImportBillData(data, entity, "Sheet1", 1, 1, 1L, "new");
	}

	/** The import columns of employee E00n in dept D01 on post P0n. */
	public static String emp(int n) {
		return "'person':{'number':'E00" + n + "'},'orgmodel':{'number':'D01'},'positionmodel':{'number':'P0" + n + "'}";
	}
}
