/*
 * JSON parser state that adds a per-record cache of template children and a root-record test. The
 * root constructor builds the cache with RecordChildCacheLoader and builds the test from the
 * OVERRIDE_ROOT_ELEMENT template header. Both derived constructors reuse the parent's cache and
 * test, so they last for a whole parse. The two-argument derived constructor takes its record from
 * the relation. child and getChildRecord look up a record's template children by name through
 * RecordMatcher.
 */
package com.norsalor.bridgegate.parser.json;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.RecordChildCacheLoader;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.parser.ParserState;
import com.norsalor.bridgegate.parser.RecordMatcher;
import com.norsalor.bridgegate.parser.RelationHandler;
import com.norsalor.bridgegate.relation.RelationFunctions;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class JSONParserState extends ParserState {

    private final Function<Record, Boolean> rootRecordCheck;

    /**
     * Guava LoadingCache with no size bound, keyed by Record and filled on first request by
     * RecordChildCacheLoader.
     */
    private final LoadingCache<Record, List<TemplateItem>> children;

    public JSONParserState(TranslatorInfo translatorInfo, WFSession session, RelationHandler relationHandler, Option<Relation> relation) {
        super(translatorInfo, session, relationHandler, relation);

        children = CacheBuilder.newBuilder()
                .build(new RecordChildCacheLoader());

        // None when the header entry is missing or is not a String, in which case the "NONE"
        // parent test decides the root.
        Option<String> overrideRootElement =
                GeneralUtil.safeCast(translatorInfo.getTemplateheader().get("OVERRIDE_ROOT_ELEMENT"), String.class);

        // Fixes the override as the first argument, leaving a one-argument Record-to-Boolean test.
        this.rootRecordCheck = isRootRecord.partiallyApply(overrideRootElement);
    }

    public JSONParserState(JSONParserState parentState, Option<Relation> relation, Option<Record> record,
                           RelationHandler relationHandler) {
        super(parentState, relationHandler, relation, record);
        this.children = parentState.children;
        this.rootRecordCheck = parentState.rootRecordCheck;
    }

    /**
     * The record comes from the relation through RelationFunctions.getRecordFromRelation; with no
     * relation there is no record.
     */
    public JSONParserState(JSONParserState parentState, Option<Relation> relation) {
        this(parentState, relation, relation.flatMap(RelationFunctions.getRecordFromRelation),
             parentState.getRelationHandler());
    }

    private static Function2<Option<String>, Record, Boolean> isRootRecord =
            new Function2<Option<String>, Record, Boolean>() {
                @Override
                public Boolean apply(Option<String> overrideRootElement, Record record) {
                    if (overrideRootElement.isNone()) {
                        // Compares contents: a parent value equal to the literal counts.
                        return "NONE".equals(record.getParent());
                    }

                    // With an override the comparison is exact and case-sensitive: the override
                    // "Order" marks a record of type "Order" as root, but not one of type "order".
                    for (String rootElement : overrideRootElement) {
                        return rootElement.equals(record.getRecordType());
                    }

                    return false;
                }
            };

    /**
     * Returns false when no record is given.
     */
    public boolean isRootElement(Option<Record> record) {
        return record.map(this.rootRecordCheck).getOrElse(false);
    }

    /**
     * LoadingCache.get wraps loader failures in ExecutionException; the failure is logged and null
     * is returned to the caller.
     */
    private List<TemplateItem> getChildren(Record rec) {
        try {
            return this.children.get(rec);
        } catch (ExecutionException e) {
            Log.warn(this.getClass(), "Could not retrieve children for record [" + rec.getRecordType() + "]", e);
        }

        return null;
    }

    /**
     * Returns the first cached child of rec whose names match fieldName, ignoring case.
     */
    public Option<TemplateItem> child(Record rec, String fieldName) {
        return CollectionUtil.find(getChildren(rec), new RecordMatcher(ImmutableList.of(fieldName)));
    }

    @SuppressWarnings("unchecked")
    public Option<Record> getChildRecord(Record rec, Option<String> currentName) {
        Option<Record> result = None.of();
        for (String name : currentName) {
            result = CollectionUtil.findCast(getChildren(rec), new RecordMatcher(ImmutableList.of(name)), Record.class);
        }

        return result;
    }
}
