package kd.hr.hlcm.business.domian.service.hpfs;

import java.util.Set;

/**
 * Developer settings of the module: which labour-relation-type classifications may sign what.
 */
public interface IDevConfigService {
	static IDevConfigService getInstance() {
		return DevConfigServiceImpl.INSTANCE;
	}

	/** Classification ids that may sign a labour contract. */
	Set<Long> parseConLaborTypes();

	/** Classification ids that may sign an employee agreement. */
	Set<Long> parseYgLaborTypes();

	/** Display names of the classification ids, joined with "、". */
	String parseConLaborName(Set<Long> laborTypes);
}
