/* Plain stand-in of the host's HR import framework (not the real one): a custom row validator. */
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {
	public abstract ValidatorOrderEnum setValidatorRole();

	public abstract void validate(List<ImportBillData> billDataList, ImportLog importLog);
}
