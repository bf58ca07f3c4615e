/* Plain stand-in of the host platform (not the real one): a form model over one DynamicObject. */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class StandInModel implements IDataModel {
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public StandInModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    /** Sets the value only; the host fires propertyChanged on the plug-in itself. */
    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    /** 0 until the host sets another row. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        return row == null ? 0 : row;
    }

    public void setEntryCurrentRowIndex(String entryKey, int index) {
        currentRows.put(entryKey, index);
    }

    /** null when the entry has no such row. */
    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int index) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }
}
