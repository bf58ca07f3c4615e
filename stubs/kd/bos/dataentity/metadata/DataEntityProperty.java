/* Plain stand-in of the host platform (not the real one): a named property, as the host hands it in events. */
package kd.bos.dataentity.metadata;

public class DataEntityProperty implements IDataEntityProperty {
	private final String name;

	public DataEntityProperty(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
