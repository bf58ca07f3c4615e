/* Plain stand-in of the host platform (not the real one): what a list is opened with. */
package kd.bos.list;

import kd.bos.base.BaseShowParameter;
import kd.bos.entity.filter.ListFilterParameter;

public class ListShowParameter extends BaseShowParameter {
    private String billFormId;
    private boolean hasRight;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
