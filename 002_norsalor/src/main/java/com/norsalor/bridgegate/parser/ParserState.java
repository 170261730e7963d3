/*
 * Holds the parsing context for one position in the input: the relation being built, the last
 * matched template record, and the handler that receives finished relations. A state made with the
 * second constructor shares its parent's InnerState by reference. The translator info, session and
 * ignore stack are therefore common to a whole chain of derived states, while relation, record and
 * handler are fixed per state. Skipped elements are tracked by pushing names with ignore and
 * popping them with finishIgnore in nested order, and isIgnore reports whether any skip is still
 * open.
 */
package com.norsalor.bridgegate.parser;

import com.google.common.base.MoreObjects;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.util.Stack;

public abstract class ParserState {

    private final Option<Relation> relation;

    /**
     * Shared by reference with every state derived from this one, so pushing or popping the ignore
     * stack through any of them is seen by all.
     */
    private final InnerState innerstate;

    public final RelationHandler relationHandler;

    private static class InnerState {
        public final WFSession session;

        public final TranslatorInfo translatorInfo;

        /**
         * Names of the elements currently being skipped, with the innermost one on top.
         */
        public final Stack<String> ignore = new Stack<>();

        public InnerState(TranslatorInfo translatorInfo, WFSession session) {
            this.translatorInfo = translatorInfo;
            this.session = session;
        }
    }

    public TranslatorInfo getTranslatorInfo() {
        return this.innerstate.translatorInfo;
    }

    public WFSession getSession() {
        return this.innerstate.session;
    }

    public Option<Relation> getRelation() {
        return this.relation;
    }

    public RelationHandler getRelationHandler() {
        return relationHandler;
    }

    public void ignore(String name) {
        Log.debug(this.getClass(), "Ignoring element " + name);
        this.innerstate.ignore.push(name);
    }

    public boolean isIgnore() {
        return !this.innerstate.ignore.isEmpty();
    }

    /**
     * Calls must pair with ignore in reverse order: after ignore("a") and ignore("b"),
     * finishIgnore("b") and then finishIgnore("a") succeed, but finishIgnore("a") first throws
     * "Record names do not match: b/a". Popping an empty stack throws EmptyStackException from
     * java.util.Stack.
     */
    public void finishIgnore(String name) {
        Log.debug(this.getClass(), "Done ignoring element " + name);
        String check = this.innerstate.ignore.pop();
        if (check.equals(name) == false) {
            throw new BridgeGateParseException("Record names do not match: " + check + "/" + name);
        }
    }

    private final Option<Record> lastRecord;

    public Option<Record> getLastRecord() {
        return this.lastRecord;
    }

    /**
     * Root constructor: starts a fresh InnerState with an empty ignore stack and no last record.
     * The relation must be a non-null Option, which the assert checks only when assertions are
     * enabled.
     */
    protected ParserState(TranslatorInfo translatorInfo, WFSession session, RelationHandler relationHandler, Option<Relation> relation) {
        super();

        assert(relation != null);

        this.innerstate = new InnerState(translatorInfo, session);
        this.relation = relation;
        this.relationHandler = relationHandler;

        this.lastRecord = None.of();
    }

    /**
     * Derived constructor: reuses the parent's innerstate, so ignore pushes made here outlive this
     * state. The caller supplies the relation, record and handler.
     */
    protected ParserState(ParserState parentState, RelationHandler relationHandler, Option<Relation> relation, Option<Record> record) {
        super();

        assert(relation != null);

        this.innerstate = parentState.innerstate;
        this.relation = relation;
        this.relationHandler = relationHandler;
        this.lastRecord = record;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("relation", relation).add("record", lastRecord).toString();
    }
}
