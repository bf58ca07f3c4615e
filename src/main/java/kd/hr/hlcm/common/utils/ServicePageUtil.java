package kd.hr.hlcm.common.utils;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

/**
 * Opens forms from a plug-in's view.
 */
public class ServicePageUtil {
	/**
	 * Opens the mobile form formId from view with that show type and custom parameters.
	 */
	public static void showMobileForm(IFormView view, String formId, ShowType showType, Map<String, Object> customParams) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(showType);
		parameter.setCustomParams(customParams);
		view.showForm(parameter);
	}
}
