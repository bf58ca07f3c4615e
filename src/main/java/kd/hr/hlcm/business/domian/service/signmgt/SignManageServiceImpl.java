/*
 * Builds a contract document for one entry row of a sign bill. It looks up the attachment of the
 * row's contract template, reads that file as UTF-8 text, replaces each ${...} keyword with a bill
 * or row value, and stores the result under a fresh random name in the contract folder, keeping
 * the template's extension. Reading and writing both go through the platform's attachment file
 * service.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;

/**
 * ISignManageService on plain-text (UTF-8) templates: a keyword ${field} takes the bill's value of
 * field (a dotted path walks references), ${entry.field} the entry row's; a missing value gives "".
 */
public class SignManageServiceImpl implements ISignManageService {
	static final SignManageServiceImpl INSTANCE = new SignManageServiceImpl();

	/**
	 * Captures everything between "${" and the next "}", so keywords cannot nest and an unclosed
	 * "${" stays as plain text.
	 */
	private static final Pattern KEYWORD = Pattern.compile("\\$\\{([^}]+)}");
	private static final String ENTRY_PREFIX = "entry.";
	private static final String CONTRACT_FOLDER = "/hlcm/signcontract/";

	private SignManageServiceImpl() {
	}

	@Override
	public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject entryRow, boolean flagA, boolean flagB) {
		// The template's primary key is passed as text because the attachment query compares
		// finterid with a string value.
		DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(
				String.valueOf(entryRow.getLong("contracttemplate.id")), "hlcm_contracttemplate", "ffileid");
		if (attachments.length == 0) {
			return null;
		}
		// Only the first attachment is used when a template has several.
		String templatePath = attachments[0].getString("ffileid");
		FileService fileService = FileServiceFactory.getAttachmentFileService();
		String template;
		try (InputStream in = fileService.getInputStream(templatePath)) {
			template = new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		Matcher matcher = KEYWORD.matcher(template);
		StringBuffer contract = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1).trim();
			// A key such as "entry.amount" reads field amount of the row; any other key, such as
			// "person.name", is read from the bill.
			Object value = key.startsWith(ENTRY_PREFIX) ? entryRow.get(key.substring(ENTRY_PREFIX.length()))
					: signBill.get(key);
			// quoteReplacement keeps "$" and "\" in values literal; without it a value such as
			// "$1" would be read as a group reference.
			matcher.appendReplacement(contract, Matcher.quoteReplacement(text(value)));
		}
		matcher.appendTail(contract);

		// For a template at "/a/b/tpl.txt" the result is stored as "/hlcm/signcontract/" plus a
		// random UUID plus ".txt".
		String path = CONTRACT_FOLDER + UUID.randomUUID() + extension(templatePath);
		return fileService.store(path, contract.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The extension with its dot (".txt"), or "" when the file name has none. */
	private static String extension(String path) {
		int dot = path.lastIndexOf('.');
		// Comparing with the last slash ignores dots in folder names: "/a.b/tpl" yields "", and a
		// name with neither dot nor slash compares -1 with -1 and also yields "".
		return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
	}

	private static String text(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		if (value instanceof DynamicObject) {
			// A referenced record prints as its primary key, not its name; a template needs a
			// dotted key such as "person.name" to show a field.
			return String.valueOf(((DynamicObject) value).getPkValue());
		}
		return String.valueOf(value);
	}
}
