/*
 * Orders field, comment and record tree items by their GUI XML sort order, so that sorting a list
 * with this comparator puts them in ascending order.
 */
package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;

import java.util.Comparator;

public class XMLElementTreeItemComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		// Objects that are not a Field, CommentItem or Record keep 0 and sort as if their order
		// were 0.
		int sort1 = 0;
		int sort2 = 0;

		if(o1 instanceof Field) 
			sort1 = ((Field)o1).getGuiXMLSortOrder();
		else if(o1 instanceof CommentItem) 
			sort1 = ((CommentItem)o1).getGuiXMLSortOrder();
		else if(o1 instanceof com.norsalor.bridgegate.Record)
			sort1 = ((com.norsalor.bridgegate.Record)o1).getGuiXMLSortOrder();
		
		if(o2 instanceof Field) 
			sort2 = ((Field)o2).getGuiXMLSortOrder();
		else if(o2 instanceof CommentItem) 
			sort2 = ((CommentItem)o2).getGuiXMLSortOrder();
		else if(o2 instanceof com.norsalor.bridgegate.Record)
			sort2 = ((com.norsalor.bridgegate.Record)o2).getGuiXMLSortOrder();
		
		// For orders 3 and 7 this gives -4, so o1 sorts first.
		return (sort1-sort2);
	}

}
