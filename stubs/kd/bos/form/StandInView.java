/* Plain stand-in of the host platform (not the real one): one open form or list; it keeps what a plug-in did so a host can read it back. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.StandInModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;
import kd.bos.orm.EntitySchema;

public class StandInView implements IListView {
    /** The forms' control layouts: per form id, control key to control class. */
    private static final JSONObject LAYOUTS = EntitySchema.load("/hlcm-forms.json");
    private final String entityId;
    private final IDataModel model;
    private FormShowParameter formShowParameter = new FormShowParameter();
    private IFormView parentView;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<String, Control> controls = new HashMap<>();
    private String pageId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> cache = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> successes = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private Object returnData;
    private boolean closed;
    private Map<String, Object> previewedAttachment;

    public StandInView(String entityId, IDataModel model) {
        this.entityId = entityId;
        this.model = model;
        formShowParameter.setFormId(entityId);
    }

    public StandInView(String entityId) {
        this(entityId, new StandInModel(new DynamicObject(new DynamicObjectType(entityId))));
    }

    // host setters

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    // IFormView / IListView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /**
     * A key of the form's layout (hlcm-forms.json, by the show parameter's form id) gets a control
     * of the type given there, any other key a plain Control; kept for later calls.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = newControl(formShowParameter.getFormId(), key);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control newControl(String formId, String key) {
        JSONObject layout = formId == null ? null : LAYOUTS.getJSONObject(formId);
        String type = layout == null ? null : layout.getString(key);
        if (type == null) {
            return new Control(key);
        }
        try {
            return (Control) Class.forName(type).getConstructor(String.class).newInstance(key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("control " + key + " of " + formId + ": " + type, e);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only appends the parameter for later reading through getShownForms, unlike the platform,
        // where the form is opened on the client.
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        // Notifications here are only collected in lists for read-back, not shown to anyone as
        // they are on the platform.
        errors.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    /** Records the key; the operation itself is the host's business. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        // Only records the last value given per key, read back through getVisible; no control on a
        // page changes, unlike the platform.
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        // Keeps only the most recent map and opens no preview, unlike the platform.
        previewedAttachment = attachment;
    }

    @Override
    public void returnDataToParent(Object data) {
        // The data is only stored; close does not hand it to the parent's closed callback as the
        // platform does.
        returnData = data;
    }

    @Override
    public void close() {
        closed = true;
    }

    // read-back

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getErrorNotifications() {
        return errors;
    }

    public List<String> getTipNotifications() {
        return tips;
    }

    public List<String> getSuccessNotifications() {
        return successes;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public Map<String, Object> getPreviewedAttachment() {
        return previewedAttachment;
    }
}
