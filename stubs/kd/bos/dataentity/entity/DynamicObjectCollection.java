/* Plain stand-in of the host platform (not the real one): the rows of an entry (or a multi-reference). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final DynamicObjectType rowType;

	public DynamicObjectCollection(DynamicObjectType rowType) {
		this.rowType = rowType;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(rowType);
		add(row);
		return row;
	}

	public DynamicObjectType getRowType() {
		return rowType;
	}
}
