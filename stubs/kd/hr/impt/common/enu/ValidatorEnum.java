/* Plain stand-in of the host's HR import framework (not the real one): the validator slots a plug-in can fill. */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
	CUSTOM_VALIDATOR
}
