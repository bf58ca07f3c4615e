/* Plain stand-in of the host's HR import framework (not the real one): the row logs of an import. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLog {
	private final Map<Integer, List<String>> rowLogs = new LinkedHashMap<>();

	public synchronized void writeRowLog(String sheetName, int startIndex, int endIndex, String msg) {
		rowLogs.computeIfAbsent(startIndex, k -> new ArrayList<>()).add(msg);
	}

	/** The messages written for the row starting at that index; empty when none. */
	public synchronized List<String> getRowLogs(int startIndex) {
		return new ArrayList<>(rowLogs.getOrDefault(startIndex, new ArrayList<>()));
	}
}
