/*
 * Parses one delimited text record whose template can nest field groups inside the record and
 * inside other groups. parseRecord first refreshes the subcomponent, repetition and escape
 * settings through loadMultiDelimiters. It then walks the record's template items in order while
 * one begin offset moves across the record text. A plain field takes the next field-delimited
 * segment. A field group re-splits that same segment by the group separator, and any group nested
 * in it splits its part again by the subcomponent delimiter. Every value is handed to processField
 * from the parent class.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.Iterator;

/**
 * This parser supports delimited, multi delimited, groups of tags.  You can
 * define 4 separators for parsing records.  The delimiters or separators are:
 * Field, Subcomponent, Repetition, and Group.
 *
 */
@SuppressWarnings({"unchecked", "rawtypes", "cast"})
class MultiDelimitedParser extends DelimitedParser {

    // Reloaded from the template header by loadMultiDelimiters at the start of every parseRecord
    // call, as are the repetition delimiter and escape character below, so values set through
    // their setters are replaced on the next parse.
    private String subcompDelimiter;
    private String repetitionDelimiter;
    private String escapeChar;
    // parseRecord reads the group separator straight from the template header, not from this
    // field, so a value set here affects parsing only through the header write in
    // setGroupSeparator.
    private String groupSeparator;

    protected String getGroupSeparator() {
        return groupSeparator;
    }

    protected void setGroupSeparator(String groupSeparator) {
        this.groupSeparator = groupSeparator;
        // The value is also written to the template header under GROUP_SEPARATOR, but only when a
        // translator, its info and its header all exist; otherwise only the field changes.
        if(getTranslator() != null && getTranslator().getTranslatorInfo() != null &&
                getTranslator().getTranslatorInfo().getTemplateHeader() != null) {
            getTranslator().getTranslatorInfo().getTemplateHeader().put("GROUP_SEPARATOR",groupSeparator);
        }
    }

    protected String getSubcompDelimiter() {
        return subcompDelimiter;
    }

    protected void setSubcompDelimiter(String subcompDelimiter) {
        this.subcompDelimiter = subcompDelimiter;
    }

    protected String getRepetitionDelimiter() {
        return repetitionDelimiter;
    }

    protected void setRepetitionDelimiter(String repetitionDelimiter) {
        this.repetitionDelimiter = repetitionDelimiter;
        // Mirrored to the header under REPETITION_DELIMITER because loadMultiDelimiters reloads
        // this field from the header, and without the write the value would be lost on the next
        // parse.
        if(getTranslator() != null && getTranslator().getTranslatorInfo() != null &&
                getTranslator().getTranslatorInfo().getTemplateHeader() != null) {
            getTranslator().getTranslatorInfo().getTemplateHeader().put("REPETITION_DELIMITER",repetitionDelimiter);
        }
    }

    protected String getEscapeChar() {
        return escapeChar;
    }

    protected void setEscapeChar(String escapeChar) {
        this.escapeChar = escapeChar;
    }

