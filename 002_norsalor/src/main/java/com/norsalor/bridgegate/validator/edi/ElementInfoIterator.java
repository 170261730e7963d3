package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates the elements of a segment in field order, starting with the first element after the
 * segment id (field 0). A repeated element gives one item per occurrence, numbered 1..n; a single
 * occurrence has repetition 0. Excess elements are not part of the record and are not visited.
 */
public class ElementInfoIterator implements Iterator<ElementInfo> {

	private final Iterator<ElementInfo> elements;

	public ElementInfoIterator(Relation relation, SegmentInfo segment) {
		List<ElementInfo> list = new ArrayList<ElementInfo>();
		if (relation != null && segment.getRecord() != null && segment.getRecord().getFieldList() != null) {
			List<TemplateItem> fields = segment.getRecord().getFieldList();
			// Starts at 1 because field 0 of the record is the segment id, not an element.
			for (int i = 1; i < fields.size(); i++) {
				TemplateItem item = fields.get(i);
				if (item instanceof Field) {
					Field f = (Field) item;
					// A single value is wrapped, so a field with one value and a field with a list
					// of values are handled the same way.
					List<?> values = asList(relation.get(f.getMapName()));
					for (int r = 0; r < values.size(); r++) {
						// One value gets repetition 0; three values get 1, 2 and 3. i is the
						// element's position in the segment.
						list.add(new SimpleElementInfo(segment, (String) values.get(r), values.size() > 1 ? r + 1 : 0, i, f));
					}
				} else if (item instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) item;
					List<?> instances = asList(relation.get(fg.getRecordType()));
					// Only an actual empty list lands here; the composite is still visited once,
					// over the no-data relation.
					if (instances.isEmpty()) {
						instances = java.util.Collections.singletonList(NoDataRelation.getInstance());
					}
					for (int r = 0; r < instances.size(); r++) {
						// An instance that is not a Relation is treated as having no data.
						Relation sub = instances.get(r) instanceof Relation ? (Relation) instances.get(r) : NoDataRelation.getInstance();
						// A repeated composite counts from 1, or uses 0 when it has no data; a
						// non-repeated one uses the zero-based index.
						int repetition = fg.isRepeatingField() ? (sub == NoDataRelation.getInstance() ? 0 : r + 1) : r;
						list.add(new CompositeElementInfo(segment, repetition, i, fg, sub, fg));
					}
				}
			}
		}
		elements = list.iterator();
	}

	/**
	 * A null value becomes a one-item list, so an absent field still yields one element with null
	 * data.
	 */
	private static List<?> asList(Object value) {
		if (value instanceof List) {
			return (List<?>) value;
		}
		List<Object> single = new ArrayList<Object>(1);
		single.add(value);
		return single;
	}

	@Override
	public boolean hasNext() {
		return elements.hasNext();
	}

	@Override
	public ElementInfo next() {
		return elements.next();
	}
}
