/*
 * Guava predicate that tests template items against a list of candidate names, ignoring case. A
 * field matches on its element name, map name or name, and a record matches on its record type or
 * name. Null names are dropped before comparing, and any other TemplateItem kind never matches.
 */
package com.norsalor.bridgegate.parser;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;

import static com.norsalor.util.CollectionUtil.hasIntersectionIgnoreCase;

public class RecordMatcher implements Predicate<TemplateItem> {

    final ImmutableList<String> names;

    public RecordMatcher(ImmutableList<String> names) {
        super();
        this.names = names;
    }

    /**
     * Null values are dropped here because ImmutableList.Builder rejects null elements with a
     * NullPointerException.
     */
    private void add(Builder<String> builder, String value) {
        if (value == null) {
            return;
        }

        builder.add(value);
    }

    /**
     * Returns true if any non-null name of the field equals any entry in names, ignoring case. For
     * example, names ["Amount"] matches a field whose map name is "amount" even when its element
     * name differs.
     */
    public boolean match(Field field) {
        Builder<String> builder = ImmutableList.builder();
        add(builder, field.getElementName());
        add(builder, field.getMapName());
        add(builder, field.getName());

        return hasIntersectionIgnoreCase(names, builder.build());
    }

    public boolean match(Record record) {
        Builder<String> builder = ImmutableList.builder();
        add(builder, record.getRecordType());
        add(builder, record.getName());

        return hasIntersectionIgnoreCase(names, builder.build());
    }

    @Override
    public boolean apply(TemplateItem template) {
        if (template instanceof Field) {
            return this.match((Field) template);
        }

        if (template instanceof Record) {
            return this.match((Record) template);
        }

        return false;
    }
}
