package kd.hr.hlcm.business.service;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hlcm.formplugin.mobile.contract.ContractApplyMobHelper;

/**
 * Contract documents of the entry rows of a sign bill form.
 */
public class ContractTplService {

	private ContractTplService() {
	}

	/**
	 * The download (downloadOrPreview true) or preview URL of the document of entry row index, as
	 * ContractApplyMobHelper resolves (or regenerates) it; "" when the row has none. The model is
	 * the view's own and is not needed beyond it.
	 */
	public static String getPreviewOrDownloadUrl(int index, boolean downloadOrPreview, IFormView view, IDataModel model) {
		Map<String, Object> result = ContractApplyMobHelper.getInstance().getPreviewUrlAttachment(index, view);
		if (result == null) {
			return "";
		}
		Object url = result.get(downloadOrPreview ? "downloadUrl" : "previewUrl");
		return url == null ? "" : String.valueOf(url);
	}
}
