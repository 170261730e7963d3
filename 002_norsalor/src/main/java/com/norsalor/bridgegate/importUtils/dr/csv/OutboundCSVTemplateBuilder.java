/*
 * Builds and saves an outbound transformation template from the header row of a CSV or other
 * delimited file. The constructor fixes the field and record delimiters. setTemplateHeader writes
 * those delimiters and fixed flags to otMaint. createTemplate reads the first non-blank line,
 * splits it into field names, and turns each name into a quoted ALPHA field inside one
 * single-occurrence loop. It then saves that loop as the template body. Problems are collected in
 * the errors and warnings lists instead of being thrown. The result of the run can be read through
 * isTemplateCreated and getParsedBody.
 */
package com.norsalor.bridgegate.importUtils.dr.csv;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.function.template.LoopFunctions;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.OutTemplateBuilder;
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

/**
 * TemplateCreator for CSV Outbound Transformation Templates
 */
public class OutboundCSVTemplateBuilder extends OutTemplateBuilder implements ITemplateBuilder {

	/**
	 * Read once by createTemplate; getHeader's try-with-resources closes it, so a builder can
	 * parse only one time.
	 */
	private final InputStream csvData;
	private final List<String> errors;
	private final List<String> warnings;
	private String fieldDelim;
	private String recordDelim;
	private boolean success;
	/**
	 * Stays None until createTemplate runs.
	 */
	private Option<Loop> parsedBody = None.of();
	
	public OutboundCSVTemplateBuilder(InputStream csvStream, String fldDelim, String recDelim) {
		super(Version.getBuild(), "CSV");
		this.csvData = csvStream;
		// Null or empty delimiters fall back to a comma for fields and CRLF for records.
		this.fieldDelim = (fldDelim != null && !fldDelim.isEmpty() ? fldDelim:",");
		this.recordDelim = (recDelim != null && !recDelim.isEmpty() ? recDelim:"\r\n");
		
		this.errors = new ArrayList<String>();
		this.warnings = new ArrayList<String>();
		
		// Any field delimiter other than a comma, such as ";" or a tab, changes the type set by
		// super from "CSV" to "DELIMITED".
		if (!",".equalsIgnoreCase(fieldDelim)) {
			type = "DELIMITED";
		}
		
		success = false;
	}
	
	@Override
	public Map<String, Object> setTemplateHeader(String ignore, String ignore2) {
		HashMap<String,Object> header = new HashMap<String,Object>();
		header.put("FILETYPE",getType());
		header.put("DELIMITER",fieldDelim);
		header.put("LINEDELIMITER",recordDelim);
		header.put("REVISION_ID", "0");
		header.put("TRIMDATA", "FALSE");
		header.put("UNCSV","FALSE");
		header.put("URLDECODE","FALSE");
		header.put("SUPPRESS_EMPTY_RECORDS","FALSE");
		// Both parameters are ignored; the same map is stored on otMaint and returned to the
		// caller.
		otMaint.setTemplateHeader(header);
		return header;
	}

	@Override
	public void createTemplate(String ignore, String ignore2) throws RepositoryException, IOException {
		parsedBody = Option.of(getBodyLoopFromDataFile(csvData));
		otMaint.setBody(parsedBody.getOrElse(new Loop()));
		otMaint.saveTemplate();
		
		// The template is saved even when parsing recorded errors; success only reports whether
		// the errors list stayed empty.
		success = errors.isEmpty();
	}
	
	/**
	 * Never returns null: if parsing throws, the error is recorded and an empty Loop is returned.
	 */
	private Loop getBodyLoopFromDataFile(InputStream data) {
		Loop returnVal = new Loop();
		
		try {
			returnVal = mapCsvToLoops(getHeader(data)).getOrElse(new Loop());
		}
		catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_GETTING_CSV_BODY") + ": " + e.getMessage());
		}
		
