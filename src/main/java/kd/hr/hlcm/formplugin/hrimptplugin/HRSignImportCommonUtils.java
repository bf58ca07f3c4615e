/*
 * Validates imported contract-sign rows, looks up each row's employee file and person data, and
 * copies that data onto the bill objects being built. getPersonInfoByErManFileId turns the rows
 * into deduplicated ErManQueryParam keys, queries the employee files and returns one PersonInfo
 * per key. getPersonInfoMap and getEmpNumberPersonMap then re-key that result, after which
 * setErmanfileInfo, setPersonInfo and setOldContract fill a DynamicObject. otherCheck and its
 * private checks only write messages to the ImportLog and never throw. The contract-number set
 * passed to otherCheck is the state carried between rows.
 */
package kd.hr.hlcm.formplugin.hrimptplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class HRSignImportCommonUtils {
	private static final Log LOGGER = LogFactory.getLog(HRSignImportCommonUtils.class);
	public static final String BASE_DATA_CONTRACT = "main_contract";

	/**
	 * Used only by setErmanfileInfo to build id-only reference objects; they are static and shared
	 * by every caller.
	 */
	private static HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_ermanfile");
	private static HRBaseServiceHelper orghelper = new HRBaseServiceHelper("bos_org");
	private static HRBaseServiceHelper personhelper = new HRBaseServiceHelper("hrpi_person");

	private static String DATASTATUS = "datastatus";
	/**
	 * 合同签订申请单据中:合同状态为“作废”
	 */
	private static final String SIGN_STATUS_CANCEL = "7";

	/**
	 * Entity ids for which otherCheck skips the contract-number and period checks; the same three
	 * ids are handled in setOldContract.
	 */
	private static Set<String> pages = Sets.newHashSet("hlcm_contractapplyend",
			"hlcm_contractapplycancel", "hlcm_empprotocolrelieve");

	/**
	 * 处理数据行重复问题
	 *
	 * @param dataList       容器
	 * @param signBillId     单据id
	 * @param unique         筛选容器
	 * @param importLog      记录日志
	 * @return 过滤之后无重复的数据
	 */
	public static List<ErManQueryParam> filterRepeatDataRowForHRImpt(List<ImportBillData> dataList,
															   String signBillId,
															   Set<ErManQueryParam> unique, ImportLog importLog) {
		JSONObject jsonObject;
		JSONObject personJson;
		JSONObject depJson;
		JSONObject js;
		// Each row's main-entity JSON is read under the signBillId key, so signBillId must be the
		// rows' main entity id, as the caller in this class passes.
		for (ImportBillData billData : dataList) {
			jsonObject = (JSONObject) billData.getData().get(signBillId);
			personJson = jsonObject.getJSONObject("person");
			String empNumber = "";
			// A missing person or orgmodel block leaves an empty string rather than null, while
			// missing post blocks leave null, so both forms appear in the key fields.
			if (ObjectUtils.isNotEmpty(personJson)) {
				empNumber = (String) personJson.get("number");
			}
			depJson = jsonObject.getJSONObject("orgmodel");
			String depNumber = "";
			if (ObjectUtils.isNotEmpty(depJson)) {
				depNumber = (String) depJson.get("number");
			}
			// 岗位
			String positionNumber = null;
			js = (JSONObject) jsonObject.get("positionmodel");
			if (null != js) {
				positionNumber = js.getString("number");
			}
			// 标准岗位
			String stdPositionNumber = null;
			js = (JSONObject) jsonObject.get("stdpositionmodel");
			if (null != js) {
				stdPositionNumber = js.getString("number");
			}

			// 职位
			String jobNumber = null;
			js = (JSONObject) jsonObject.get("job");
			if (null != js) {
				jobNumber = js.getString("number");
			}
			// The five numbers form the duplicate key, so two rows count as duplicates only when
			// person, department, position, standard position and job all match.
			ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, depNumber, positionNumber,
					stdPositionNumber, jobNumber, 1);
			// For hlcm_otheragreements the same employee and post may appear on several rows, so
			// no duplicate message is written and the set merges them.
			if (HRStringUtils.equals("hlcm_otheragreements", signBillId)) {
				unique.add(erManQueryParam);
			} else {
				// 判断是否重复，重复则不通过导入
				if (importLog != null && unique.contains(erManQueryParam)) {
					importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("存在重复数据，请调整。", "HLCMImportUtils_0", "hr-hlcm-business"));
				} else {
					unique.add(erManQueryParam);
				}
			}
		}

		// The list is built from the whole set, including any entries the caller put in before the
		// call, and its order follows the HashSet, not the rows.
		return new ArrayList<>(unique);
	}

	/**
	 * 特殊校验
	 *
	 * @param data             ImportBillData对象
	 * @param importLog        导入日志对象
	 * @param codeRule         是否有编码规则
	 * @param contractNumberSet 同一合同签订模板下的合同编号集合
	 */
	public static void otherCheck(ImportBillData data, ImportLog importLog, boolean codeRule,
						   Set<String> contractNumberSet) {
		String entityId = data.getMainEntityId();
		Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
		// The checks below do not stop each other, so one row can get several messages, for
		// example both a missing-post and a card-field message.
		if (null == map.get("stdpositionmodel") && null == map.get("positionmodel")
				&& null == map.get("job")) {
			importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
					ResManager.loadKDString("岗位编码、标准岗位编码、职位编码必须填写一个。", "SignImportBasePlugin_2",
							"hr-hlcm-formplugin"));
		}

		if (postInfoRepeat(map)) {
			importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
					ResManager.loadKDString("岗位编码、标准岗位编码、职位编码只能填写一个。", "SignImportBasePlugin_7",
							"hr-hlcm-formplugin"));
		}
		JSONObject cardType = (JSONObject) map.get("cardtype");
		String cardNumber = (String) map.get("cardnumber");
		// Card type and card number must be both filled or both empty; type given with an empty
		// number, or the reverse, is rejected.
		if (ObjectUtils.isEmpty(cardType) && HRStringUtils.isNotEmpty(cardNumber) || ObjectUtils.isNotEmpty(cardType) && HRStringUtils.isEmpty(cardNumber)) {
			importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
					ResManager.loadKDString("请检查证件类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。", "SignImportBasePlugin_32",
							"hr-hlcm-formplugin"));
		}

		// Bills of the types in pages carry no new contract number or period, so only the other
		// bill types get these two checks.
		if (!pages.contains(entityId)) {
			contractnumberCheck(data, importLog, codeRule, contractNumberSet);
			periodCheck(data, importLog);
		}

		// Runs for every bill type, after the earlier checks.
		checkContractTemplate(data, importLog);
	}

	/**
	 * Requires personInfoMap to hold an entry for the bill's person id, since both the file id and
	 * the org id are read from it without a check.
	 */
	public static void setErmanfileInfo(DynamicObject dy, Map<Long, PersonInfo> personInfoMap) {

		long pid = dy.getLong("person.id");
		// Builds an id-only employee-file object whose org and person are also id-only, and sets
		// it as the bill's ermanfile.
		DynamicObject ermanfile = helper.generateEmptyDynamicObject();
		LOGGER.info("setErmanfileInfo_personInfoMap" );
		ermanfile.set("id", personInfoMap.get(pid).getErManFileId());

		Long orgId = personInfoMap.get(pid).getOrgId();
		DynamicObject orgDy = orghelper.generateEmptyDynamicObject();
		orgDy.set("id", orgId);
		ermanfile.set("org", orgDy);
		DynamicObject personDy = personhelper.generateEmptyDynamicObject();
		personDy.set("id", pid);
		ermanfile.set("person", personDy);
		dy.set("ermanfile", ermanfile);
	}

	/**
	 * Copies person, post, organisation and card data from personInfo onto the bill; most fields
	 * are set as id-only objects made by generateEmptyDynamicObject, and the op person and date
	 * are stamped on every entry row.
	 */
	public static void setPersonInfo(DynamicObject dy, PersonInfo personInfo, DynamicObject opPerson) {
		dy.set("empname", personInfo.getEmpName());
		dy.set("empnumber", personInfo.getEmpNumber());

		HRBaseServiceHelper postypeHelper = new HRBaseServiceHelper("hbss_postype");
		DynamicObject postypeDy = postypeHelper.generateEmptyDynamicObject();
		postypeDy.set("id", personInfo.getPosTypeId());
		dy.set("postype", postypeDy);

		// Only new-sign bills take the start date from personInfo: an existing startdate is kept,
		// while usestartdate is always overwritten when personInfo has a date.
		if (isBusinessTypeNew(dy)) {
			Date startDate = personInfo.getStartDate();
			if (!HRObjectUtils.isEmpty(startDate)) {
				if (dy.getDate("startdate") == null) {
					dy.set("startdate", startDate);
				}
				dy.set("usestartdate", startDate);
			}
		}

		HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hrpi_person");
		DynamicObject personDy = personHelper.generateEmptyDynamicObject();
		personDy.set("id", personInfo.getPersonId());
		dy.set("person", personDy);

		dy.set("empphone", personInfo.getEmpPhone());

		// Only cancel bills also record the phone as the old phone.
		if (isBusinessTypeCancel(dy)) {
			dy.set("oldempphone", personInfo.getEmpPhone());
		}

		HRBaseServiceHelper workplaceHelper = new HRBaseServiceHelper("hbss_workplace");
		DynamicObject workplaceDy = workplaceHelper.generateEmptyDynamicObject();
		workplaceDy.set("id", personInfo.getLocationId());
		dy.set("baselocation", workplaceDy);

		// 国籍
		HRBaseServiceHelper nationalityHelper = new HRBaseServiceHelper("hbss_nationality");
		DynamicObject nationalityDy = nationalityHelper.generateEmptyDynamicObject();
		nationalityDy.set("id", personInfo.getNationalityId());
		dy.set("nation", nationalityDy);
		// 证件类型
		Object cardtype = dy.get("cardtype");
		// A card type already on the bill, such as one imported on the row, wins; personInfo's
		// type is used only when the bill has none and its id is neither null nor 0.
		if (ObjectUtils.isEmpty(cardtype)) {

			HRBaseServiceHelper credentialstypeHelper = new HRBaseServiceHelper("hbss_credentialstype");
			DynamicObject credentialstypeDy = credentialstypeHelper.generateEmptyDynamicObject();
			Long cardTypeId = personInfo.getCardTypeId();
			if (cardTypeId != null && cardTypeId != 0) {
				credentialstypeDy.set("id", cardTypeId);
				dy.set("cardtype", credentialstypeDy);
			}
		}
		String cardNumber = dy.getString("cardnumber");
		// Same rule for the card number: an imported value is kept, and an empty one from
		// personInfo is not written.
		if (ObjectUtils.isEmpty(cardNumber)) {
			cardNumber = personInfo.getCardNumber();
			if (StringUtils.isNotEmpty(cardNumber)) {
				dy.set("cardnumber", cardNumber);
			}
		}

		int probationPeriod = personInfo.getProbationperiod();
		Date preRegularDate = personInfo.getProbationendDate();
		// Probation fields are copied only when the period is nonzero and an end date exists, so a
		// person without probation leaves whatever values the bill already has.
		if (probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
			dy.set("probationstartdate", personInfo.getProbationstartDate());
			// The end date stored is what HRDateTimeUtils.getBeforeDay returns for the pre-regular
			// date, not that date itself.
			dy.set("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate));
			dy.set("probationperiod", personInfo.getProbationperiod());
			dy.set("probationunit", personInfo.getProbationperiodUnit());
			// 反显试用期限（试用期限+试用期限单位）
			dy.set("probationperiodunit", personInfo.getProbationperiod()
					+ ProbationUnitEnum.getValueByKey(personInfo.getProbationperiodUnit()));
		}

		dy.set("householdregister", personInfo.getHouseholdregister());

		dy.set("residentialaddress", personInfo.getResidentialaddress());
		// 签订公司
		HRBaseServiceHelper adminorghrHelper = new HRBaseServiceHelper("haos_adminorghr");
		DynamicObject adminorghrDy = adminorghrHelper.generateEmptyDynamicObject();
		// Each of company, department, position, standard position and job gets two references:
		// the id goes to the cur* field and the version id (Vid) to the *his field or, for job, to
		// the job field.
		adminorghrDy.set("id", personInfo.getSignedcompanyId());

		DynamicObject adminorghrhisDy = adminorghrHelper.generateEmptyDynamicObject();
		adminorghrhisDy.set("id", personInfo.getSignedcompanyVid());

		dy.set("signedcompanyhis", adminorghrhisDy);
		dy.set("curcompany", adminorghrDy);

		DynamicObject deptDy = adminorghrHelper.generateEmptyDynamicObject();
		deptDy.set("id", personInfo.getAdminOrgId());

		DynamicObject depthisDy = adminorghrHelper.generateEmptyDynamicObject();
		depthisDy.set("id", personInfo.getAdminOrgVid());

		dy.set("departmenthis", depthisDy);
		dy.set("curdept", deptDy);

		// 岗位
		HRBaseServiceHelper positionhrHelper = new HRBaseServiceHelper("hbpm_positionhr");
		DynamicObject positionhrDy = positionhrHelper.generateEmptyDynamicObject();
		positionhrDy.set("id", personInfo.getPositionId());

		DynamicObject positionhrhisDy = positionhrHelper.generateEmptyDynamicObject();
		positionhrhisDy.set("id", personInfo.getPositionVid());

		dy.set("postionhis", positionhrhisDy);
		dy.set("curpostion", positionhrDy);

		// 标准岗位
		HRBaseServiceHelper stpositionHelper = new HRBaseServiceHelper("hbpm_stposition");
		DynamicObject stpositionDy = stpositionHelper.generateEmptyDynamicObject();
		stpositionDy.set("id", personInfo.getStdpositionId());

		DynamicObject stpositionhisDy = stpositionHelper.generateEmptyDynamicObject();
		stpositionhisDy.set("id", personInfo.getStdpositionVid());

		dy.set("stdpostionhis", stpositionhisDy);
		dy.set("curstdpostion", stpositionDy);

		// 职位
		HRBaseServiceHelper jobhrHelper = new HRBaseServiceHelper("hbjm_jobhr");
		DynamicObject jobhrDy = jobhrHelper.generateEmptyDynamicObject();
		jobhrDy.set("id", personInfo.getJobId());

		DynamicObject jobhrhisDy = jobhrHelper.generateEmptyDynamicObject();
		jobhrhisDy.set("id", personInfo.getJobVid());

		dy.set("job", jobhrhisDy);
		dy.set("curjob", jobhrDy);

		// 组织（人员所在组织）
		HRBaseServiceHelper orghelper = new HRBaseServiceHelper("bos_org");
		DynamicObject orgDy = orghelper.generateEmptyDynamicObject();
		orgDy.set("id", personInfo.getOrgId());
		dy.set("ermanorg", orgDy);

		// 任职关系主行政组织
		DynamicObject adminororgDy = adminorghrHelper.generateEmptyDynamicObject();
		adminororgDy.set("id", personInfo.getAffiliateadminorgId());
		dy.set("adminororg", adminororgDy);

		// 人员组
		HRBaseServiceHelper empgroupHelper = new HRBaseServiceHelper("hbss_empgroup");
		DynamicObject empgroupDy = empgroupHelper.generateEmptyDynamicObject();
		empgroupDy.set("id", personInfo.getEmpGroupId());
		dy.set("ermanperorg", empgroupDy);

		// 员工
		HRBaseServiceHelper employeehelper = new HRBaseServiceHelper("hrpi_employee");
		DynamicObject employeeDy = employeehelper.generateEmptyDynamicObject();
		employeeDy.set("id", personInfo.getEmployeeId());
		dy.set("employee", employeeDy);

		DynamicObject acSignComDy = dy.getDynamicObject("actualsigncompany");
		// Only when the bill already has an actual signing company is its history record loaded,
		// using that company's vid as the key.
		if (acSignComDy != null) {
			HRBaseServiceHelper signcompanyhishelper = new HRBaseServiceHelper("hbss_signcompanyhis");
			DynamicObject signcompanyhisDy = signcompanyhishelper.queryOne(acSignComDy.getLong("vid"));
			dy.set("actualsigncompanyhis", signcompanyhisDy);
		}

		// 修改人、修改日期
		Date opDate = new Date();
		DynamicObjectCollection entryEntity = dy.getDynamicObjectCollection("entryentity");
		for (DynamicObject entryDy : entryEntity) {
			entryDy.set("opperson", opPerson);
			entryDy.set("opdate", opDate);
		}
	}

	/**
	 * 根据导入数据行，过滤重复数据，查询人员、人事档案
	 */
	public static Map<ErManQueryParam, PersonInfo> getPersonInfoByErManFileId(List<ImportBillData> billDataList,
																		  ImportLog importLog) {

		// Uses a throwaway result map when the caller does not need the raw employee-file query
		// results.
		return getPersonInfoByErManFileId(billDataList, Maps.newHashMapWithExpectedSize(16), importLog);
	}

	/**
	 * 根据导入数据行，过滤重复数据，查询人员、人事档案
	 *
	 * @param billDataList 导入数据行
	 * @param erManQueryParamErManQueryResultMap 收集人事档案查询结果
	 * @param importLog 导入日志对象
	 * @return 查询参数与人员信息的映射
	 */
	public static Map<ErManQueryParam, PersonInfo> getPersonInfoByErManFileId(List<ImportBillData> billDataList,
																		  Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap,
																		  ImportLog importLog) {
		// The entity id is read from the first row, so billDataList must not be empty.
		String entityId = billDataList.get(0).getMainEntityId();

		Set<ErManQueryParam> erManQueryParamSet = new HashSet<>();
		List<ErManQueryParam> erManQueryParams = filterRepeatDataRowForHRImpt(billDataList, entityId, erManQueryParamSet,
				importLog);
		// The caller's map receives the query results, so it can be reused afterwards, for example
		// by getEmpNumberAndErManQueryResultMap.
		erManQueryParamErManQueryResultMap.putAll(HLCMImportUtils.queryInitErManFile(erManQueryParams));

		Map<Long, ErManQueryParam> result = new HashMap<>();
		// The result map is keyed by employee-file id, so two query params that resolve to the
		// same file keep only one of them, whichever is iterated last.
		erManQueryParamErManQueryResultMap.forEach((erManQueryParam, erManQueryResult) -> {
			result.put(erManQueryResult.getErManFileId(), erManQueryParam);
		});
		return HLCMImportUtils.getPersonInfoByErManFileId(entityId, result);
	}

	/**
	 * Re-keys by person id; if two entries share a person, as with one person on two posts, only
	 * the last iterated survives.
	 */
	public static Map<Long, PersonInfo> getPersonInfoMap(Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber) {
		Map<Long, PersonInfo> map = Maps.newHashMapWithExpectedSize(personInfoByEmpNumber.size());
		personInfoByEmpNumber.values().forEach(item -> map.put(item.getPersonId(), item));
		return map;
	}

	/**
	 * Re-keys by the employee number from the query param; params that differ only in department
	 * or post collapse to one entry and the last iterated wins.
	 */
	public static Map<String, PersonInfo> getEmpNumberPersonMap(Map<ErManQueryParam, PersonInfo> personInfoByEmpNumber) {
		Map<String, PersonInfo> map = Maps.newHashMapWithExpectedSize(personInfoByEmpNumber.size());
		Iterator<Map.Entry<ErManQueryParam, PersonInfo>> iterator = personInfoByEmpNumber.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ErManQueryParam, PersonInfo> next = iterator.next();
			map.put(next.getKey().getEmpNumber(), next.getValue());
		}
		return map;
	}

	/**
	 * Same collapsing rule as getEmpNumberPersonMap, applied to the raw employee-file query
	 * results.
	 */
	public static Map<String, ErManQueryResult> getEmpNumberAndErManQueryResultMap(
			Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap) {
		Map<String, ErManQueryResult> result = Maps.newHashMapWithExpectedSize(erManQueryParamErManQueryResultMap.size());
		erManQueryParamErManQueryResultMap.forEach((key, val) -> result.put(key.getEmpNumber(), val));
		return result;
	}

	private static boolean isBusinessTypeNew(DynamicObject dy) {
		String businessType = dy.getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
	}

	private static boolean isBusinessTypeCancel(DynamicObject dy) {
		String businessType = dy.getString("businesstype");
		return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType);
	}

	/**
	 * contractNumberSet collects numbers across calls, so the caller must pass the same set for
	 * every row of one contract template for duplicates to be found.
	 */
	private static void contractnumberCheck(ImportBillData data, ImportLog importLog, boolean codeRule,
									 Set<String> contractNumberSet) {
		Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();

		// With a code rule, the row's contract number is overwritten with the fixed value below
		// and neither the missing nor the duplicate check runs.
		if (codeRule) {
			// 存在编码规则，假数据
			map.put("contractnumber", "LDHT-20020231-00001");
		} else {
			if (null == map.get("contractnumber")) {
				importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
						ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "SignImportBasePlugin_6",
								"hr-hlcm-formplugin"));
			} else {
				String contractNumber = String.class.cast(map.get("contractnumber"));
				// The first row with a given number is accepted and recorded; each later row with
				// the same number gets the message.
				if (contractNumberSet.contains(contractNumber)) {
					importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
							ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "SignImportBasePlugin_24",
									"hr-hlcm-formplugin", contractNumber));
				} else {
					contractNumberSet.add(contractNumber);
				}
			}
		}
	}

	private static void periodCheck(ImportBillData data, ImportLog importLog) {
		Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
		Object periodField = map.get("period");
		// An empty period is accepted; only a given value is range-checked.
		if (null != periodField) {
			BigDecimal periodBigDecimal = (BigDecimal) periodField;
			boolean periodError = true;
			// The value must lie in 0 to 9999.9 and have at most one decimal place: 12.5 passes,
			// while 12.55 (scale 2), -1 and 10000 fail. Scale is checked as written, so 12.50 also
			// fails.
			if (periodBigDecimal.compareTo(BigDecimal.ZERO) >= 0
					&& periodBigDecimal.compareTo(new BigDecimal("9999.9")) <= 0
					&& periodBigDecimal.scale() <= 1) {
				periodError = false;
			}
			if (periodError) {
				importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
						ResManager.loadKDString(
								"合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。",
								"SignImportBasePlugin_8", "hr-hlcm-formplugin"));
			}
		}
	}

	/**
	 * 校验分录中合同签订模板编码是否重复
	 */
	private static void checkContractTemplate(ImportBillData data, ImportLog importLog) {
		//获取导入数据变量
		Map<String, Object> map = ((JSONObject) data.getData().get(data.getMainEntityId())).getInnerMap();
		//获取分录数据
		JSONArray jsonArray = (JSONArray) map.get("entryentity");
		// A row with zero or one entry cannot repeat a template, so the check is skipped.
		if (null != jsonArray && jsonArray.size() > 1) {
			//导入合同签订模板编码去重
			Set<String> templateNumber = new HashSet<>(jsonArray.size());
			List<String> tipsResult = new ArrayList<>(jsonArray.size());
			for (int j = 0; j < jsonArray.size(); j++) {
				JSONObject js = (JSONObject) jsonArray.get(j);
				js = js.getJSONObject("contracttemplate");
				if (js != null) {
					String number = js.getString("number");
					//判断是否存在重复项
					if (templateNumber.contains(number)) {
						tipsResult.add(number);
					}
					//构建非重复项集合
					templateNumber.add(number);
				}
			}
			//检查存在重复项
			if (templateNumber.size() != jsonArray.size() && tipsResult.size() > 0) {
				String codes = String.join("、", tipsResult);
				String showTips = String.format(Locale.ROOT, ResManager.loadKDString(
						"该员工存在多份合同签署模板编码重复（模板编码：%s），请修改。", "HLCMImportUtils_1", "hr-hlcm-business"), codes);
				importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), showTips);
			}
		}
	}

	private static boolean postInfoRepeat(Map<String, Object> map) {
		int stdposition = null != map.get("stdpositionmodel") ? 1 : 0;
		int position = null != map.get("positionmodel") ? 1 : 0;
		int job = null != map.get("job") ? 1 : 0;
		// Counts how many of the three post fields are filled, e.g. position plus job gives 2,
		// which is treated as a conflict.
		return stdposition + position + job > 1;
	}

	/**
	 * Chooses by the bill's entity name how the previous contract is found; other bill types are
	 * left unchanged.
	 */
	public static void setOldContract(DynamicObject dy, PersonInfo personInfo) {
		String mainEntityType = dy.getDataEntityType().getName();
		switch (mainEntityType) {
			case "hlcm_contractapplychange":
			case "hlcm_contractapplyrenew":
				DynamicObject oldContract = getOldContract(personInfo);
				dy.set("oldcontract", oldContract);
				if (HRStringUtils.equals("hlcm_contractapplyrenew", mainEntityType)) {
					// Renew bills also get a renew count from ContractSignApplyRepository,
					// computed after oldcontract is set on the bill.
					int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(dy);
					dy.set("renewcount", renewCount);
				}
				break;
			case "hlcm_contractapplycancel":
			case "hlcm_contractapplyend":
				DynamicObject cancelContract = getCancelContractByErManFile(personInfo);
				dy.set("oldcontract", cancelContract);
				break;
			case "hlcm_empprotocolrelieve":
				setCancelPartyABInfo(personInfo, dy);
				break;
			default:
				break;
		}
	}

	/**
	 * 查询人员在该岗位类型下的待续签、未生效、已生效的劳动合同
	 */
	private static DynamicObject getOldContract(PersonInfo personInfo) {
		long personId = personInfo.getPersonId();
		long posTypeId = personInfo.getPosTypeId();
		// Matches the person's current, enabled labour contracts (protocol type CON) on the same
		// post type in the not-effective, pending or in-effect status, excluding those with the
		// cancelled sign status.
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter postCateGoryFilter = new QFilter("postype", "=", posTypeId);
		List<String> statusList = Arrays.asList(ContractStatusEnum.STATUS_NO_EFFECT.getCode(),
				ContractStatusEnum.STATUS_PENDING.getCode(), ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter signFilter = new QFilter("signstatus", "!=", SIGN_STATUS_CANCEL);
		QFilter contractStatusFilter = new QFilter("contractstatus", "in", statusList);
		QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1").and(DATASTATUS, "=", "1");
		DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[]{protocolTypeFilter,
				personFilter, postCateGoryFilter, contractStatusFilter, isCurFilter, signFilter});
		// Null is returned when no contract matches, leaving oldcontract empty on the bill.
		return getNewestContract(contractDy).orElse(null);
	}

	/**
	 * 查询人员在该岗位类型下已生效的劳动合同
	 */
	private static DynamicObject getCancelContractByErManFile(PersonInfo personInfo) {
		long personId = personInfo.getPersonId();
		long posTypeId = personInfo.getPosTypeId();
		// Unlike getOldContract, only in-effect current-version contracts match, and neither sign
		// status nor datastatus is filtered.
		QFilter protocolTypeFilter = new QFilter("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey());
		QFilter personFilter = new QFilter("person", "=", personId);
		QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
		QFilter contractStatusFilter = new QFilter("contractstatus", "=",
				ContractStatusEnum.STATUS_IN_EFFECT.getCode());
		QFilter isCurFilter = new QFilter("iscurrentversion", "=", "1");
		DynamicObject[] contractDy = ContractSignUtils.CONTRACT_HELPER.loadDynamicObjectArray(new QFilter[]{protocolTypeFilter,
				personFilter, contractStatusFilter, posTypeFilter, isCurFilter});
		return getNewestContract(contractDy).orElse(null);
	}

	/**
	 * 按照条件集合过滤出最新的合同对象
	 */
	private static Optional<DynamicObject> getNewestContract(DynamicObject[] contracts) {
		Comparator<DynamicObject> multipleComparator = buildNewestComparator();
		// Uses max rather than sorting, so with several matches one contract is chosen by the
		// comparator below, and an empty array gives an empty Optional.
		return Stream.of(contracts).max(multipleComparator);
	}

	/**
	 * 最新人力资源合同的 比较器
	 */
	private static Comparator<DynamicObject> buildNewestComparator() {
		// Orders first by contract status compared as strings, then by start date, then by id; for
		// two contracts with equal status the later start date wins, and with equal dates the
		// larger id wins.
		Comparator<DynamicObject> contractStatusComparator = Comparator
				.comparing(dy -> dy.getString("contractstatus"));
		Comparator<DynamicObject> comparingStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
		Comparator<DynamicObject> comparingId = Comparator.comparingLong(dy -> dy.getLong("id"));
		return contractStatusComparator.thenComparing(comparingStartDate)
				.thenComparing(comparingId);
	}

	/**
	 * 设置解除方和被解除方信息
	 */
	private static void setCancelPartyABInfo(PersonInfo personInfo, DynamicObject dy) {
		// 根据人员查询待解除的劳动合同
		long personId = personInfo.getPersonId();
		long posTypeId = personInfo.getPosTypeId();
		// Only the first contract returned by the repository is used; when none is returned the
		// bill is left as it was.
		DynamicObject[] dynamicObjects = ContractRepository.getInstance().getEmploymentAgreementToBeCancel(personId,
				posTypeId);
		if (!HRObjectUtils.isEmpty(dynamicObjects) && dynamicObjects.length > 0) {
			DynamicObject oldContract = dynamicObjects[0];
			HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_contract");
			// The contract is loaded again by primary key through an hlcm_contract helper, and
			// that loaded object, not the array element, feeds both setters.
			oldContract = helper.loadSingle(oldContract.getPkValue());
			setCancelPartyAInfo(oldContract, dy);
			setCancelPartyBInfo(oldContract, dy);
		}
	}

	/**
	 * 设置解除方A信息
	 */
	private static void setCancelPartyAInfo(DynamicObject cancelContract, DynamicObject dy) {
		dy.set("oldcontract", cancelContract);
		// The old contract's actual signing company history is copied onto the bill so party A
		// matches that contract.
		dy.set("actualsigncompanyhisdata", cancelContract.getDynamicObject("actualsigncompanyhis"));
	}

	/**
	 * 设置解除方B信息
	 */
	private static void setCancelPartyBInfo(DynamicObject cancelContract, DynamicObject dy) {

		// Party B data comes from the contract, overwriting the person and card values
		// setPersonInfo may already have written, so the call order decides which values stay.
		dy.set("empname", cancelContract.getString("name"));
		dy.set("cardtype", cancelContract.getDynamicObject("cardtype"));
		dy.set("cardnumber", cancelContract.getString("cardnumber"));
		dy.set("householdregister", cancelContract.getString("householdregister"));
		dy.set("residentialaddress", cancelContract.getString("residentialaddress"));
	}

	/**
	 * 正确处理周期长度字段对应的周期单位字段的取值 周期长度字段和周期单位字段存在依赖关系，需求导入处理时，这两个字段都不能为空。 针对没有周期长度字段的导入数据行，如果导入列中存在周期单位字段，需要将该字段对应的值，设置为空
	 *
	 * @param billData 导入数据行
	 */
	public static void correctPeriodunitValue(ImportBillData billData) {
		JSONObject jsonObject = billData.getData().getJSONObject(billData.getMainEntityId());
		// Only an absent key is filled; a row that already has a period unit, even an empty one,
		// is left untouched.
		if (!jsonObject.containsKey("periodunit")) {
			// 假设导入列容器中不包含有关周期单位字段的数据，将周期单位默认设置为空，解决两个字段非空校验的问题
			jsonObject.put("periodunit", null);
		}
	}
}
