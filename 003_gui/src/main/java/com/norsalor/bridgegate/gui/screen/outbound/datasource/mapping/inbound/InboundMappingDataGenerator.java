package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InboundMappingDataGenerator {
    /**
     * Turns a null or empty parent string into "NONE", the root marker that getParentRecord drops
     * when it is the first path segment.
     */
    private static final Function<String, String> defaultToNone = new Function<String, String>() {
        @Override
        public String apply(java.lang.String input) {
            return TextUtil.isNullOrEmpty(input) ? "NONE" : input;
        }
    };
    /**
     * Folding step for getParentRecord: moves from the current record, if there is one, to its
     * child whose record type equals the next segment. Once a step yields None, every later step
     * stays None.
     */
    private static final Function2<Option<Record>, String, Option<Record>> getChildRecord = new Function2<Option<Record>, String, Option<Record>>() {
        @Override
        public Option<Record> apply(Option<Record> record, final String childName) {
            return record.flatMap(InboundMappingDataGenerator.getChildRecord(childName));
        }
    };

    /**
     * Picks, with CollectionUtil.find, a child record of the input whose record type equals
     * childName.
     */
    private static Function<Record, Option<Record>> getChildRecord(final String childName) {
        return new Function<Record, Option<Record>>() {
            @Override
            public Option<Record> apply(Record input) {
                return CollectionUtil.find(input.getChildRecords(), new Predicate<Record>() {
                    @Override
                    public boolean apply(Record input) {
                        return childName.equals(input.getRecordType());
                    }
                });
            }
        };
    }

    /**
     * Delegates with autoCorrect off, so the stored parent path must match the template exactly.
     */
    public static Option<MappingData> generate(Condition cond, InboundTemplateMaintenance inbound, boolean forMappingOne) {
        return generate(cond, inbound, forMappingOne, false);
    }

    /**
     * forMappingOne selects the condition's first or second mapping set, and the same choice
     * drives the item lookup.
     */
    public static Option<MappingData> generate(Condition cond, InboundTemplateMaintenance inbound, boolean forMappingOne, boolean autoCorrect) {
        // Iterating an Option runs the body once when an item exists and never otherwise, so a
        // failed lookup falls through to None.
        for (TemplateItem target : getMappedItem(cond, inbound, forMappingOne, autoCorrect)) {
            Option<String> mapName = Option.of(forMappingOne ? cond.getMapName() : cond.getMapName2());
            // The map name and repetition index are taken from the first or second set, matching
            // the one used to find the item.
            MappingData data = new InboundMappingData(target, mapName, Option.of(forMappingOne ? cond.getMapRepetitionIndex() : cond.getMapRepetitionIndex2()));
            return Some.of(data);
        }
        return None.of();
    }

    public static Option<MappingData> generate(Field field, InboundTemplateMaintenance inbound) {
        // Delegates with autoCorrect off.
        return generate(field, inbound, false);
    }

    public static Option<MappingData> generate(Field field, InboundTemplateMaintenance inbound, boolean autoCorrect) {
        for (TemplateItem target : getMappedItem(field, inbound, autoCorrect)) {
            Option<String> mapName = Option.of(field.getMapName());
            MappingData data = new InboundMappingData(target, mapName, Option.of(field.getMapRepetitionIndex()));
            return Some.of(data);
        }
        return None.of();
    }

    public static Option<MappingData> generate(Loop loop, InboundTemplateMaintenance inbound) {
        return generate(loop, inbound, false);
    }

    /**
     * The loop source name becomes the map name only if it is one of
     * InboundMappingData.validSources; otherwise the mapping data carries no name.
     */
    public static Option<MappingData> generate(Loop loop, InboundTemplateMaintenance inbound, boolean autoCorrect) {
        for (TemplateItem target : getMappedItem(loop, inbound, autoCorrect)) {
            MappingData data = new InboundMappingData(target,
                    Option.of(loop.getLoopSourceName()).filter(Functions.in(InboundMappingData.validSources)),
                    Option.of(loop.getMapRepetitionIndex()));
            return Some.of(data);
        }
        return None.of();
    }

    /**
     * Both a record type and a map name are required; if either is null, Option.of gives none and
     * no lookup runs. The parent string may be null and is passed on as it is.
     */
    private static Option<TemplateItem> getMappedItem(Condition cond, InboundTemplateMaintenance inbound, boolean forMappingOne, boolean autoCorrect) {
        for (String recordType : Option.of(forMappingOne ? cond.getRecordType() : cond.getRecordType2())) {
            for (String mapName : Option.of(forMappingOne ? cond.getMapName() : cond.getMapName2())) {
                String parentString = forMappingOne ? cond.getParentString() : cond.getParentString2();
                return getMappedItem(parentString, recordType, mapName, inbound, autoCorrect);
            }
        }
        return None.of();
    }

    /**
     * Same rule as for conditions: a null record type or map name yields None, and a null parent
     * means a body-wide search.
     */
    private static Option<TemplateItem> getMappedItem(Field field, InboundTemplateMaintenance inbound, boolean autoCorrect) {
        for (String recordType : Option.of(field.getRecordType())) {
            for (String mapName : Option.of(field.getMapName())) {
                String parentString = field.getParent();

                return getMappedItem(parentString, recordType, mapName, inbound, autoCorrect);
            }
        }
        return None.of();
    }

    /**
     * Without autoCorrect, a null parent searches the whole body by record type and map name, and
     * any other parent is resolved exactly. With autoCorrect, two repaired paths are tried before
     * the body-wide search.
     */
    private static Option<TemplateItem> getMappedItem(String parentString, String recordType, String mapName, InboundTemplateMaintenance inbound, boolean autoCorrect) {
        if (autoCorrect) {
            Option<TemplateItem> tempItem = None.of();
            if (tempItem.isNone() && parentString != null && parentString.endsWith("\u001e")) {
                tempItem = getMappedItem(inbound, parentString.substring(0, parentString.lastIndexOf("\u001e")), recordType, mapName);
            }
            if (tempItem.isNone() && parentString != null && parentString.endsWith("\u001eNONE")) {
                tempItem = getMappedItem(inbound, reverseDelimitedString(parentString, "\u001e"), recordType, mapName);
            }
            if (tempItem.isNone()) {
                tempItem = inbound.getBody().find(recordType, mapName);
            }
            return tempItem;
        } else {
            if (parentString == null) {
                return inbound.getBody().find(recordType, mapName);
            } else {
                return getMappedItem(inbound, parentString, recordType, mapName);
            }
        }
    }

    private static Option<TemplateItem> getMappedItem(Loop loop, InboundTemplateMaintenance inbound, boolean autoCorrect) {
        Option<TemplateItem> result = None.of();
        // defaultToNone never returns null, so this Option always holds either the loop's parent
        // string or "NONE".
        Option<String> parentName = Option.of(Option.of(defaultToNone.apply(loop.getParentString())).getOrElse(loop.getType()));
        Option<String> sourceMapName = Option.of(loop.getLoopSourceName());
        for (String parent : parentName) {
            // Record loop controls look up the loop's source type under the parent, with no
            // autoCorrect retries. If there is no source name, result stays None.
            if ("RECORD_LOOP_CONTROL".equals(loop.getType())) {
                for (String mapName : sourceMapName) {
                    result = getMappedItem(inbound, parent, loop.getSourceType(), mapName);
                }
            } else {
                for (String mapName : sourceMapName) {
                    Option<TemplateItem> tempItem = None.of();
                    // For a valid source name, the loop type is the record type and the record
                    // itself becomes the item.
                    if (InboundMappingData.validSources.contains(loop.getLoopSourceName())) {
                        if (autoCorrect) {
                            if (tempItem.isNone() && parent != null && parent.endsWith("\u001e")) {
                                tempItem = getMappedItem(inbound, parent.substring(0, parent.lastIndexOf("\u001e")), loop.getType(), mapName);
                            }
                            if (tempItem.isNone() && parent != null && parent.endsWith("\u001eNONE")) {
                                tempItem = getMappedItem(inbound, reverseDelimitedString(parent, "\u001e"), loop.getType(), mapName);
                            }
                            if (tempItem.isNone()) {
                                tempItem = getMappedItem(inbound, parent, loop.getType(), mapName);
                            }
                        } else {
                            tempItem = getMappedItem(inbound, parent, loop.getType(), mapName);
                        }
                    } else {
                        // For other source names, a child record of the parent whose type equals
                        // the name wins. Otherwise the named child of the loop-type record is
                        // used. Both lookups run, because orElse takes an already evaluated
                        // argument.
                        if (autoCorrect) {
                            if (tempItem.isNone() && parent != null && parent.endsWith("\u001e")) {
                                tempItem = getMappedRecord(inbound, parent.substring(0, parent.lastIndexOf("\u001e")), mapName)
                                        .orElse(getMappedItem(inbound, parent.substring(0, parent.lastIndexOf("\u001e")), loop.getType(), mapName));
                            }
                            if (tempItem.isNone() && parent != null && parent.endsWith("\u001eNONE")) {
                                tempItem = getMappedRecord(inbound, reverseDelimitedString(parent, "\u001e"), mapName)
                                        .orElse(getMappedItem(inbound, reverseDelimitedString(parent, "\u001e"), loop.getType(), mapName));
                            }
                            if (tempItem.isNone()) {
                                tempItem = getMappedRecord(inbound, parent, mapName).orElse(getMappedItem(inbound, parent, loop.getType(), mapName));
                            }
                        } else {
                            tempItem = getMappedRecord(inbound, parent, mapName).orElse(getMappedItem(inbound, parent, loop.getType(), mapName));
                        }
                    }
                    // Returns inside the single-pass loop, so on non-control loops result is never
                    // used.
                    return tempItem;
                }
            }
        }
        return result;
    }

    /**
     * Inside the resolved parent, the child of recordType is used when getRecordByType is
     * non-null, else the parent record itself. Valid-source names return that record as the item,
     * and other names its child of that name, or None if getChild gives null.
     */
    private static Option<TemplateItem> getMappedItem(InboundTemplateMaintenance inbound, String parentString, String recordType, String mapName) {
        final Option<Record> parentRecord = getParentRecord(parentString, inbound);

        for (final Record grandparent : parentRecord) {
            final Record parent = Option.of(grandparent.getRecordByType(recordType))
                    .getOrElse(grandparent);

            if (InboundMappingData.validSources.contains(mapName)) {
                return GeneralUtil.upCast(parent, TemplateItem.class);
            } else {
                return Option.of(parent.getChild(mapName));
            }
        }

        return None.of();
    }

    /**
     * Resolves the path, then the child record whose type equals mapName, viewed as a
     * TemplateItem.
     */
    private static Option<TemplateItem> getMappedRecord(InboundTemplateMaintenance inbound, String parentString, String mapName) {
        return getParentRecord(parentString, inbound)
                .flatMap(getChildRecord(mapName))
                .flatMap(Functions.to(TemplateItem.class));
    }

    private static Option<Record> getParentRecord(String parents, InboundTemplateMaintenance inbound) {
        List<String> parentList = FluentIterable.from(Splitter.on("\u001e").split(parents)).toList();
        Record records = inbound.getBody();

        Option<Record> parent;
        if (parentList.isEmpty()) {
            parent = None.of();
        } else {
            List<String> properParents = parentList.get(0).equals("NONE") ? parentList.subList(1, parentList.size()) : parentList;
            parent = CollectionUtil.foldLeft(Some.of(records), properParents, getChildRecord);
        }
        return parent;
    }

    /**
     * Takes the first non-empty value of map name, attribute name and element name, and otherwise
     * the field name.
     */
    public static String getMapName(Field field) {
        String mapName;
        if (TextUtil.isNullOrEmpty(field.getMapName())) {
            if (TextUtil.isNullOrEmpty(field.getAttribName())) {
                if (TextUtil.isNullOrEmpty(field.getElementName())) {
                    mapName = field.getName();
                } else {
                    mapName = field.getElementName();
                }
            } else {
                mapName = field.getAttribName();
            }
        } else {
            mapName = field.getMapName();
        }
        return mapName;
    }

    /**
     * Splits on delim, reverses the parts and rejoins them. An empty part is not followed by a
     * delimiter while nothing has been appended yet, so leading empty parts disappear.
     */
    private static String reverseDelimitedString(String _string, String delim) {
        StringBuilder sb = new StringBuilder();
        List<String> parts = new com.norsalor.util.Splitter(delim).apply(_string);
        Collections.reverse(parts);
        for (String item : parts) {
            if (sb.length() > 0) {
                sb.append(delim);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
