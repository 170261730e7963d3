/*
 * Builds an outbound JSON template body, a tree of Loop records holding typed Field entries,
 * either from a sample JSON document or, when the schema flag is set, from a JSON Schema.
 * createTemplate reads the input stream once and picks the path. It stores the resulting tree
 * through the inherited otMaint and saves it. Parse and read problems are collected in the errors
 * and warnings lists rather than thrown, and success means no error was recorded. Sample data is
 * folded token by token through TokenMapper, whose accumulator is the current Loop. Schemas are
 * walked recursively over their property schemas, giving a child Loop per object and a field per
 * scalar.
 */
package com.norsalor.bridgegate.importUtils.dr.json.builder;

import static com.norsalor.bridgegate.function.Functions.and;
import static com.norsalor.bridgegate.function.Functions.asPredicate;
import static com.norsalor.bridgegate.function.Functions.instanceOf;
import static com.norsalor.bridgegate.function.template.LoopFunctions.createNewLoop;
import static com.norsalor.bridgegate.function.template.LoopFunctions.hasDescription;
import static com.norsalor.util.CollectionUtil.contains;
import static com.norsalor.util.CollectionUtil.find;
import static com.norsalor.util.CollectionUtil.foldLeft;
import static com.norsalor.util.CollectionUtil.toIterable;
import static com.norsalor.util.iterator.IteratorUtil.from;

