/*
 * Turns JSON input into relations and outbound records. processData reads the input as a token
 * stream and threads one parser state through three processors: START_OBJECT tokens, END_OBJECT
 * tokens and scalar values. Each relation completed through that state goes to a sink, which
 * counts it and creates its outbound record at once. getField instead reads the whole input into a
 * tree to look up one value. Both read the reader inherited from the base handler, and processData
 * also uses the inherited parser, so a parser must be set before it is called.
 */
package com.norsalor.bridgegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.format.DataFormatter;
import com.norsalor.bridgegate.format.StandardDateFormatter;
import com.norsalor.bridgegate.format.StandardFloatFormatter;
import com.norsalor.bridgegate.format.StandardIntegerFormatter;
import com.norsalor.bridgegate.format.StandardStringFormatter;
import com.norsalor.bridgegate.handler.json.JSONRelationHandler;
import com.norsalor.bridgegate.parser.RelationHandler;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParser;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParserFactory;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonToken;
import com.norsalor.bridgegate.parser.json.JSONEndObjectProcessor;
import com.norsalor.bridgegate.parser.json.JSONObjectProcessor;
import com.norsalor.bridgegate.parser.json.JSONParserState;
import com.norsalor.bridgegate.parser.json.JSONTokenProcessor;
import com.norsalor.bridgegate.parser.json.JSONValueProcessor;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.log.Log;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads JSON data as a stream of tokens: objects become relations of the template's records,
 * values the fields of those relations, and each finished top-level relation is translated at
 * once, so a large document is never held whole.
 */
public class StreamingDataHandler extends DataHandlerBase {
	private static final long serialVersionUID = 1L;

	public StreamingDataHandler() {
		super();
	}

	public StreamingDataHandler(InputStream stream, String charsetName, CustomCharMapping customCharMapping) {
		super(stream, charsetName, customCharMapping);
	}

	/**
	 * The text of the first value at the path of field names (an array stands for its first
	 * element); null when the path is not in the data.
	 */
	public String getField(ImmutableList<String> path) {
		try {
			// The reader is prepared before Jackson reads the whole document into memory as a
			// tree.
			initInReader();
			JsonNode node = new ObjectMapper().readTree(inReader);
			for (String name : path) {
				// Before each name, arrays are narrowed to their first element, and an empty array
				// ends the walk with null. For example, the path ["a","b"] over {"a":[{"b":5}]}
				// gives "5".
				while (node != null && node.isArray()) {
					node = node.size() > 0 ? node.get(0) : null;
				}
				node = node == null ? null : node.get(name);
			}
			// The value found at the end of the path is unwrapped the same way, so {"x":[7,8]}
			// with ["x"] gives "7".
			while (node != null && node.isArray()) {
				node = node.size() > 0 ? node.get(0) : null;
			}
			// Objects, arrays and JSON null give null. Numbers and booleans give their text, such
			// as "true".
			return node == null || node.isNull() || node.isContainerNode() ? null : node.asText();
		} catch (Exception e) {
			// Any failure is logged at debug level and gives null, the same result as a missing
			// path.
			Log.debug(getClass(), "Could not read the JSON field " + path + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	public Relation processData(DataCollector dataCollector, Relation relation, String recordType, Map<String, ?> templateHeader,
			InboundTemplate inTemplate, Translator translator) throws BridgeGateException {
		this.wfSession = translator.getWfSession();
		final TranslatorInfo translatorInfo = translator.getTranslatorInfo();
		translatorInfo.setTemplateHeader(templateHeader);
		parser.setWfItemId(wfItemId);
		parser.setTranslator(translator);
		parser.setTranslatorInfo(translatorInfo);
		parser.setInTemplate(inTemplate);
		// A session the parser already holds is kept.
		if (parser.getWfSession() == null) {
			parser.setWfSession(wfSession);
		}
		// Runs once for each relation the state completes. It records the relation as the latest
		// one, adds one to the record count and translates it at once.
		RelationHandler sink = new RelationHandler() {
			@Override
			public void apply(Relation rel) {
				lastRelation = rel;
				translatorInfo.setRecordCount(translatorInfo.getRecordCount() + 1);
				createOutRecord(rel, translatorInfo);
			}
		};
		JSONTokenProcessor objects = new JSONObjectProcessor();
		JSONTokenProcessor endObjects = new JSONEndObjectProcessor();
		// The value processor picks its formatter from the field type through formatterFor.
		JSONTokenProcessor values = new JSONValueProcessor() {
			@Override
			protected DataFormatter createDataFormatter(JSONParserState state, Field field) {
				return formatterFor(field, state.getTranslatorInfo());
			}
		};
		try {
			initInReader();
			BridgeGateJsonParser tokens = BridgeGateJsonParserFactory.createParser(inReader);
			// The state starts with no current relation. Each processor returns a new state, which
			// replaces the old one for the next token.
			JSONParserState state = new JSONParserState(translatorInfo, wfSession, new JSONRelationHandler(sink), None.<Relation>of());
			for (BridgeGateJsonToken token : tokens) {
				switch (token.getToken()) {
				case START_OBJECT:
					state = objects.process(state, token);
					break;
				case END_OBJECT:
					state = endObjects.process(state, token);
					break;
				case VALUE_STRING:
				case VALUE_NUMBER_INT:
				case VALUE_NUMBER_FLOAT:
				case VALUE_TRUE:
				case VALUE_FALSE:
					state = values.process(state, token);
					break;
				// Every other token kind is skipped here, so only objects and scalar values change
				// the state.
				default:
					break;
				}
			}
		} catch (BridgeGateException e) {
			// The handler's own exceptions pass through unchanged. Any other exception goes to
			// processUnknownException, and processData then returns null.
			throw e;
		} catch (Exception e) {
			processUnknownException(e);
			return null;
		}
		// If the sink never ran, the relation passed in is returned.
		return lastRelation != null ? lastRelation : relation;
	}

	/** The formatter for the field's type; text for any other type. */
	static DataFormatter formatterFor(Field field, TranslatorInfo translatorInfo) {
		// Type names must match exactly and in upper case: "integer" or a null type gets the
		// string formatter.
		String type = field.getFieldType();
		if ("INTEGER".equals(type)) {
			return new StandardIntegerFormatter(translatorInfo);
		} else if ("FLOAT".equals(type)) {
			return new StandardFloatFormatter(translatorInfo);
		} else if ("DATE".equals(type)) {
			return new StandardDateFormatter(translatorInfo);
		}
		return new StandardStringFormatter(translatorInfo);
	}
}
