/*
 * Builds an inbound template body, a tree of Records holding Fields, from either a JSON data
 * sample or a JSON Schema, and passes it to itMaint for saving. createTemplate reads the stream
 * once through getBodyRecordFromDataFile, which takes either the schema path (SchemaLoader plus a
 * recursive walk over property schemas) or the sample path (parser tokens folded through
 * TokenMapper). Both paths name records and fields after JSON keys. They map numbers to INTEGER or
 * FLOAT and other scalars to ALPHA, and the sample path can also pick DATE. A field is dropped
 * when a record of the same name takes its place. Problems go into the errors and warnings lists
 * instead of being thrown, and counters give each new record and field the next GUI sort position.
 */
package com.norsalor.bridgegate.importUtils.dr.json.builder;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.function.template.InboundTemplateFunctions;
import com.norsalor.bridgegate.function.template.LoopFunctions;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.in.InTemplateBuilder;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParser;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonParserFactory;
import com.norsalor.bridgegate.parser.json.BridgeGateJsonToken;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.iterator.IteratorUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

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

/**
 * JSON Template builder
 */
public class InboundJsonTemplateBuilder extends InTemplateBuilder implements ITemplateBuilder {
    /** JSON data */
    private final InputStream jsonData;
    /** errors */
    private final List<String> errors;
    /** warnings */
    private final List<String> warnings;
    /** success flag */
    private boolean success;
    /** schema flag      */
    private boolean isSchema;
    /** GUI SortOrder */
    private AtomicInteger guiSortOrder = new AtomicInteger(0);
    /** parsed body */
    private Option<Record> parsedBody = None.of();

    /** Constructor */
    public InboundJsonTemplateBuilder(InputStream jsonStream) {
        // Delegates with the schema flag false, so the stream is read as a JSON data sample unless
        // setSchema is called before createTemplate.
        this(jsonStream, false);

    }

    /** Constructor */
    public InboundJsonTemplateBuilder(InputStream jsonStream, boolean _isSchema) {
        // The type "JSON" given here is what getType later returns for the FILETYPE header entry.
        super(Version.getBuild(), "JSON");
        this.jsonData = jsonStream;
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();
        // Stays false until createTemplate finishes with an empty error list, so isTemplateCreated
        // reports false before that call.
        this.success = false;
        this.isSchema=_isSchema;
    }

    @Override
    public Map<String, Object> setTemplateHeader(String xmlLocation, String xmlTemplate) {
        // Both arguments are ignored; the header always holds the builder type and a comma for the
        // field, line and repetition delimiters, and the same map is handed to itMaint and
        // returned.
        Map<String, Object> header = new HashMap<>();
        header.put("FILETYPE", this.getType());
        header.put("DELIMITER", ",");
        header.put("LINEDELIMITER", ",");
        header.put("REPETITION_DELIMITER", ",");
        itMaint.setTemplateHeader(header);
        return header;
    }

    @Override
    public void createTemplate(String xmlLocation, String xmlTemplate) throws RepositoryException, IOException {

        // Parse and read failures inside are recorded in errors instead of thrown, so this line
        // only collects whatever body could be built.
        parsedBody = Option.of(getBodyRecordFromDataFile(jsonData));

        // An empty parsedBody falls back to a new empty Record, so a template is still saved.
        itMaint.setBody(parsedBody.getOrElse(new Record()));
        // Saving happens even when errors were recorded; the outcome is reported only through the
        // success flag set next.
        itMaint.saveTemplate();

        // Success means no error was added during this run; warnings do not affect it.
        success = errors.isEmpty();
    }

    public Option<Record> getParsedBody() {
        return parsedBody;
    }

