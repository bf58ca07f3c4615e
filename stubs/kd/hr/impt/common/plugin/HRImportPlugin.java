/* Plain stand-in of the host's HR import framework (not the real one): the events an import plug-in receives. */
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
	default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
	}

	default void beforeCallOperation(BeforeCallOperationEventArgs args) {
	}
}
