package kd.hr.hlcm.formplugin.mobile.contract;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Common base of the mobile contract-apply plug-ins. The form plug-in base already gives what the
 * subclasses call (getControl, addClickListeners, the click listener and the event methods); keys
 * it does not own are left to the subclass.
 */
public class ContractApplyCommonMobPlugin extends AbstractFormPlugin {
}