    @Override
    protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException {
        // Must run first: it refreshes the subcomponent, repetition and escape fields used below,
        // and returns the subcomponent delimiter's length (0 when absent), which is later passed
        // to getValue.
        int subDelLength = loadMultiDelimiters();

        String aRecord = (String)oRecord;
        String groupSeparator = (String)getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
        int grpDelLength = 0;
        if(groupSeparator != null) {
            grpDelLength = groupSeparator.length();
        }
        // A trailing group separator is dropped before counting bytes and splitting: with
        // separator "~", the text "A|B~" is parsed and counted as "A|B", which adds 3 to the byte
        // count.
        if (groupSeparator != null && aRecord.endsWith(groupSeparator)) {
            aRecord = aRecord.substring(0, aRecord.length() - groupSeparator.length());
        }
        setByteCount(getByteCount() + aRecord.length());
        try {
            String delimiter = getFieldDelimiter(record);
            int csvLen = getCsvLen(aRecord.length(),delimiter);
            int delimiterLen = delimiter.length();

            int begin = 0;
            int end = 0;
            Field field = null;
            FieldGroup fieldGroup = null;
            StringBuilder valueSB = new StringBuilder();
            String value;

            // for each field in the input record process the record
            for(Iterator<TemplateItem> fmItr = (Iterator<TemplateItem>)record.getFieldList().iterator(); fmItr.hasNext();) {
                TemplateItem item = fmItr.next();
                end = -1;

                if (item instanceof Field) {
                    field = (Field)item;
                    fieldGroup = null;
                } else if (item instanceof FieldGroup) {
                    fieldGroup = (FieldGroup)item;

                    // figure out group
                    // for each group parse repeats
                    if (fieldGroup.getFieldList() != null) {
                        // The group's segment runs from begin to the next field delimiter, or to
                        // the end of the record when none follows; begin itself is not advanced
                        // here.
                        end = getFieldEndPosition(aRecord, begin, delimiter,escapeChar);
                        if (end == -1) {
                            end = aRecord.length();
                        }

                        String subRecord = aRecord.substring(begin, end);
                        int subBegin = 0;

                        int subEnd = subRecord.length();

                        // seqIndex numbers the repeating plain fields within this group occurrence
                        // from 0, so two repeating fields get repeat indexes 0 and 1.
                        int seqIndex = 0;

                        for(Iterator<TemplateItem> fieldSubItr = (Iterator)fieldGroup.getFieldList().iterator(); fieldSubItr.hasNext();) {
                            TemplateItem subItem = fieldSubItr.next();
                            if (subItem instanceof Field) {
                                field = (Field)subItem;
                                fieldGroup = null;
                                // Inside a group, plain fields are separated by the group
                                // separator; getValue is given that separator's length and returns
                                // the offset where the next sub-item starts.
                                subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, escapeChar);

                                valueSB = new StringBuilder();

                                subBegin = getValue(subBegin, subEnd, subRecord, csvLen, valueSB,grpDelLength);

                                // Output
                                value = valueSB.toString();
                                int repeatIndex = 0;
                                if (field.isRepeatingField()) {
                                    repeatIndex = seqIndex++;
                                }
                                // Passes the group separator where the other processField calls
                                // pass the repetition delimiter.
                                processField(value, field, relation,
                                        record.getRecordType(),
                                        groupSeparator, escapeChar, repeatIndex);

                            } else if (subItem instanceof FieldGroup) {
                                FieldGroup fieldSubGroup = (FieldGroup)subItem;

                                if (fieldSubGroup.getFieldList() != null) {
                                    // subSeqIndex restarts for each nested group. Here the nested
                                    // group's own repeating flag, not each field's, decides
                                    // whether its fields get increasing indexes.
                                    int subSeqIndex = 0;

                                    Iterator fieldSubSubItr = fieldSubGroup.getFieldList().iterator();

                                    for(; fieldSubSubItr.hasNext();) {

                                        // Members of a nested group are split by the subcomponent
                                        // delimiter; when none is found, the member runs to the
                                        // end of subRecord.
                                        subEnd = getFieldEndPosition(subRecord, subBegin, subcompDelimiter, escapeChar);
                                        if (subEnd == -1) {
                                            subEnd = subRecord.length();
                                        }

                                        valueSB = new StringBuilder();
                                        field = (Field)fieldSubSubItr.next();
                                        // When the cursor has reached or passed subEnd, getValue
                                        // is skipped and the field gets an empty value.
                                        if (subBegin < subEnd) {
                                            subBegin = getValue(subBegin, subEnd, subRecord, csvLen, valueSB, subDelLength);
                                        }
                                        // Output
                                        value = valueSB.toString();
                                        int repeatIndex = 0;
                                        if (fieldSubGroup.isRepeatingField()) {
                                            repeatIndex = subSeqIndex++;
                                        }
                                        processField(value, field, relation,
                                                record.getRecordType(),
                                                getRepetitionDelimiter(), escapeChar, repeatIndex);
                                    }
                                }
                            }
                        }
                    }
                    // With field cleared, the normal-case step below passes null to processField
                    // while it moves begin past the group's segment, the same segment the group
                    // code just read.
                    field = null;
                }

                // normal case
                if (begin > -1 && begin < aRecord.length() && aRecord.length() > 0) {
                    end = getFieldEndPosition(aRecord, begin, delimiter,escapeChar);

                    valueSB = new StringBuilder();
                    begin = getValue(begin, end, aRecord, csvLen, valueSB,delimiterLen);

                    // process field
                    value = valueSB.toString();
                    processField(value, field, relation,
                            record.getRecordType(),
                            getRepetitionDelimiter(),
                            escapeChar, 0);
                } else {
                    // process field
                    processField("", field, relation,
                            record.getRecordType(),
                            getRepetitionDelimiter(),
                            escapeChar, 0);
                }
            }
        } catch (Exception e) {
            // Any failure lands here, including a parse exception thrown by processField. When any
            // of the three multi delimiters is unset, the error is reported as a missing required
            // delimiter instead of the original cause.
            if (getRepetitionDelimiter() == null ||
                    subcompDelimiter == null ||
                    groupSeparator == null) {
                throw new BridgeGateParseException(LocalizedText.encodeKey("WRN_REQUIRE_DEL_DOES_NOT_EXIST"));
            }
            e.printStackTrace();
            throw new BridgeGateParseException("",e);
        }
    }

    /**
     * Retrieves the MultiDelimiters for the current record.
     */
    protected int loadMultiDelimiters() {
        // Reads three header keys on every call; the group separator is not among them because
        // parseRecord fetches it itself.
        subcompDelimiter = (String)getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER");
        int subDelLength = 0;
        if(subcompDelimiter != null) {
            subDelLength =  subcompDelimiter.length();
        }

        repetitionDelimiter = (String)getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER");
        escapeChar = (String)getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER");
        return subDelLength;
    }
}
