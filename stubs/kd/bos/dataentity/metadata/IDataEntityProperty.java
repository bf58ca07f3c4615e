/* Plain stand-in of the host platform (not the real one): a property of an entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();
}
