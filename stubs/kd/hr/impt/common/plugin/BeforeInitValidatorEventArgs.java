/* Plain stand-in of the host's HR import framework (not the real one): lets a plug-in set its validators. */
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {
	private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);
	private final ConcurrentHashMap<String, Object> customParams;

	public BeforeInitValidatorEventArgs(ConcurrentHashMap<String, Object> customParams) {
		this.customParams = customParams;
	}

	public void setValidator(ValidatorEnum type, AbstractValidateHandler handler) {
		validators.put(type, handler);
	}

	public AbstractValidateHandler getValidator(ValidatorEnum type) {
		return validators.get(type);
	}

	/** The import's custom params: the same map reaches beforeCallOperation. */
	public ConcurrentHashMap<String, Object> getCustomParams() {
		return customParams;
	}
}
