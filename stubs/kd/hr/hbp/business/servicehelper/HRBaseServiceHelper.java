/* Plain stand-in of the host platform (not the real one): queries and saves one entity in the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
	private final String entityName;

	public HRBaseServiceHelper(String entityName) {
		this.entityName = entityName;
	}

	/** Whole records (the select list is not applied); null filters give all. */
	public DynamicObject[] query(String selectFields, QFilter[] filters) {
		return MemoryStore.find(entityName, filters).toArray(new DynamicObject[0]);
	}

	public DynamicObject queryOne(String selectFields, Object pk) {
		return MemoryStore.get(entityName, pk);
	}

	public DynamicObject queryOne(Object pk) {
		return MemoryStore.get(entityName, pk);
	}

	public DynamicObject loadSingle(Object pk) {
		return MemoryStore.get(entityName, pk);
	}

	public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
		return query(null, filters);
	}

	public DynamicObject generateEmptyDynamicObject() {
		return new DynamicObject(new DynamicObjectType(entityName));
	}

	public Object saveOne(DynamicObject dy) {
		return MemoryStore.save(dy).getPkValue();
	}
}