		return returnVal;
	}

	/**
	 * Returns the first line that is not blank after trimming, decoded as UTF-8. It returns null
	 * when the stream is empty or holds only blank lines. It returns "" when a read fails.
	 */
	public String getHeader(InputStream data) {
		String headerLine="";
		
		try {
			headerLine=null;
			
			try (BufferedReader br = new BufferedReader(new InputStreamReader(data, "UTF-8"))) {
				while (headerLine==null) {
				    try {
						headerLine=br.readLine();
						if (headerLine != null) {
							headerLine = headerLine.trim();
						}
						if (headerLine != null && headerLine.isEmpty()) {
							headerLine=null;
						}
						else {
							break;
						}
				    }
				    catch (IOException ioe) {
				    	// A non-null value ends the while loop, so a read failure stops the search
				    	// instead of retrying forever.
				    	headerLine = "";
				    }
				}
			}
			catch (java.io.IOException io) {
				io.printStackTrace();
			}
			
			if (headerLine != null && headerLine.endsWith("\r")) {
				headerLine = headerLine.substring(0, headerLine.lastIndexOf("\r"));
			}
		}		
		catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_READING_CSV_FILE") + ": " + e.getMessage());
		}
		
		return headerLine;
	}
	
	/**
	 * A null header line makes the split throw. The catch then records ERR_MAPPING_CSV_FIELDS and
	 * the empty single loop is still returned.
	 */
	private Option<Loop> mapCsvToLoops(String headerLine) {
		Loop initial = new Loop();
		
		try {
			initial.setIsSingle(true);
			
			// The delimiter is regex-escaped so characters such as "|" split literally. Empty
			// tokens are dropped, so "id,,name" gives [id, name].
			final List<String> fields=Pattern.compile(TextUtil.escapeRegex(fieldDelim))
				.splitAsStream(headerLine)
				.filter(s->!s.isEmpty())
				.collect(Collectors.toCollection(ArrayList::new));
			
			if (fields!=null) {
				//iterate over the fields, adding to the enclosing record
				for (String field : fields) {
					Field f = createField("ALPHA",Option.of(field));
					addToLoop(initial, f);
				}
			}
		} catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_MAPPING_CSV_FIELDS")+": "+e.getMessage());
		}
		return Option.of(initial);
	}
	
	private Field createField(String fieldType, Option<String> currentName) {
		Field f = new Field();
		f.setDescr(currentName.getOrElse(""));
		f.setFieldType(fieldType);
		// Only FLOAT and INTEGER fields are unquoted; header fields are always ALPHA, so every one
		// is quoted.
		f.setQuoteData(!"FLOAT".equals(fieldType) && !"INTEGER".equals(fieldType));
		f.setIncludeNull(true);
		f.setSuppressEmptyRepetitionSeparators(false);
		f.setFillChar(" ");
		f.setPaddir("RIGHT");
		return f;
	}
	
	/**
	 * Appends the field unless a field with the same description already exists, so repeated
	 * header names keep their first occurrence. If a child loop has that description, two warnings
	 * are logged and the field is skipped.
	 */
	private Loop addToLoop(Loop loop, Field field) {
		boolean loopExists = CollectionUtil.contains(
				loop.getFieldList(),
				Functions.and(Functions.instanceOf(Loop.class),
						Functions.asPredicate(LoopFunctions.hasDescription(field.getDescr()))));
		/* check if a field with the same name already exists */
		boolean fieldExists = CollectionUtil.contains(
				loop.getFieldList(),
				Functions.and(Functions.instanceOf(Field.class),
						Functions.asPredicate(LoopFunctions.hasDescription(field.getDescr()))));

		if (loopExists) {
			warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + field.getMapName());
			warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
		} else if (!fieldExists) {
			field.setParentLoop(loop);
			loop.getFieldList().add(field);
		}
		return loop;
	}

	@Override
	public List<String> getErrors() {
		// The live lists are returned, not copies.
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
	
	public Option<Loop> getParsedBody() {
		return parsedBody;
	}
}