    /**
     * Picks the schema or sample path from isSchema and turns parser and I/O exceptions into
     * localized error entries, returning an empty Record in those cases. The finally block closes
     * the stream on every path, so the stream is used up by this one call.
     */
    private Record getBodyRecordFromDataFile(InputStream data) {
        try {
            if (isSchema()) {
                return mapJsonSchemaToRecords(data).getOrElse(new Record());
            } else {
                BridgeGateJsonParser jp = BridgeGateJsonParserFactory.createParser(data);
                return mapJsonToRecords(jp).getOrElse(new Record());
            }
        } catch (BridgeGateParseException e) {
            this.errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
            return new Record();
        } catch (IOException e) {
            this.errors.add(LocalizedText.getLocalizedString("ERR_READING_DATA_FILE") + ": " + e.getMessage());
            return new Record();
        } finally {
            try {
                data.close();
            }catch (IOException ioe){
                // A failed close is only logged at debug level and adds no error, so it cannot
                // change the success flag.
                Log.debug(getClass()," error closing stream.");
            }
        }
    }

    /**
     * Map JSON Schema File to Record structure
     */
    private Option<Record> mapJsonSchemaToRecords(InputStream schemaStream) {
        // A synthetic parent of type NONE acts as the tree root. The schema's own record is made
        // under it, and at the end the code climbs parent links from whatever record the walk
        // returned back up to the top. Any exception, including the one rethrown after a failed
        // retry, becomes one error entry and None.
        try {
            Record parent = new Record();
            parent.setRecordType("NONE");
            Record record = parent;

            // Parse the raw schema
            JSONObject rawSchema = new JSONObject(new JSONTokener(schemaStream));

            if (rawSchema != null) {
                Schema schema = null;
                try {
                    // SchemaLoader builds typed Schema objects and resolves references; if it
                    // throws, a second attempt is made with the $id and $schema lines removed.
                    schema = SchemaLoader.load(rawSchema);
                } catch (Exception e) {
                    schema = null;

                    // Retry with the $id and $schema lines removed
                    if (schemaStream.markSupported()) {
                        // Reset stream to start
                        schemaStream.reset();

                        // The retry is line based: each line that contains the text "$id" or
                        // "$schema" is dropped whole. For example, a line holding "$schema": "..."
                        // vanishes, but a schema written on a single line would be dropped
                        // entirely and the retry would then fail.
                        String newLine = System.getProperty("line.separator");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(schemaStream));

                        // Iterate thru reader, read line by line
                        String line = null;
                        // Strip off $id and $schema properties
                        StringBuilder result = new StringBuilder();
                        // Kept lines are rejoined with the platform line separator, with none
                        // before the first kept line.
                        while ((line = reader.readLine()) != null) {
                            if (!line.contains("$id") && !line.contains("$schema")) {
                                if (result.length() > 0) {
                                    result.append(newLine);
                                }
                                result.append(line);
                            }
                        }

                        // Now, try again
                        try {
                            // A failure of the retry is swallowed here, so the exception from the
                            // first load is the one that propagates.
                            rawSchema = new JSONObject(new JSONTokener(result.toString()));
                            schema = SchemaLoader.load(rawSchema);
                        } catch (Exception ex) {
                            schema = null;
                        }
                    }

                    // We failed, throw exception
                    if (schema == null) {
                        // Rethrown into the outer catch, which records its message as a JSON parse
                        // error.
                        throw (e);
                    }
                }

                // Use passed in schema, should be object
                if (schema != null) {
                    // The schema title names the top record; a null or empty title gives "root".
                    String name = schema.getTitle();

                    if (name == null || name.isEmpty()) { name = "root"; }

                    // Warn user if a field with the same name is in the map; such fields are removed
                    getWarnings().addAll(removeFieldsWithName(parent, name));

                    // Reuses a child of parent whose description equals name, or else builds a new
                    // record under parent with createNewRecord. setRecordSortOrder then gives that
                    // record the next sort number from the builder's counter.
                    Option<Record> preexisting = parent == null
                            ? None.of()
                            : CollectionUtil.find(parent.getRecordList(), Functions.asPredicate(LoopFunctions.hasDescription(name)));

                    // Create innermost Map/Record
                    record = preexisting.getOrElse(setRecordSortOrder.compose(LoopFunctions.createNewRecord(Option.of(parent))).partiallyApply(name));
                    // The parent link is set explicitly so the climb at the end can get from this
                    // record back to the NONE root.
                    record.setParentRecord(parent);

                    if (schema instanceof ObjectSchema) {
                        // Required property names are passed down so that matching fields are
                        // marked required; a null or empty list is replaced by an empty one.
                        List<String> requiredList = ((ObjectSchema) schema).getRequiredProperties();

                        if (requiredList == null || requiredList.isEmpty()) {
                            requiredList = new ArrayList<>();
                        }

                        // Recursively walk schema looking for fields
                        record = mapJsonSchemaToRecordsRecursive(record, ((ObjectSchema) schema).getPropertySchemas(), requiredList).orNull();

                    } else {
                        // A top-level schema that is not an object, such as an array schema, adds
                        // an error; the newly created record stays empty and the climb still
                        // returns the root.
                        errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Not an Object Schema");
                    }
                } else {
                    errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Unable to load Schema.");
                }
            } else {
                errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": Unable to load Schema.");
            }

