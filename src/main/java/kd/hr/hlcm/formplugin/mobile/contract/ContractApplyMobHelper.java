/*
 * Supplies the mobile contract-application pages with person-card parameters, the visibility of
 * contract-template controls, and preview and download data for contract attachments. Person-card
 * data is gathered from several HR services and merged into one map, which becomes the custom
 * parameters of a child card. The attachment path runs in a fixed order: an entry-row scan keeps
 * only labour-contract or employee-protocol rows, the row's file id is resolved or regenerated,
 * and then the stored file is read to build the preview result. Callers share the one instance
 * returned by getInstance, and it keeps no mutable fields.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 劳动合同申请单移动端帮助类
 */
public class ContractApplyMobHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractApplyMobHelper.class);
    /**
     * Eagerly built single instance, returned by getInstance; the private constructor below stops
     * any other instance from being created.
     */
    private static final ContractApplyMobHelper CONTRACT_APPLY_MOB_HELPER = new ContractApplyMobHelper();
    //图片文件后缀名称
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "tiff"};

    private ContractApplyMobHelper() {
    }

    /**
     * 获取helper实例
     * @return 实例
     */
    public static ContractApplyMobHelper getInstance() {
        return CONTRACT_APPLY_MOB_HELPER;
    }

    /**
     * 设置弹出子卡片的参数.
     *
     * @param mobileFormShowParameter 移动页面Show参数。可以从这个对象中得到自定义的参数、主数据pagecache的缓存、父界面的参数以及当前页面的参数。
     * @param model                   数据模型实例
     */
    public void setPersonCustomParams(MobileFormShowParameter mobileFormShowParameter, IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        Map<String, Object> personInfoMap = buildPersonCardParams(dataEntity);
        long empId = dataEntity.getLong("employee.id");
        // Job relation records come from the hrpi employee service for the hrpi_empjobrel
        // attachment. Only the first record's jobgrade and joblevel are copied, and a null or
        // empty list leaves both keys absent.
        List<Map<String, Object>> jobRelList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService","listEmployeeAttachs", new Object[]{empId,"hrpi_empjobrel"});
        if(jobRelList != null && jobRelList.size()>0){
            Map<String, Object> map = jobRelList.get(0);
            Object jobgrade = map.get("jobgrade");
            Object joblevel = map.get("joblevel");
            personInfoMap.put("jobgrade",jobgrade);
            personInfoMap.put("joblevel",joblevel);
        }
        // The whole map replaces the custom parameters. When the entity has no ermanfile, the map
        // holds at most the two job keys.
        mobileFormShowParameter.setCustomParams(personInfoMap);
    }

    /**
     * Returns an empty map when ermanfile is null or when the card-field service returns nothing,
     * so callers cannot rely on any key being present.
     */
    private Map<String, Object> buildPersonCardParams(DynamicObject dy) {
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject ermanfile_dy = dy.getDynamicObject("ermanfile");
        if (ermanfile_dy != null) {
            // Card fields are requested for a one-element id list, so only the first returned map
            // is read.
            List<Map<String, Object>> personCardFileds = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm",
                    "IHSPMService", "getCardFields", new Object[]{Collections.singletonList(ermanfile_dy.getLong("id"))});
            if (HRCollUtil.isNotEmpty(personCardFileds)) {
                Map<String, Object> personCardInfoMap = personCardFileds.get(0);
                params.put("name", personCardInfoMap.get("name"));
                params.put("employeeno", personCardInfoMap.get("number"));
                params.put("avatar", HRImageUrlUtil.getImageFullUrl((String) personCardInfoMap.get("headsculpture")));
                params.put("company", dy.getString("curcompany.name"));
                params.put("department", dy.getString("curdept.name"));
                params.put("baselocation", dy.getString("baselocation.name"));
                String nation = (String) personCardInfoMap.get("nationality");
                params.put("nation", nation);
                // The employment file's id is both the argument to the superior lookup and the key
                // used to read its result.
                long depEmpId = ermanfile_dy.getLong("id");
                Map<Long, List<Map<String, Object>>> directSuperiorList = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
                        .invokeHRMPService("hrpi", "IHRPIWorkRoleService",
                                "getDirectSuperiorByDepempId", new Object[]{Lists.newArrayList(depEmpId)});
                // Both supervisor values come from the first superior under depEmpId. An empty
                // result map sets supervisor and avatar_supervisor to null instead of leaving them
                // out.
                params.put("supervisor",
                        CollectionUtils.isEmpty(directSuperiorList) ? null
                                : (String) directSuperiorList.get(depEmpId).get(0).get("superior.name"));
                String supervisorHeadsculpture = CollectionUtils.isEmpty(directSuperiorList) ? null
                        : (String) directSuperiorList.get(depEmpId).get(0).get("superior.headsculpture");
                params.put("avatar_supervisor", supervisorHeadsculpture);
                params.put("gender", personCardInfoMap.get("gender"));
                params.put("genderid", String.valueOf(personCardInfoMap.get("gender_id")));
                params.put("laborrelstatus", personCardInfoMap.get("laborrelstatus"));
                params.put("laborreltype", personCardInfoMap.get("laborreltype"));
                params.put("postype", dy.getString("postype.name"));
                DynamicObject poshis = dy.getDynamicObject("curpostion");
                if (poshis != null) {
                    // Position data is read from the "data" list of the returned map. isleader and
                    // ismanagetype are set only when the map and that list are both non-empty, and
                    // only from the list's first element.
                    Map<String, Object> posMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm"
                            , "IPositionService", "queryPosition", new Object[]{Lists.newArrayList(poshis.getLong("id"))});
                    if (!CollectionUtils.isEmpty(posMap)) {
                        List<Map<String, Object>> posDatas = (List<Map<String, Object>>) posMap.get("data");
                        if (!CollectionUtils.isEmpty(posDatas)) {
                            params.put("isleader", posDatas.get(0).get("isleader"));
                            params.put("ismanagetype", posDatas.get(0).get("positiontype.ismanagetype"));
                        }
                    }
                }
                // Runs last, after the services above, so the position, stdposition and job values
                // from the card fields are set after every other field.
                setSuperiorAndOrgLeader(personCardInfoMap, params);
            }
        }
        return params;
    }

    /**
     * The apositiontype, position, stdposition and job keys are always written, possibly with null
     * values. The superior key is added only when superiorinfo is a non-empty list.
     */
    private void setSuperiorAndOrgLeader(Map<String, Object> personCardInfoMap, Map<String, Object> params) {
        List<Map<String, Object>> superiorinfo = (List<Map<String, Object>>) personCardInfoMap.get("superiorinfo");
        params.put("apositiontype", personCardInfoMap.get("apositiontype"));

        params.put("position", personCardInfoMap.get("position"));
        params.put("stdposition", personCardInfoMap.get("stdposition"));
        params.put("job", personCardInfoMap.get("job"));
        if (HRCollUtil.isNotEmpty(superiorinfo)) {
            params.put("superior", superiorinfo);
        }
    }

    /**
     * 判断是否展示合同模板
     *
     * @param view 参数视图
     */
    public void isTemplateView(IFormView view) {
        // Only the four application entity ids are handled; on any other form the controls are
        // left unchanged.
        String entityIdStr = view.getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
            || "hlcm_contractapplychange".equals(entityIdStr) || "hlcm_empprotocolnew".equals(entityIdStr)) {
            IDataModel dataModel = view.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");

            // Each qualifying row sets the same two controls again, so the last qualifying row
            // decides the final state. Rows that do not qualify leave the controls as they were.
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                // 跳过合同类型为空或不是劳动合同/员工协议的
                if (isContractType(entryEntity)) {
                    LOGGER.info("Entry contract type:{}", index);
                    // 合同模版为空
                    Object contractTemplate = entryEntity.get("contracttemplate");
                    // A row without a template hides vectorap and disables contractemplateflex,
                    // whatever attachmentfield1 holds.
                    if (HRObjectUtils.isEmpty(contractTemplate)) {
                        // 合同模版为空，附件肯定为空
                        LOGGER.info("Entry contract type and ContractTemplate is empty:{}", index);
                        view.setVisible(false, "vectorap");
                        view.setEnable(false, "contractemplateflex");
                    } else {
                        LOGGER.info("Entry contract type and ContractTemplate is not empty:{}", index);
                        // 合同模版不为空，条目合同类型不为空，且合同模版有数据
                        String fileName = entryEntity.getString("attachmentfield1");
                        LOGGER.info("Entry contract type and fileName is : {}", fileName);
                        // With a template set, both controls follow whether attachmentfield1 holds
                        // a non-empty file name.
                        view.setVisible(HRStringUtils.isNotEmpty(fileName), "vectorap");
                        view.setEnable(HRStringUtils.isNotEmpty(fileName), "contractemplateflex");
                    }
                }
            }
        }
    }

    /**
     * 判断是否合同模版是否可见
     *
     * @param view 参数视图
     */
    public void isDetailTemplateView(IFormView view) {
        // Reads the row currently selected in the parent's entryentity, so this view must have a
        // parent view with that entry.
        IFormView parentView = view.getParentView();
        IDataModel parentModel = parentView.getModel();
        int index = parentModel.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryEntity = (DynamicObject) parentModel.getEntryRowEntity("entryentity", index);
        // 合同模版为空
        Object contractTemplate = entryEntity.get("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            // 合同模版为空，附件肯定为空
            LOGGER.info("Entry contract type and ContractTemplate is empty:{}", index);
            // Unlike the list-level check, this one switches two icons and two flex panels
            // together.
            view.setVisible(false, "vectorap", "vectorap1");
            view.setEnable(false, "entrytemplateflex", "entryattachmentflex");
        } else {
            LOGGER.info("Entry contract type and ContractTemplate is not empty:{}", index);
            String fileName = entryEntity.getString("attachmentfield1");
            LOGGER.info("Entry contract type and fileName is : {}", fileName);
            view.setVisible(HRStringUtils.isNotEmpty(fileName), "vectorap", "vectorap1");
            view.setEnable(HRStringUtils.isNotEmpty(fileName), "entrytemplateflex", "entryattachmentflex");
        }
    }

    /**
     * 触发合同附件下载和预览
     *
     * @param downloadOrPreview 预览还是下载
     * @param view              参数视图
     * @return 合同附件预览或下载地址
     */
    public String getContractAttachmentUrl(boolean downloadOrPreview, IFormView view) {
        // Stays empty when no row qualifies. When several rows qualify, each call overwrites the
        // last one, so the last qualifying row's URL is returned.
        String attachmentUrl = "";
        IDataModel dataModel = view.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            // 跳过合同类型为空或不是劳动合同/员工协议的
            if (!isContractType(entryEntity)) {
                continue;
            }
            attachmentUrl = ContractTplService.getPreviewOrDownloadUrl(index, downloadOrPreview, view, view.getModel());
        }
        return attachmentUrl;
    }

    /**
     * 合同类型是否为劳动合同/员工协议
     */
    private boolean isContractType(DynamicObject entryEntity) {
        // A row qualifies only when entrycontracttype is set and its group.id equals the pk id of
        // ContractTypeCatEnum.CON or ContractTypeCatEnum.EMP.
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        if (ContractTypeCatEnum.CON.getPkId() != entryContractType.getLong("group.id")
            && ContractTypeCatEnum.EMP.getPkId() != entryContractType.getLong("group.id")) {
            return false;
        }
        return true;
    }

    /**
     * 获取附件地址和各种信息
     * @param view 表单视图
     * @return 附件地址map
     */
    public Map<String, Object> getAttachmentUrl(IFormView view) {
        // Starts as an empty map and is replaced by the result for each qualifying row, so the
        // last qualifying row wins. The returned value becomes null if that row yields null.
        Map<String, Object> attachmentUrlMap = new HashMap<>();
        IDataModel dataModel = view.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            // 跳过合同类型为空或不是劳动合同/员工协议的
            if (!isContractType(entryEntity)) {
                continue;
            }
            // 获取附件地址
            attachmentUrlMap = getPreviewUrlAttachment(index, view);
        }
        return attachmentUrlMap;
    }

    /**
     * 获取附件地址
     * @param index 合同条目行号
     * @param view 表单视图
     * @return 附件信息map
     */
    public Map<String, Object> getPreviewUrlAttachment(int index, IFormView view) {
        IDataModel dataModel = view.getModel();
        DynamicObject entryEntity = (DynamicObject) dataModel.getEntryRowEntity("entryentity", index);
        // presigndocurl is turned into a real path first. An empty path means no stored document
        // exists yet and one must be found or generated below.
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        // 这里的fileId是真实路径
        String fileId = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        // 判断合同模版是否存在，不存在则返回空
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        // A row without a template returns null before any lookup or regeneration.
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            return null;
        }
        // 合同附件信息为空，可能需要重新生成合同pdf
        if (HRStringUtils.isEmpty(fileId)) {
            // 合同重新替换关键字生成pdf后，重新获取预览地址
            String entityId = view.getEntityId();
            // The data entity's meaning depends on the form: a contract record on the three
            // contract-file forms, otherwise an application bill.
            DynamicObject dataEntity = dataModel.getDataEntity();
            // 为保证不同父界面需求，合同&员工档案界面生成附件借用签约申请的方法;合同修订单直接生成
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract") ||
                    HRStringUtils.equals(entityId, "hlcm_contractfileemp") || HRStringUtils.equals(entityId, "hlcm_contractfileother");
            // Contract-file forms locate the sign application by the contract's number and
            // regenerate the file from it.
            if(isContractFileForm){
                DynamicObject signBill = ContractSignApplyRepository.getInstance().getByContractNumber(null,
                        dataEntity.getString("number"));
                // 若没签约申请，则可能是老数据，从底稿里取
                if(HRObjectUtils.isEmpty(signBill)){
                    // Without a sign application, the contract is reloaded and texthis on the same
                    // row index leads to the template history record. The first ffileid attached
                    // to that record is used, or null if it has none.
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract",null,dataEntity.getPkValue());
                    DynamicObject contractTemplateEntry = contract.getDynamicObjectCollection("entryentity").get(index);
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null,
                            contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                   DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(contractTemplateHis.getString("id"),
                            "hlcm_contracttemplatehis","ffileid");
                   fileId = Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
                }else{
                    // Regenerates the contract document from the sign bill's row at the same index
                    // and uses the returned file id.
                    fileId = ISignManageService.getInstance().replaceKeywordGenContract(signBill,
                                    signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
                }
            }else{
                // Other forms treat their own id as an hlcm_contractapplybase id and regenerate
                // the document from its row at the same index.
                DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null,
                        dataEntity.getLong("id"));
                fileId = ISignManageService.getInstance().replaceKeywordGenContract(signBill,
                        signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
            }
        }
        // 获取附件实际路径
        String url = attachFileServiceExt.getRealPath(fileId);
        // Returns null when the file id, resolved or regenerated, has no real path.
        if (HRStringUtils.isEmpty(url)) {
            return null;
        }
        // 查询结果返回
        return getPreviewUrlResult(url, fileId);
    }

    /**
     * 预览结果返回
     *
     * @param url 附件实际路径
     * @param fileId 附件id
     * @return 附件预览信息map
     */
    private Map<String, Object> getPreviewUrlResult(String url, String fileId) {
        // The file name is the text after the last slash, for example a/b/contract.pdf gives
        // contract.pdf.
        int beginIndex = url.lastIndexOf("/");
        // 文件名
        String fileName = url.substring(beginIndex + 1);
        //获取附件文件服务
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        // The stream opened here is closed by the try-with-resources below. fileExt, taken next,
        // is the part after the last dot, for example contract.v2.pdf gives pdf; no dot gives "".
        InputStream inputStream = fileService.getInputStream(url);
        //文件类型
        String fileExt = StringUtils.substringAfterLast(fileName, ".");
        // The MD5 is computed over the whole stream. On an IOException it stays null and is still
        // put into the result.
        String md5 = null;
        try (InputStream stream = inputStream) {
            md5 = DigestUtils.md5Hex(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //获取当前会话生成的Token
        String param = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());

        //文件MD5
        result.put("md5", md5);
        //是否在线预览
        result.put("supportOnlinePreview", Boolean.TRUE);

        // fileId is returned exactly as given, so callers receive the same id the path was
        // resolved from.
        result.put("fileName", fileName);
        result.put("fileId", fileId);
        result.put("fileExt", fileExt);
        //文件在线预览地址
        String attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(url);
        //令牌
        attachmentPreviewUrl += "&kd_cs_ticket=" + param;

        // The preview URL gets the current session's CSRF token appended as kd_cs_ticket.
        result.put("previewUrl", attachmentPreviewUrl);
        //附件预览类型(0弹出层预览，1新窗口预览)
        result.put("previewType", "0");

        // Encoding happens after the preview URL is built, so the preview uses the raw path and
        // only the download URL uses the encoded one. If encoding fails, the raw path is kept.
        try {
            url = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(), e);
        }
        //判断是否为图片文件，如果是，那么可以加urlList的参数，进行图片多选预览
        if (isImageFile(fileExt)) {
            // For image extensions, urlList holds only this file's preview URL, stored as an
            // array.
            List<String> urlList = new ArrayList<>();
            urlList.add(attachmentPreviewUrl);
            result.put("urlList", urlList.toArray());
        }

        //附件下载地址回传
        String downloadUrl = UrlService.getAttachmentFullUrl(url);
        // The download URL is passed through encryptSession before it goes into the result.
        result.put("downloadUrl", EncreptSessionUtils.encryptSession(downloadUrl));

        LOGGER.info("ContractApplyMobHelper#result fileId:{}, fileName:{}, fileExt:{}", fileId, fileName, fileExt);
        return result;
    }

    /**
     * 检查是否为图片文件
     * @param fileName 文件扩展名
     * @return 是否为图片文件
     */
    public boolean isImageFile(String fileName) {
        // The argument is compared with exact, case-sensitive equals against the lowercase list,
        // so "PNG" returns false.
        for (String extension : IMAGE_EXTENSIONS) {
            if (fileName.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
