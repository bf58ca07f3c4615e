/* Plain stand-in of the host platform (not the real one): attachment panel; the host puts the uploaded files' data in it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> attachmentData = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    public void setAttachmentData(List<Map<String, Object>> attachmentData) {
        this.attachmentData = attachmentData;
    }
}