import com.fasterxml.jackson.core.JsonToken;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.out.OutTemplateBuilder;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParser;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParserFactory;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonToken;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.everit.json.schema.ArraySchema;
import org.everit.json.schema.BooleanSchema;
import org.everit.json.schema.CombinedSchema;
import org.everit.json.schema.ConditionalSchema;
import org.everit.json.schema.ConstSchema;
import org.everit.json.schema.EmptySchema;
import org.everit.json.schema.EnumSchema;
import org.everit.json.schema.FalseSchema;
import org.everit.json.schema.NotSchema;
import org.everit.json.schema.NullSchema;
import org.everit.json.schema.NumberSchema;
import org.everit.json.schema.ObjectSchema;
import org.everit.json.schema.ReferenceSchema;
import org.everit.json.schema.Schema;
import org.everit.json.schema.StringSchema;
import org.everit.json.schema.TrueSchema;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OutboundJsonTemplateBuilder extends OutTemplateBuilder implements ITemplateBuilder {
	/**
	 * Localized messages from parsing; createTemplate treats any entry as failure.
	 */
	private final List<String> errors = new ArrayList<String>();
	private final List<String> warnings = new ArrayList<String>();
	/**
	 * Set only by createTemplate, so false until a template has been saved.
	 */
	private boolean success = false;
	private boolean isSchema;
	/**
	 * Read and closed by the first createTemplate call.
	 */
	private final InputStream jsonData;
	/**
	 * Null until createTemplate runs; then holds the built root loop, if any.
	 */
	private Option<Loop> parsedBody;
	/**
	 * Scratch holder for the latest same-name warning text; being static, it is shared by all
	 * instances.
	 */
	private static String msg = "";

	public OutboundJsonTemplateBuilder(InputStream jsonFile) {
		this(jsonFile, false);
	}

	public OutboundJsonTemplateBuilder(InputStream jsonFile, boolean _isSchema) {
		super(Version.getVersion(), "JSON");
		this.jsonData = jsonFile;
		this.isSchema = _isSchema;
	}

	/**
	 * Both arguments are ignored: the header is fixed, with every delimiter a comma, and is handed
	 * to otMaint as well as returned.
	 */
	@Override
	public Map<String, Object> setTemplateHeader(String ignore, String ignore2) {
		HashMap<String, Object> header = new HashMap<String, Object>();
		header.put("FILETYPE", "JSON");
		header.put("DELIMITER", ",");
		header.put("LINEDELIMITER", ",");
		header.put("REPETITION_DELIMITER", ",");
		header.put("SUPP_ATTRIB_MSSNG_FIELD_IDENTIFIER", "FALSE");
		header.put("SUPPRESS_EMPTY_RECORDS", "FALSE");
		otMaint.setTemplateHeader(header);
		return header;
	}

	@Override
	public void createTemplate(String ignore, String ignore2) throws RepositoryException, IOException {
		// Falls back to an empty Loop when parsing gave none, so a template is still saved after
		// errors and success then reports false.
		this.parsedBody = Option.of(getBodyLoopFromDataFile(jsonData));
		otMaint.setBody(parsedBody.getOrElse(new Loop()));
		otMaint.saveTemplate();
		success = errors.isEmpty();
	}

	/**
	 * Returns the built loop, or an empty Loop after a caught parse or read error; the stream is
	 * closed in every case and a failure to close is only logged.
	 */
	private Loop getBodyLoopFromDataFile(InputStream data) {
		try {
			// The schema path catches every Exception itself, so the catch clauses below serve the
			// sample-data path.
			if (isSchema()) {
				return mapJsonSchemeToLoops(data).getOrElse(new Loop());
			}
			BridgeGateJsonParser parser = BridgeGateJsonParserFactory.createParser(data);
			return mapJsonToLoops(parser).getOrElse(new Loop());
		} catch (BridgeGateParseException e) {
			errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
		} catch (IOException e) {
			errors.add(LocalizedText.getLocalizedString("ERR_READING_DATA_FILE") + ": " + e.getMessage());
		} finally {
			try {
				data.close();
			} catch (IOException e) {
				Log.debug(getClass(), " error closing stream.");
			}
		}
		return new Loop();
	}

	/**
	 * parent starts null, so the root loop is always newly created and nothing is removed from a
	 * parent. Returns the root filled with the top-level properties, the bare root when the schema
	 * is not an object, or an empty Option when an exception reaches the outer catch, whose
	 * message is then recorded.
	 */
	private Option<Loop> mapJsonSchemeToLoops(InputStream schemaStream) {
		try {
			Loop parent = null;
			Loop loop = null;
			JSONObject rawSchema = new JSONObject(new JSONTokener(schemaStream));
			if (rawSchema != null) {
				Schema schema = null;
				
				// The first attempt has already read the stream into rawSchema, so the retry below
				// must rewind it.
				try {
					schema = SchemaLoader.load(rawSchema);
				} catch(Exception e) {
					schema = null;
					
					// retry without the lines containing '$id' or '$schema'
					if(schemaStream.markSupported())
					{
						// The retry needs mark support. Filtering drops whole lines, so any other
						// content sharing a line with $id or $schema is lost too; a schema written
						// on one line is dropped entirely and the retry fails.
						schemaStream.reset();
						String newLine = System.getProperty("line.separator");
						BufferedReader reader = new BufferedReader(new InputStreamReader(schemaStream));
						StringBuilder result = new StringBuilder();
						String line;
						while((line = reader.readLine()) != null){
							
							if(!line.contains("$id") && !line.contains("$schema")){
							   if(result.length() > 0){
								   result.append(newLine);
							   }
							   result.append(line);
							}
						}
						
						try {
							rawSchema = new JSONObject(new JSONTokener(result.toString()));
							schema = SchemaLoader.load(rawSchema);
						} catch(Exception ex) {
							schema = null;
						}
					}
					
					// When the retry was impossible or failed, the first exception is rethrown and
					// recorded by the outer catch.
					if(schema == null)
					{
						throw e;
					}
				}
				if (schema != null) {
					// Without a title, the root loop is named root.
					String name = schema.getTitle();
					if (name == null || name.isEmpty()) {
						name = "root";
					}
					warnings.addAll(removeFieldsWithName(parent, name));
					Option<Loop> preexisting = parent == null ? None.<Loop> of() : find(parent.getFieldList(),
							and(asPredicate(hasDescription(name)), instanceOf(Loop.class)));
					loop = preexisting.getOrElse(createNewLoop(Option.of(parent), name));

					parent = loop;
					// Only an object schema yields content; any other root kind records an error
					// but still returns the empty root loop.
					if (schema instanceof ObjectSchema) {
						List<String> requiredList = ((ObjectSchema) schema).getRequiredProperties();
						if (requiredList == null || requiredList.isEmpty()) {
							requiredList = new ArrayList<String>();
						}

						// Required names are matched against property keys in
						// createFieldFromSchema; the recursive call returns the same root, or null
						// if its walk failed.
						loop = mapJsonSchemeToLoopsRecursive(parent, ((ObjectSchema) schema).getPropertySchemas(),
								requiredList).orNull();

					} else {
						errors.add(
								LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Not an Object Schema");
					}
				} else {
					errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Unable to load Schema.");
				}
			} else {
				errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Unable to load Schema.");
			}
			return Option.of(loop);
		} catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
			return None.of();
		}
	}

	/**
	 * Marks the field required when its name is in the list; a null list marks nothing.
	 */
	private Field createFieldFromSchema(String type, String name, boolean insideArray, List<String> requiredProperties) {
		Field f = createField(type, Option.of(name), insideArray);
		if (requiredProperties != null && requiredProperties.contains(name)) {
			f.setRequired(true);
		}
		return f;
	}

	/**
	 * Adds entries to parent per property key: object schemas and arrays of objects or references
	 * become child loops filled by recursion, scalars become fields, and the other schema kinds
	 * below are skipped. It returns parent itself, not the last child. An exception at this level
	 * stops the remaining keys, records the error and returns an empty Option; a failure inside a
	 * nested call is handled there, and this walk goes on.
	 */
	private Option<Loop> mapJsonSchemeToLoopsRecursive(Loop parent, Map<String, Schema> propertySchemas,
			List<String> requiredProperties) {
		try {
			Loop loop = parent;
			if (propertySchemas != null && !propertySchemas.isEmpty()) {
				for (String key : propertySchemas.keySet()) {
					Schema propertySchema = propertySchemas.getOrDefault(key, null);
					if (propertySchema instanceof ArraySchema) {

						// Only the single items schema for all elements is inspected; a null one,
						// as with per-position items, falls to the ALPHA case.
						Schema allItemSchema = ((ArraySchema) propertySchema).getAllItemSchema();
						if (allItemSchema instanceof ReferenceSchema) {

							String name = key;
							if (name == null || name.isEmpty()) {
								name = "root";
							}
							// Before the child loop is made, plain fields of the same name in
							// parent are removed with a warning, and an existing loop of that name
							// is reused, so equal keys merge into one loop.
							warnings.addAll(removeFieldsWithName(parent, name));
							Option<Loop> preexisting = parent == null ? None.<Loop> of() : find(parent.getFieldList(),
									and(asPredicate(hasDescription(name)), instanceOf(Loop.class)));
							loop = preexisting.getOrElse(createNewLoop(Option.of(parent), name));

							// The referred schema is cast to ObjectSchema, so a reference to any
							// other kind throws and is recorded as an error; the null required
							// list leaves every field under a reference optional.
							loop = mapJsonSchemeToLoopsRecursive(loop,
									((ObjectSchema) ((ReferenceSchema) allItemSchema).getReferredSchema())
											.getPropertySchemas(),
									null).orNull();
						} else if (allItemSchema instanceof ObjectSchema) {
							String name = key;
							if (name == null || name.isEmpty()) {
								name = "root";
							}
							warnings.addAll(removeFieldsWithName(parent, name));
							Option<Loop> preexisting = parent == null ? None.<Loop> of() : find(parent.getFieldList(),
									and(asPredicate(hasDescription(name)), instanceOf(Loop.class)));
							loop = preexisting.getOrElse(createNewLoop(Option.of(parent), name));

							List<String> requiredList = ((ObjectSchema) allItemSchema).getRequiredProperties();
							if (requiredList == null || requiredList.isEmpty()) {
								requiredList = new ArrayList<String>();
							}
							loop = mapJsonSchemeToLoopsRecursive(loop, ((ObjectSchema) allItemSchema).getPropertySchemas(),
									requiredList).orNull();

						} else if (allItemSchema instanceof NumberSchema) {
							// Arrays of numbers become one repeating field, e.g. items of type
							// integer give a repeating INTEGER field, any other number items a
							// repeating FLOAT.
							loop = addToLoop(parent,
									createFieldFromSchema(
											((NumberSchema) allItemSchema).requiresInteger() ? "INTEGER" : "FLOAT", key,
											true, requiredProperties));
						} else {
							// Arrays of strings, booleans or any unmatched item kind become one
							// repeating ALPHA field.
							loop = addToLoop(parent, createFieldFromSchema("ALPHA", key, true, requiredProperties));
						}
					} else if (propertySchema instanceof BooleanSchema) {
						// Booleans are stored as text.
						loop = addToLoop(parent, createFieldFromSchema("ALPHA", key, false, requiredProperties));
					} else if (propertySchema instanceof CombinedSchema) {
						// not mapped
					} else if (propertySchema instanceof ConditionalSchema) {
						// not mapped
					} else if (propertySchema instanceof ConstSchema) {
						// not mapped
					} else if (propertySchema instanceof EmptySchema) {
						// not mapped
					} else if (propertySchema instanceof EnumSchema) {
						// not mapped
					} else if (propertySchema instanceof FalseSchema) {
						// not mapped
					} else if (propertySchema instanceof NotSchema) {
						// not mapped
					} else if (propertySchema instanceof NullSchema) {
						// not mapped
					} else if (propertySchema instanceof NumberSchema) {
						loop = addToLoop(parent,
								createFieldFromSchema(
										((NumberSchema) propertySchema).requiresInteger() ? "INTEGER" : "FLOAT", key,
										false, requiredProperties));
					} else if (propertySchema instanceof ObjectSchema) {
						String name = key;
						if (name == null || name.isEmpty()) {
							name = "root";
						}
						warnings.addAll(removeFieldsWithName(parent, name));
						Option<Loop> preexisting = parent == null ? None.<Loop> of() : find(parent.getFieldList(),
								and(asPredicate(hasDescription(name)), instanceOf(Loop.class)));
						loop = preexisting.getOrElse(createNewLoop(Option.of(parent), name));

						List<String> requiredList = ((ObjectSchema) propertySchema).getRequiredProperties();
						if (requiredList == null || requiredList.isEmpty()) {
							requiredList = new ArrayList<String>();
						}
						loop = mapJsonSchemeToLoopsRecursive(loop, ((ObjectSchema) propertySchema).getPropertySchemas(),
								requiredList).orNull();

					} else if (propertySchema instanceof ReferenceSchema) {
						// not mapped
					} else if (propertySchema instanceof StringSchema) {
						loop = addToLoop(parent, createFieldFromSchema("ALPHA", key, false, requiredProperties));
					} else if (propertySchema instanceof TrueSchema) {
						// not mapped
					} else {
						// not mapped
					}
				}
			}

			return Option.of(parent);

		} catch (Exception e) {
			errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
			return None.of();
		}
	}

	/**
	 * Folds every parser token through a fresh TokenMapper starting from a null accumulator, so
	 * the first START_OBJECT creates the first loop; the result is whichever loop the fold ends
	 * on, and the mapper's warnings are copied over afterwards.
	 */
	private Option<Loop> mapJsonToLoops(BridgeGateJsonParser parser) {
		TokenMapper mapper = new TokenMapper();
		Loop parsed = foldLeft(null, toIterable(parser), mapper);
		warnings.addAll(mapper.getWarnings());
		return Option.of(parsed);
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

	public Option<Loop> getParsedBody() {
		return parsedBody;
	}

	/**
	 * Fold step that applies one token to the current Loop and returns the loop the next token
	 * works on. insideArray carries state between tokens: START_ARRAY sets it and the first later
	 * token that is not a field name clears it. The constructor is private, so mapJsonToLoops
	 * makes the only instances, one per fold.
	 */
	public static class TokenMapper implements Function2<Loop, BridgeGateJsonToken, Loop> {
		private boolean insideArray;
		private final List<String> warnings = Lists.newArrayList();

		private TokenMapper() {
			insideArray = false;
		}

		@Override
		public Loop apply(Loop parent, BridgeGateJsonToken token) {
			Loop loop = parent;
			switch (token.getToken()) {
			case START_ARRAY:
				insideArray = true;
				break;
			// Falls through to the shared break after clearing the flag.
			case END_ARRAY:
				insideArray = false;
			case FIELD_NAME:
			case NOT_AVAILABLE:
				break;
			// Moves up to the enclosing loop, except that a null loop is kept.
			case END_OBJECT:
				loop = parent.isNullLoop() ? parent : parent.getParentLoop();
				break;
			case START_OBJECT:
				// Unnamed objects, such as the top level, become a loop named root; a loop of the
				// same name already in parent is reused after same-named plain fields are removed.
				String name = token.getCurrentName().getOrElse("root");
				warnings.addAll(removeFieldsWithName(parent, name));
				Option<Loop> preexisting = parent == null ? None.<Loop> of() : find(parent.getFieldList(),
						and(asPredicate(hasDescription(name)), instanceOf(Loop.class)));
				loop = preexisting.getOrElse(createNewLoop(Option.of(parent), name));
				break;
			case VALUE_NUMBER_FLOAT:
				loop = addToLoop(parent, createField("FLOAT", token.getCurrentName()));
				break;
			case VALUE_NUMBER_INT:
				loop = addToLoop(parent, createField("INTEGER", token.getCurrentName()));
				break;
			case VALUE_NULL:
			case VALUE_FALSE:
			case VALUE_TRUE:
				// Null and boolean values become ALPHA fields.
				loop = addToLoop(parent, createField("ALPHA", token.getCurrentName()));
				break;
			case VALUE_STRING:
				// String values are probed for a date pattern.
				loop = addToLoop(parent, getAmbiguousField(token.getCurrentName(), token.getValue()));
				break;
			default:
				break;
			}

			// With an array of numbers, START_ARRAY sets the flag, the first value makes a
			// repeating INTEGER field and createField clears the flag, and later values of the
			// same name add nothing in addToLoop. This check also clears the flag after a
			// START_OBJECT, so fields of objects inside arrays are not repeating.
			if (insideArray && token.getToken() != JsonToken.FIELD_NAME && token.getToken() != JsonToken.START_ARRAY) {
				insideArray = false;
			}

			return loop;
		}

		/**
		 * Deletes every plain Field in parent whose description equals name, adding one warning
		 * per deleted field and a closing warning when any was deleted; loops of that name are
		 * kept.
		 */
		private Collection<? extends String> removeFieldsWithName(Loop parent, String name) {
			List<String> localWarnings = Lists.newArrayList();
			for (Loop realParent : Option.of(parent)) {
				Iterator<Object> preexistingFields = from(realParent.getFieldList())
						.filter(and(asPredicate(hasDescription(name)),
						instanceOf(Field.class)));
				while (preexistingFields.hasNext()) {
					preexistingFields.next();
					localWarnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + name);
					preexistingFields.remove();
				}
			}
			if (!localWarnings.isEmpty()) {
				localWarnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
			}
			return localWarnings;
		}

		/**
		 * Adds field unless a loop or field of the same description is already there, and always
		 * returns loop as the accumulator. A clash with a loop keeps the loop and records the
		 * same-name warning, built from the field's map name, with the using-record warning, once
		 * per message; a clash with a field is ignored silently, which collapses repeated array
		 * elements into one field.
		 */
		private Loop addToLoop(Loop loop, Field field) {
			boolean loopExists = contains(loop.getFieldList(), and(instanceOf(Loop.class), asPredicate(hasDescription(field.getDescr()))));
			boolean fieldExists = contains(loop.getFieldList(), and(instanceOf(Field.class), asPredicate(hasDescription(field.getDescr()))));
			if (loopExists) {
				msg = LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + field.getMapName();
				if(!warnings.contains(msg)) {
					warnings.add(msg);
					warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
				}
			} else if(!fieldExists) {
				field.setParentLoop(loop);
				loop.getFieldList().add(field);
			}
			return loop;
		}

		/**
		 * The loop body runs at most once: when DateUtil finds a pattern for the value, a DATE
		 * field carries that pattern; otherwise the field is ALPHA.
		 */
		private Field getAmbiguousField(Option<String> currentName, String value) {
			Option<String> dateFormat = DateUtil.getDateFormatFromString(value);
			//noinspection LoopStatementThatDoesntLoop
			for (String format : dateFormat) {
				Field f = createField("DATE", currentName);
				f.setPattern(format);
				return f;
			}
			return createField("ALPHA", currentName);
		}

		/**
		 * Description comes from the JSON name or an empty string, and every type but FLOAT and
		 * INTEGER is quoted. Consuming the array flag here means only the first field after
		 * START_ARRAY is repeating.
		 */
		private Field createField(String fieldType, Option<String> currentName) {
			Field f = new Field();
			f.setDescr(currentName.getOrElse(""));
			f.setFieldType(fieldType);
			f.setQuoteData(!"FLOAT".equals(fieldType) && !"INTEGER".equals(fieldType));
			f.setIncludeNull(true);
			f.setSuppressEmptyRepetitionSeparators(false);
			f.setFillChar(" ");
			f.setPaddir("RIGHT");
			if (insideArray) {
				f.setRepeatingField(true);
				insideArray = false;
			}
			return f;
		}

		/**
		 * Returned live, so mapJsonToLoops reads the warnings gathered during the fold.
		 */
		public List<String> getWarnings() {
			return warnings;
		}
	}


	public boolean isSchema() {
		return isSchema;
	}

	/**
	 * Takes effect only if called before createTemplate.
	 */
	public void setSchema(boolean schema) {
		isSchema = schema;
	}

	/**
	 * As in TokenMapper, but the same-name warning is added once however many fields are deleted.
	 */
	private Collection<? extends String> removeFieldsWithName(Loop parent, String name) {
		List<String> localWarnings = Lists.newArrayList();
		for (Loop realParent : Option.of(parent)) {
			Iterator<Object> preexistingFields = from(realParent.getFieldList()).filter(and(asPredicate(hasDescription(name)),
					instanceOf(Field.class)));
			while (preexistingFields.hasNext()) {
				preexistingFields.next();
				msg = LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + name;
				if(!localWarnings.contains(msg)) {
					localWarnings.add(msg);
				}
				preexistingFields.remove();
			}
		}
		if (!localWarnings.isEmpty()) {
			localWarnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
		}
		return localWarnings;
	}

	/**
	 * Schema-path counterpart of TokenMapper.addToLoop, writing to this builder's warnings.
	 */
	private Loop addToLoop(Loop loop, Field field) {
		boolean loopExists = contains(loop.getFieldList(), and(instanceOf(Loop.class), asPredicate(hasDescription(field.getDescr()))));
		boolean fieldExists = contains(loop.getFieldList(), and(instanceOf(Field.class), asPredicate(hasDescription(field.getDescr()))));
		if (loopExists) {
			msg = LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + field.getMapName();
			if(!warnings.contains(msg)) {
				warnings.add(msg);
				warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
			}
		} else if(!fieldExists) {
			field.setParentLoop(loop);
			loop.getFieldList().add(field);
		}
		return loop;
	}

	/**
	 * Like TokenMapper.getAmbiguousField, but the repeating flag is passed in.
	 */
	private Field getAmbiguousField(Option<String> currentName, String value, boolean _insideArray) {
		Option<String> dateFormat = DateUtil.getDateFormatFromString(value);
		//noinspection LoopStatementThatDoesntLoop
		for (String format : dateFormat) {
			Field f = createField("DATE", currentName, _insideArray);
			f.setPattern(format);
			return f;
		}
		return createField("ALPHA", currentName, _insideArray);
	}

	/**
	 * Same field defaults as TokenMapper.createField, with the repeating flag taken from the
	 * parameter instead of mapper state.
	 */
	private Field createField(String fieldType, Option<String> currentName, boolean _insideArray) {
		Field f = new Field();
		f.setDescr(currentName.getOrElse(""));
		f.setFieldType(fieldType);
		f.setQuoteData(!"FLOAT".equals(fieldType) && !"INTEGER".equals(fieldType));
		f.setIncludeNull(true);
		f.setSuppressEmptyRepetitionSeparators(false);
		f.setFillChar(" ");
		f.setPaddir("RIGHT");
		if (_insideArray) {
			f.setRepeatingField(true);
			_insideArray = false;
		}
		return f;
	}

}
