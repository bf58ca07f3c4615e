/* Plain stand-in of the host platform (not the real one): turns uploaded panel files into stored bos_attachment records. */
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(AttachmentServiceHelper.class);

    /**
     * attachmentInfo: panel key -> list of panel files (each with "url" of the uploaded file and "name").
     * Each file is copied to "/{appId}/{formId}/{pkId}/{attachment id}/{name}" and gets a bos_attachment
     * record; the stored records are returned (a file that cannot be read is skipped).
     */
    @SuppressWarnings("unchecked")
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pkId, String appId,
            Map<String, Object> attachmentInfo) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        DynamicObjectCollection saved = new DynamicObjectCollection(new DynamicObjectType("bos_attachment"));
        for (Map.Entry<String, Object> panel : attachmentInfo.entrySet()) {
            if (!(panel.getValue() instanceof List)) {
                continue;
            }
            for (Map<String, Object> file : (List<Map<String, Object>>) panel.getValue()) {
                String tempPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath((String) file.get("url"));
                if (tempPath == null || tempPath.isEmpty()) {
                    continue;
                }
                String name = file.get("name") != null ? String.valueOf(file.get("name"))
                        : tempPath.substring(tempPath.lastIndexOf('/') + 1);
                long id = MemoryStore.newId();
                String path = "/" + appId + "/" + formId + "/" + pkId + "/" + id + "/" + name;
                try (InputStream in = fileService.getInputStream(tempPath)) {
                    fileService.store(path, ByteStreams.toByteArray(in));
                } catch (Exception e) {
                    LOGGER.warn("attachment {} not stored: {}", tempPath, e);
                    continue;
                }
                DynamicObject record = helper.generateEmptyDynamicObject();
                record.set("id", id);
                record.set("fbilltype", formId);
                record.set("finterid", String.valueOf(pkId));
                record.set("ffileid", path);
                record.set("fattachmentname", name);
                record.set("fattachmentpanel", panel.getKey());
                helper.saveOne(record);
                saved.add(record);
            }
        }
        return saved;
    }
}
