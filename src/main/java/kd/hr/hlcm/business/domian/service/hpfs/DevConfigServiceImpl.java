/*
 * Reads developer settings once, when the single instance is built, from hlcm-devconfig.properties
 * on the class path, and turns the comma-separated id lists under con.labor.types and
 * yg.labor.types into ordered sets of classification ids. Display names for such ids come from
 * LabRelTypeEnum. A read failure is rethrown unchecked from the constructor, so it surfaces when
 * the instance is first created.
 */
package kd.hr.hlcm.business.domian.service.hpfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hlcm.common.enums.LabRelTypeEnum;

/**
 * IDevConfigService reading hlcm-devconfig.properties from the class path.
 */
public class DevConfigServiceImpl implements IDevConfigService {
	static final DevConfigServiceImpl INSTANCE = new DevConfigServiceImpl();

	private final Properties settings = new Properties();

	private DevConfigServiceImpl() {
		try (InputStream in = DevConfigServiceImpl.class.getResourceAsStream("/hlcm-devconfig.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Set<Long> parseConLaborTypes() {
		return parseIds("con.labor.types");
	}

	@Override
	public Set<Long> parseYgLaborTypes() {
		return parseIds("yg.labor.types");
	}

	@Override
	public String parseConLaborName(Set<Long> laborTypes) {
		// Unknown ids map to null through getValueByKey, which the joining collector writes as
		// "null"; the order follows the set's iteration.
		return laborTypes.stream().map(LabRelTypeEnum::getValueByKey).collect(Collectors.joining("、"));
	}

	private Set<Long> parseIds(String key) {
		Set<Long> ids = new LinkedHashSet<>();
		// A missing key gives "", whose split yields one empty piece that is skipped; pieces are
		// trimmed, so " 1010, 1020,," gives {1010, 1020} in that order, while a non-numeric piece
		// throws NumberFormatException.
		for (String id : settings.getProperty(key, "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}
}
