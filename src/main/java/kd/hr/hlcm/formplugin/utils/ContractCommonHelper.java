/*
 * Resolves details of an entry row's contract template: the group name of its contract type, the
 * file name to show, and the template's attachment record. getFileName prefers the row's
 * pre-signed document URL and falls back to getAttachment. getAttachment chooses the history
 * template or the current template by the view's operation status.
 */
package kd.hr.hlcm.formplugin.utils;

import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

public class ContractCommonHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractCommonHelper.class);
    /**
     * An eager singleton. The class has no instance fields, so every caller shares the same
     * stateless object.
     */
    private static final ContractCommonHelper CONTRACTCOMMON_HELPER =
            new ContractCommonHelper();

    public static ContractCommonHelper getInstance() {
        return CONTRACTCOMMON_HELPER;
    }

    /**
     * Returns null when the template is empty or its contract type id is 0. Otherwise it loads
     * only the group.name field of the hbss_contracttypes record.
     */
    public String getContractTypeCatName(DynamicObject entryEntity) {

        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        long contractTypeId = contractTemplate.getLong("contracttype.id");
        if (contractTypeId == 0L) {
            return null;
        }
        DynamicObject contractTypeDy = HLCMCommonRepository
                .queryDynamicObjectByPk("hbss_contracttypes", "group.name", contractTypeId);
        return contractTypeDy.getString("group.name");
    }

    /**
     * Returns null when the template is missing, or when there is no URL and no attachment is
     * found.
     */
    public String getFileName(DynamicObject entryEntity, IFormView view) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        String url = entryEntity.getString("presigndocurl");
        String fileName;
        if (HRStringUtils.isEmpty(url)) {
            DynamicObject attachment = this.getAttachment(entryEntity, view);
            if (Objects.isNull(attachment)){
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            LOGGER.info("signDocUrl:{}", url);
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            // Keeps the last path segment: "a/b/c.pdf" gives "c.pdf". A path with no '/' is kept
            // whole, since lastIndexOf returns -1.
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        return fileName;
    }

    /**
     * Looks up bos_attachment by bill type and finterid, with the primary key passed as a string.
     * In VIEW status it uses the texthis history record, and a null record becomes "0". In other
     * statuses contracttemplate must be non-null, because its key is read directly.
     */
    public DynamicObject getAttachment(DynamicObject entryEntity, IFormView view) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        boolean isView = view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
        QFilter[] filters = isView ? new QFilter[]{new QFilter("fbilltype", "=",
                "hlcm_contracttemplatehis"), new QFilter("finterid", "=", String
                .valueOf(Optional.ofNullable(contractTemplateHis)
                        .map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))} :
                new QFilter[]{new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                        new QFilter("finterid", "=", String
                                .valueOf(contractTemplate.getPkValue()))};
        DynamicObject[] attachments = CommonRepository
                .query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        // When a template has several attachments, only the first row returned is used.
        return attachments[0];
    }

}
