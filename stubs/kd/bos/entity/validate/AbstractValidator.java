/* Plain stand-in of the host platform (not the real one): base of operation validators. The host
 * hands a validator the bills of an operation and reads back the errors it adds. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractValidator {
	private DynamicObject[] dataEntities = new DynamicObject[0];
	private final List<String> errorMessages = new ArrayList<>();

	public abstract void validate();

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public void addErrorMessage(DynamicObject dataEntity, String message) {
		errorMessages.add(message);
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}
}
