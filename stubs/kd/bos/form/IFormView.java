/* Plain stand-in of the host platform (not the real one): an open form as a plug-in sees it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    OperationResult invokeOperation(String operateKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void previewAttachment(Map<String, Object> attachment);

    void returnDataToParent(Object data);

    void close();
}
