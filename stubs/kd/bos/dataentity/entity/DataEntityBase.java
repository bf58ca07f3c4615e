/* Plain stand-in of the host platform (not the real one): base of the data entities. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
	public abstract Object getPkValue();
}
