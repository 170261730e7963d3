/*
 * Builds an inbound CSV or delimited template from the header of a data stream. The first
 * non-blank line is split on the field delimiter, and each non-empty column becomes an ALPHA field
 * of a record named UNNAMED1, which is placed under a root record of type NONE. createTemplate
 * saves that tree through itMaint. Failures in each step are caught and added to the errors list
 * instead of being thrown. isTemplateCreated reports success only after createTemplate ends with
 * no errors recorded. getHeader consumes and closes the stream, so a builder can read its data
 * only once.
 */
package com.norsalor.bridgegate.importUtils.dr.csv;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.function.template.InboundTemplateFunctions;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.in.InTemplateBuilder;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.CollectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class InboundCSVTemplateBuilder extends InTemplateBuilder implements
		ITemplateBuilder {

	private final InputStream csvData;

	private final List<String> errors;

	private final List<String> warnings;

	private String fieldDelim;
	private String recordDelim;

	private boolean success;

	private Option<Record> parsedBody = None.of();

	public InboundCSVTemplateBuilder(InputStream csvStream,
			String fldDelim, String recDelim) {
		super(Version.getBuild(), "CSV");
		csvData = csvStream;
		// Null or empty delimiters fall back to a comma for fields and CRLF for records.
		this.fieldDelim = fldDelim == null || fldDelim.isEmpty() ? "," : fldDelim;
		this.recordDelim = recDelim == null || recDelim.isEmpty() ? "\r\n" : recDelim;
		errors = new ArrayList<String>();
		warnings = new ArrayList<String>();
		// Any field delimiter other than a comma marks the template as DELIMITED; for example, "|"
		// gives DELIMITED.
		if (!",".equalsIgnoreCase(fieldDelim)) {
			type = "DELIMITED";
		}
		success = false;
	}

	@Override
	public Map<String, Object> setTemplateHeader(String xmlLocation,
			String xmlTemplate) {
		Map<String, Object> header = new HashMap<String, Object>();
		header.put("FILETYPE", this.getType());
		header.put("DELIMITER", this.fieldDelim);
		header.put("LINEDELIMITER", this.recordDelim);
		header.put("REVISION_ID", "0");
		header.put("TRIMDATA", "FALSE");
		header.put("UNCSV", "FALSE");
		header.put("URLDECODE", "FALSE");
		super.itMaint.setTemplateHeader(header);
		return header;
	}

	@Override
	public void createTemplate(String ignore, String ignore2)
			throws RepositoryException, IOException {

		this.parsedBody = Option.of(getBodyRecordFromDataFile(csvData));

		super.itMaint.setBody(parsedBody.getOrElse(new Record()));
		super.itMaint.saveTemplate();

		// Errors added by any earlier step count here too, including header and field mapping
		// failures.
		success = errors.isEmpty();
	}

	/**
	 * read CSV data file and parse the first line to create the first record
	 * and fields for those headers
	 */
	private Record getBodyRecordFromDataFile(
			InputStream data) {
		// If parsing throws, an empty Record is returned and the error is recorded.
		Record returnVal = new Record();
		try {
			returnVal = mapCsvToFields(getHeader(data))
					.getOrElse(new Record());
		} catch (Exception e) {
			errors.add(LocalizedText
					.getLocalizedString("ERR_GETTING_CSV_BODY")
					+ ": " + e.getMessage());
		}
		return returnVal;
	}

	public String getHeader(InputStream data) {
		String headerLine = "";

		try {
			headerLine = null;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(data, "UTF-8"))) {
			// Blank or whitespace-only lines are skipped. End of stream leaves null, and a read
			// failure sets "", which ends the loop.
			while (headerLine == null) {
				try {
					headerLine = br.readLine();
					if (headerLine != null) {
						headerLine = headerLine.trim();
					}
					if (headerLine != null && headerLine.isEmpty()) {
						headerLine = null;
					} else
						break;
				} catch (IOException e) {
					headerLine = "";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

			// take off the last \r
			if (headerLine != null && headerLine.endsWith("\r")) {
				headerLine = headerLine.substring(0, headerLine.lastIndexOf("\r"));
			}

		} catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_READING_CSV_FILE")
					+ ": " + e.getMessage());
		}

		// Returns the trimmed first non-blank line, null at end of stream, or "" on a read
		// failure.
		return headerLine;

	}

	/**
	 * Read the first line of the CSV data and create fields for these columns
	 *
	 * @param headerLine
	 * @return Option<Record> initial
	 */
	private Option<Record> mapCsvToFields(String headerLine) {
		Record initial = new Record();
		try {
			initial.setRecordType("NONE");
			// default name UNNAMED1

			List<String> fields = Pattern.compile(TextUtil.escapeRegex(fieldDelim))
					.splitAsStream(headerLine)
					.filter(s -> (!s.isEmpty()))
					.collect(Collectors.toCollection(ArrayList::new));
			if (fields != null) {
				Record rootRecord = new Record();
				rootRecord.setRecordType("UNNAMED1");
				rootRecord.setParent("NONE");
				rootRecord.setParentRecord(initial);
				rootRecord.setGuiXMLSortOrder(0);
				// Duplicate names are filtered by addToRecord. For example, "id,name,id" yields
				// only the fields id and name.
				for (String field : fields) {
					Field f = createField(Option.of(field));
					addToRecord(rootRecord, f);
				}
				// add the new record, and it's fields, to the main record
				initial.getRecordList().add(rootRecord);
			}
		} catch (Exception e) {
			errors.add(LocalizedText
					.getLocalizedString("ERR_MAPPING_CSV_FIELDS")
					+ ": " + e.getMessage());
		}
		return Option.of(initial);

	}

	/**
	 * Default field creation function
	 */

	public final static Field createField(Option<String> name) {
		Field f = new Field();
		// The map name and field name take the column text, and the description falls back to ""
		// when the name is None.
		f.setMapName(name.orNull());
		f.setFieldName(name.orNull());
		f.setDescr(name.getOrElse(""));
		f.setFieldType("ALPHA");

		f.setIsAttribute(false);
		f.setGuiXMLSortOrder(0);
		return f;
	}

	/**
	 * If no field or record in this record by this name, add it. Warnings are
	 * added when a record by the same name already exists.
	 */
	private Record addToRecord(Record record, Field field) {
		// Both checks match on the field's map name. A child record matches on its record type and
		// a field matches on its map name.
		boolean recordExists = CollectionUtil.contains(record.getRecordList(),
				Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));
		boolean fieldExists = CollectionUtil.contains(record.getFieldList(),
				Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));
		// A child record with the same name wins: two warnings are added and the field is not
		// attached.
		if (recordExists) {
			warnings.add(LocalizedText
					.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME")
					+ ": " + field.getMapName());
			warnings.add(LocalizedText
					.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
		} else if (fieldExists) {
			// A field with the same map name is dropped without a warning.
			return record;
		} else {
			field.setParentRecord(record);
			record.getFieldList().add(field);
		}
		return record;
	}

	public Option<Record> getParsedBody() {
		return parsedBody;
	}

	@Override
	public List<String> getErrors() {
		return errors;
	}

	@Override
	public List<String> getWarnings() {
		return warnings;
	}

	@Override
	public boolean isTemplateCreated() {
		return success;
	}
}