            // The walk may return a nested record, the top record or null. The climb handles the
            // first two, and when the walk failed the loop is skipped, so null is what gets
            // wrapped.
            while (record != null && record.getParentRecord() != null) {
                record = record.getParentRecord();
            }

            parent = record;
            return Option.of(parent);

        } catch (Exception e) {
            errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
            return None.of();
        }

    }

    /**
     * Wraps the three-argument createField and marks the field required only when its name is in
     * requiredProperties; a null list, as passed for referenced array items, marks nothing
     * required.
     */
    private Field createFieldFromSchema(String type, String name, boolean insideArray, List<String> requiredProperties) {
        Field f = createField(type, Option.of(name), insideArray);

        if (requiredProperties != null && requiredProperties.contains(name)) {
            f.setRequired(true);
        }

        return f;
    }

    /**
     * Schema Mapping
     */
    private Option<Record> mapJsonSchemaToRecordsRecursive(Record parent, Map<String, Schema> propertySchemas, List<String> requiredProperties) {
        // Walks the property schemas of one object: scalar properties become fields on parent, and
        // object-like properties become child records that are walked in turn. It returns the
        // record assigned last, which callers only use to climb back to the root. Any exception
        // adds an error and returns None, which the caller's orNull turns into null.
        Schema propertySchema = null;
        String name = null;
        Record record;

        try {
            record = parent;

            if (propertySchemas != null && !propertySchemas.isEmpty()) {
                for (String key : propertySchemas.keySet()) {
                    // The key comes from keySet, so the null default is never used for a present
                    // key.
                    propertySchema = propertySchemas.getOrDefault(key, null);

                    if (propertySchema instanceof ArraySchema) {
                        // For an array property, the schema that applies to all items decides the
                        // mapping: object items become a child record, and scalar items become a
                        // repeating field, since insideArray is passed as true.
                        Schema allItemSchema = ((ArraySchema) propertySchema).getAllItemSchema();

                        // The referred schema is cast to ObjectSchema, so a reference to a
                        // non-object schema throws ClassCastException, which the catch below
                        // records as a parse error. The null required list means no field under a
                        // referenced item is marked required.
                        if (allItemSchema instanceof ReferenceSchema) {
                            name = key;
                            if (name == null || name.isEmpty()) { name = "root"; }

                            // Warn user if a field with the same name is in the map; such fields are removed
                            getWarnings().addAll(removeFieldsWithName(parent, name));

                            Option<Record> preexisting = parent == null
                                    ? None.of()
                                    : CollectionUtil.find(parent.getRecordList(), Functions.asPredicate(LoopFunctions.hasDescription(name)));
                            // Create innermost Map/Record
                            record = preexisting.getOrElse(setRecordSortOrder.compose(LoopFunctions.createNewRecord(Option.of(parent))).partiallyApply(name));

                            // Recurse Object Schema
                            record = mapJsonSchemaToRecordsRecursive(record, ((ObjectSchema) ((ReferenceSchema) allItemSchema).getReferredSchema()).getPropertySchemas(), null).orNull();
                        } else if (allItemSchema instanceof ObjectSchema) {
                            // Create Map
                            name = key;
                            // Arrays of inline objects are handled like object properties, except
                            // that the fields inside are not made repeating.
                            if (name == null || name.isEmpty()) { name = "root"; }

                            // Warn user if a field with the same name is in the map; such fields are removed
                            getWarnings().addAll(removeFieldsWithName(parent, name));

                            Option<Record> preexisting = parent == null
                                    ? None.of()
                                    : CollectionUtil.find(parent.getRecordList(), Functions.asPredicate(LoopFunctions.hasDescription(name)));
                            // Create innermost Map/Record
                            record = preexisting.getOrElse(setRecordSortOrder.compose(LoopFunctions.createNewRecord(Option.of(parent))).partiallyApply(name));

                            List<String> requiredList = ((ObjectSchema) allItemSchema).getRequiredProperties();
                            if (requiredList == null || requiredList.isEmpty()) {
                                requiredList = new ArrayList<>();
                            }

                            // Recurse Object Schema
                            record = mapJsonSchemaToRecordsRecursive(record, ((ObjectSchema) allItemSchema).getPropertySchemas(), requiredList).orNull();

                        } else if (allItemSchema instanceof NumberSchema) {
                            // Create the field
                            record  = addToRecord(parent, createFieldFromSchema(((NumberSchema) allItemSchema).requiresInteger() ? "INTEGER" : "FLOAT", key, true, requiredProperties));
                        } else {                // All other types
                            // Every other item schema, such as string, boolean or null, becomes a
                            // repeating ALPHA field.
                            record  = addToRecord(parent, createFieldFromSchema("ALPHA", key, true, requiredProperties));
                        }

                    } else if (propertySchema instanceof BooleanSchema) {
                        // Booleans have no field type of their own here and are stored as ALPHA.
                        record = addToRecord(parent, createFieldFromSchema("ALPHA", key, false, requiredProperties));
                    } else if (propertySchema instanceof CombinedSchema) {
                        // Combined schemas, such as enum-limited strings or nullable types, map to ALPHA.
                        record = addToRecord(parent, createFieldFromSchema("ALPHA", key, false, requiredProperties));
                    } else if (propertySchema instanceof ConditionalSchema) {
                    } else if (propertySchema instanceof ConstSchema) {
                    } else if (propertySchema instanceof EmptySchema) {
                    } else if (propertySchema instanceof EnumSchema) {
                    } else if (propertySchema instanceof FalseSchema) {
                    } else if (propertySchema instanceof NotSchema) {
                    } else if (propertySchema instanceof NullSchema) {
                    } else if (propertySchema instanceof NumberSchema) {
                        // requiresInteger picks the type: {"type":"integer"} gives INTEGER, while
                        // {"type":"number"} gives FLOAT.
                        record  = addToRecord(parent, createFieldFromSchema(((NumberSchema) propertySchema).requiresInteger() ? "INTEGER" : "FLOAT", key, false, requiredProperties));
                    } else if (propertySchema instanceof ObjectSchema) {
                        // Create Map
                        name = key;
                        // An object property becomes a child record named after its key, and any
                        // field of the same name on parent is removed first.
                        if (name == null || name.isEmpty()) { name = "root"; }

                        // Warn user if a field with the same name is in the map; such fields are removed
                        getWarnings().addAll(removeFieldsWithName(parent, name));

                        Option<Record> preexisting = parent == null
                                ? None.of()
                                : CollectionUtil.find(parent.getRecordList(), Functions.asPredicate(LoopFunctions.hasDescription(name)));
                        // Create innermost Map/Record
                        record = preexisting.getOrElse(setRecordSortOrder.compose(LoopFunctions.createNewRecord(Option.of(parent))).partiallyApply(name));

                        // The nested object's own required list replaces the outer one for its
                        // children.
                        List<String> requiredList = ((ObjectSchema) propertySchema).getRequiredProperties();
                        if (requiredList == null || requiredList.isEmpty()) {
                            requiredList = new ArrayList<String>();
                        }

                        // Recurse Object Schema
                        record = mapJsonSchemaToRecordsRecursive(record, ((ObjectSchema) propertySchema).getPropertySchemas(), requiredList).orNull();

                    } else if (propertySchema instanceof ReferenceSchema) {
                        // Map the referred schema under this property's name
                        record = mapJsonSchemaToRecordsRecursive(parent, Collections.singletonMap(key, ((ReferenceSchema) propertySchema).getReferredSchema()), requiredProperties).orNull();
                    } else if (propertySchema instanceof StringSchema) {
                        // Schema strings always map to ALPHA, unlike the sample path, which can
                        // detect dates from values.
                        record  = addToRecord(parent, createFieldFromSchema("ALPHA", key, false, requiredProperties));
                    } else if (propertySchema instanceof TrueSchema) {
                    }
                }
            }

            return Option.of(record);

        } catch (Exception e) {
            errors.add(LocalizedText.getLocalizedString("ERR_JSON_PARSE_ERROR") + ": " + e.getMessage());
            return None.of();
        }

    }

    /**
     * JSON Mapping
     */
    private Option<Record> mapJsonToRecords(final BridgeGateJsonParser jp) {
        // The root gets type NONE, and foldLeft passes each parser token together with the current
        // record to TokenMapper, whose result becomes the current record for the next token.
        // Example {"a":1}: START_OBJECT creates a "root" record under the NONE record, FIELD_NAME
        // is ignored, VALUE_NUMBER_INT adds INTEGER field "a" to it, and END_OBJECT moves back up
        // to the NONE record, which is returned.
        Record initial = new Record();

        // Set end node value
        initial.setRecordType("NONE");

        final TokenMapper mapper = new TokenMapper();
        final Record parsed = CollectionUtil.foldLeft(initial, CollectionUtil.toIterable(jp), mapper);
        // A fresh TokenMapper is made per call, so its array flag, sort counter and warnings start
        // empty; its warnings are copied into the builder's list once folding ends.
        this.getWarnings().addAll(mapper.getWarnings());
        return Option.of(parsed);
    }


    @Override
    public List<String> getErrors() {
        // Returns the builder's own list rather than a copy, so entries a caller adds or removes
        // change what the builder holds.
        return this.errors;
    }

    @Override
    public List<String> getWarnings() {
        return this.warnings;
    }

    @Override
    public boolean isTemplateCreated() {
        // True only after createTemplate has run and recorded no error.
        return this.success;
    }

    /** Mapping of JSON Tokens */
    private static class TokenMapper implements Function2<Record, BridgeGateJsonToken, Record> {
        /**
         * Set by START_ARRAY and consumed by the next field created, which becomes repeating and
         * clears it. For [1,2], the first value makes a repeating field, and the second has the
         * same name and is skipped by addToRecord.
         */
        private boolean insideArray = false;
        private final List<String> warnings = Lists.newArrayList();

        /** GUI SortOrder */
        private AtomicInteger guiSortOrder = new AtomicInteger(0);
         /** Set Record Sort Order*/
        private Function<Record, Record> setRecordSortOrder = new Function<Record, Record>() {
			@Override
			public Record apply(@Nullable Record input) {
				// Records and fields draw from the same counter, so their sort orders interleave
				// in the order they are created.
				input.setGuiXMLSortOrder(guiSortOrder.getAndIncrement());
				return input;
			}
		};

        @Override
		public Record apply(Record parent, BridgeGateJsonToken token) {
            Log.debug(InboundJsonTemplateBuilder.class,token);

            Record record = parent;

			// Tokens not listed leave the current record unchanged.
			switch (token.getToken()) {
				case START_ARRAY:
                    insideArray = true;
					break;

                case END_ARRAY:
                    // Clears the flag and then falls through to the shared break, so an empty
                    // array leaves no repeating mark for a later value.
                    insideArray = false;

				case NOT_AVAILABLE:
                case FIELD_NAME:
					break;

                case END_OBJECT:
                    // Moves up one level; at a record without a parent it stays put, so an extra
                    // END_OBJECT cannot leave the tree.
                    record = (parent.getParentRecord()==null) ?  parent : parent.getParentRecord();
					break;

                case START_OBJECT:
                    insideArray = false;
                    // A top-level object, or an object that is an array element, has no current
                    // name and is called "root".
                    String name = token.getCurrentName().getOrElse("root");

                    // Warn user if a field with the same name is in the map; such fields are removed
                    getWarnings().addAll(removeFieldsWithName(parent, name));


                    // Reusing an existing child with the same description merges repeated objects,
                    // such as the elements of an array of objects, into one record instead of one
                    // record per element.
                    Option<Record> preexisting = parent == null
                            ? None.of()
                            : CollectionUtil.find(parent.getRecordList(), Functions.asPredicate(InboundTemplateFunctions.hasDescription(name)));

                    // Use the preexisting record or create a new one
                    record = preexisting.getOrElse(setRecordSortOrder.compose(LoopFunctions.createNewRecord(Option.of(parent))).partiallyApply(name));
					break;

                case VALUE_NUMBER_FLOAT:
                    // A floating-point number value gives a FLOAT field named after the current
                    // key.
                    record = addToRecord(parent, createField("FLOAT", token.getCurrentName()));
					break;

                case VALUE_NUMBER_INT:
                    // An integer value gives an INTEGER field named after the current key.
                    record = addToRecord(parent, createField("INTEGER", token.getCurrentName()));
					break;

                case VALUE_NULL:
                case VALUE_FALSE:
                case VALUE_TRUE:
                    // Null and boolean values carry no further type and become ALPHA fields.
                    record = addToRecord(parent, createField("ALPHA", token.getCurrentName()));
					break;

                case VALUE_STRING:
                    // String values are checked against known date formats and may become DATE
                    // fields.
                    record = addToRecord(parent, getAmbiguousField(token.getCurrentName(), token.getValue()));
					break;

			}

			// The record returned is the current record for the next token: a new child after
			// START_OBJECT, the parent after END_OBJECT, or otherwise the same record.
			return record;
		}

        /** Remove any field with the given name */
        private List<String> removeFieldsWithName(Record parent, String name) {
            // Option.of(parent) is looped over as zero or one element, so a null parent skips the
            // search. Each field whose description equals name is removed through the filtering
            // iterator, and the same-name warning is added once, followed by a note that the
            // record is used.
            List<String> localWarnings = Lists.newArrayList();
            for (Record realParent : Option.of(parent)) {
                Iterator<TemplateItem> preexistingFields = IteratorUtil.from(realParent.getFieldList())
                        .filter(Functions.asPredicate(InboundTemplateFunctions.hasDescription(name)));

                while (preexistingFields.hasNext()) {
                    TemplateItem item = preexistingFields.next();
                    // msg is a static field of the outer class, so every builder and mapper
                    // instance writes to the same string.
                    msg =LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + name;
                    if (!localWarnings.contains(msg)) {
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

        /** Add to record with error checking */
        private Record addToRecord(Record record, Field field) {
            // Names are matched by description. If a child record already has the field's name,
            // the field is dropped and the warning pair is added only once per name. If a field
            // with that name already exists, the new field is dropped without a warning, and
            // otherwise it is attached to the record.
            boolean recordExists = CollectionUtil.contains(record.getRecordList(), Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));
            boolean fieldExists = CollectionUtil.contains(record.getFieldList(), Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));

            if (recordExists) {
                msg = LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + field.getMapName();
                if (!warnings.contains(msg)) {
                    this.warnings.add(msg);
                    this.warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
                }
            } else if (!fieldExists) {
                field.setParentRecord(record);
                record.getFieldList().add(field);
            }

            return record;
        }

        /** Create a DATE field if the value matches a date format, else an ALPHA field */
        private Field getAmbiguousField(final Option<String> currentName, final String value) {
            // DateUtil yields a format when the value looks like a date, and that format becomes
            // the field pattern; the loop over the Option runs at most once.
            Option<String> dateFormat= DateUtil.getDateFormatFromString(value);

            for (String format : dateFormat) {
                Field f = createField("DATE", currentName);
                f.setPattern(format);

                return f;
            }

            return createField("ALPHA", currentName);
        }

        /** Create Field */
        private Field createField(final String fieldType, final Option<String> currentName) {
            // Map name, field name and description all come from the token name, so a nameless
            // value, such as an element of a top-level array, gets null names and an empty
            // description.
            Field f = new Field();
            f.setMapName(currentName.orNull());
            f.setFieldName(currentName.orNull());
            f.setDescr(currentName.getOrElse(""));
            f.setFieldType(fieldType);
			f.setGuiXMLSortOrder(guiSortOrder.getAndIncrement());

            // A pending array flag makes this field repeating and is then cleared, so later values
            // in the same array do not see it.
            if (insideArray) {
                f.setRepeatingField(true);
                insideArray = false;
            }

            return f;
        }

        public List<String> getWarnings() {
            return warnings;
        }
    }

    public boolean isSchema() {
        // Read once per createTemplate call to choose between the schema path and the sample path.
        return isSchema;
    }

    public void setSchema(boolean schema) {
        // Takes effect only if called before createTemplate.
        isSchema = schema;
    }

    /** Message detail, message */
    private static String msg="";

    /** Remove any field with the given name */
    private List<String> removeFieldsWithName(Record parent, String name) {
        // Same removal and warnings as TokenMapper's version, used on the schema path; the caller
        // adds the returned messages to the builder's warnings.
        List<String> localWarnings = Lists.newArrayList();
        for (Record realParent : Option.of(parent)) {
            Iterator<TemplateItem> preexistingFields = IteratorUtil.from(realParent.getFieldList())
                    .filter(Functions.asPredicate(InboundTemplateFunctions.hasDescription(name)));

            while (preexistingFields.hasNext()) {
                TemplateItem item = preexistingFields.next();
                msg =LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + name;
                if (!localWarnings.contains(msg)) {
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

    /** Add to record with error checking */
    private Record addToRecord(Record record, Field field) {
        // Same rules as TokenMapper's addToRecord, but the same-name warnings go straight into the
        // builder's own warnings list.
        boolean recordExists = CollectionUtil.contains(record.getRecordList(), Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));
        boolean fieldExists = CollectionUtil.contains(record.getFieldList(), Functions.asPredicate(InboundTemplateFunctions.hasDescription(field.getMapName())));

        if (recordExists) {
            msg = LocalizedText.getLocalizedString("WARN_FIELD_RECORD_SAME_NAME") + ": " + field.getMapName();
            if (!warnings.contains(msg)) {
                this.warnings.add(msg);
                this.warnings.add(LocalizedText.getLocalizedString("WARN_FIELD_RECORD_USING_RECORD"));
            }
        } else if (!fieldExists) {
            field.setParentRecord(record);
            record.getFieldList().add(field);
        }

        return record;
    }

    /** Create a DATE field if the value matches a date format, else an ALPHA field */
    private Field getAmbiguousField(final Option<String> currentName, final String value,boolean insideArray) {
        // Like TokenMapper's version, but the repeating flag is passed in by the caller instead of
        // read from mapper state.
        Option<String> dateFormat= DateUtil.getDateFormatFromString(value);

        for (String format : dateFormat) {
            Field f = createField("DATE", currentName,insideArray);
            f.setPattern(format);

            return f;
        }

        return createField("ALPHA", currentName,insideArray);
    }

    /** Create Field */
    private Field createField(final String fieldType, final Option<String> currentName,boolean insideArray) {
        // Takes its sort order from the builder's counter and marks the field repeating when the
        // caller passes true, as the schema path does for array items.
        Field f = new Field();
        f.setMapName(currentName.orNull());
        f.setFieldName(currentName.orNull());
        f.setDescr(currentName.getOrElse(""));
        f.setFieldType(fieldType);
        f.setGuiXMLSortOrder(guiSortOrder.getAndIncrement());

        if (insideArray) {
            f.setRepeatingField(true);
            insideArray = false;
        }

        return f;
    }

    /** Set Record Sort Order*/
    private Function<Record, Record> setRecordSortOrder = new Function<Record, Record>() {
        @Override
        public Record apply(@Nullable Record input) {
            // The builder's counter is shared by schema-path records and fields, so their sort
            // orders follow the order in which the walk creates them.
            input.setGuiXMLSortOrder(guiSortOrder.getAndIncrement());
            return input;
        }
    };

}
