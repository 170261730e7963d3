/*
 * Builds the full list of a composite's component elements eagerly in the constructor and then
 * only replays it. The composite's relation is therefore read once, and later changes to it are
 * not seen.
 */
package com.norsalor.bridgegate.validator.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates the component elements of a composite in field order, one item per value of a
 * repeated component. A composite without data has no components to visit.
 */
public class ComponentElementIterator implements Iterator<ComponentElementInfo> {

	private final Iterator<ComponentElementInfo> components;

	public ComponentElementIterator(CompositeElementInfo composite) {
		List<ComponentElementInfo> list = new ArrayList<ComponentElementInfo>();
		// A null or NoDataRelation relation, or a group with no field list, leaves the list empty,
		// so hasNext is false at once.
		if (composite.getRelation() != null && composite.getRelation() != NoDataRelation.getInstance()
				&& composite.getFieldGroup().getFieldList() != null) {
			for (TemplateItem item : composite.getFieldGroup().getFieldList()) {
				if (item instanceof Field) {
					try {
						for (ElementInfo element : composite.getElement(((Field) item).getMapName())) {
							list.add((ComponentElementInfo) element);
						}
					} catch (RuntimeException e) {
						Log.debug(getClass(), "No component data for " + ((Field) item).getMapName(), e);
					}
				}
			}
		}
		components = list.iterator();
	}

	@Override
	public boolean hasNext() {
		return components.hasNext();
	}

	@Override
	public ComponentElementInfo next() {
		return components.next();
	}
}
