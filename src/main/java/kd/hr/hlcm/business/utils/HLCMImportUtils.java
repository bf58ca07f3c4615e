/*
 * Looks up employment files (hspm_ermanfile) for import rows. One query per param matches employee
 * and department numbers plus whichever post numbers are set, and the first match is reduced to an
 * ErManQueryResult. A second method loads files by id and pairs each with the current user's data
 * permission on the file's organisation. Both results are HashMaps keyed by ErManQueryParam, so
 * equal params share one entry.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

/**
 * Employment files (hspm_ermanfile) and persons of import rows.
 */
public class HLCMImportUtils {
	private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

	/**
	 * For each param, the employment file with that employee number, department number and the
	 * post numbers given; params without a file are absent.
	 */
	public static Map<ErManQueryParam, ErManQueryResult> queryInitErManFile(List<ErManQueryParam> params) {
		Map<ErManQueryParam, ErManQueryResult> results = new HashMap<>();
		for (ErManQueryParam param : params) {
			// Employee and department numbers are matched in every case, even when null; position,
			// standard position and job numbers narrow the filter only when present.
			QFilter filter = new QFilter("empnumber", "=", param.getEmpNumber())
					.and("adminorg.number", "=", param.getDepNumber());
			if (param.getPositionNumber() != null) {
				filter = filter.and("position.number", "=", param.getPositionNumber());
			}
			if (param.getStdPositionNumber() != null) {
				filter = filter.and("stdposition.number", "=", param.getStdPositionNumber());
			}
			if (param.getJobNumber() != null) {
				filter = filter.and("job.number", "=", param.getJobNumber());
			}
			// One query per param; when several files match, only the first is used.
			DynamicObject[] files = ERMANFILE_HELPER.query(null, new QFilter[]{filter});
			if (files.length > 0) {
				DynamicObject file = files[0];
				// Classification ids are stored on the file as comma-separated text, so
				// "1010,1030" gives [1010, 1030].
				results.put(param, new ErManQueryResult(file.getLong("id"), idOf(file, "postype.id"),
						parseIds(file.getString("laborreltypecls")), idOf(file, "labrelstatusprd.id")));
			}
		}
		return results;
	}

	/**
	 * A PersonInfo per employment file id, keyed by its param; permission is the current user's data
	 * permission on the file's org for entityId.
	 */
	public static Map<ErManQueryParam, PersonInfo> getPersonInfoByErManFileId(String entityId,
			Map<Long, ErManQueryParam> erManFileIdToParam) {
		long userId = RequestContext.get().getCurrUserId();
		Map<ErManQueryParam, PersonInfo> personInfos = new HashMap<>();
		// Ids whose file does not load are skipped, so the result can hold fewer entries than the
		// input; two ids mapped to equal params leave only the one visited last.
		erManFileIdToParam.forEach((erManFileId, param) -> {
			DynamicObject file = ERMANFILE_HELPER.loadSingle(erManFileId);
			if (file != null) {
				// Permission is checked for each file against its own organisation.
				boolean permission = PermissionServiceHelper.hasDataPermission(userId, entityId, file.getLong("org.id"));
				personInfos.put(param, new PersonInfo(file, permission));
			}
		});
		return personInfos;
	}

	private static Long idOf(DynamicObject file, String path) {
		Object id = file.get(path);
		// Reference ids may come back as any Number type; a missing reference gives null rather
		// than 0.
		return id == null ? null : Long.valueOf(((Number) id).longValue());
	}

	private static List<Long> parseIds(String text) {
		List<Long> ids = new ArrayList<>();
		if (text != null) {
			for (String id : text.split(",")) {
				// Blank pieces are skipped; a non-numeric piece throws NumberFormatException.
				if (!id.trim().isEmpty()) {
					ids.add(Long.valueOf(id.trim()));
				}
			}
		}
		return ids;
	}
}
