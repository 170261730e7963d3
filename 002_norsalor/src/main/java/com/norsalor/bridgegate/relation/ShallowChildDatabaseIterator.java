/*
 * Iterates the children under a key of a Relation, first from a snapshot of what is already loaded
 * and then from further subquery results. The first Relation found becomes root. After the
 * snapshot runs out, hasNext asks root's database data handler for one more result while root
 * keeps a saved subquery, and it clears that subquery state when nothing comes back. next returns
 * the Relation that hasNext buffered.
 */
package com.norsalor.bridgegate.relation;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.iterator.RichIterator;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ShallowChildDatabaseIterator extends RichIterator<Relation> implements Iterator<Relation> {
	
	//use hasNext and next as in iterator, but keep track of when there are no
	//more subqueries
	private Relation root = null;
	private Relation next;
	private final Iterator<?> alreadyRetrieved;

	public ShallowChildDatabaseIterator(Relation relation, String key) {
		Object obj = relation.getData(key);
		if(obj instanceof List) {
			List<?> children = (List<?>)obj;
			// The copy means later changes to the relation's data do not affect this iteration.
			alreadyRetrieved = ImmutableList.copyOf(children).iterator();
		}
		else { 
			Relation first = relation.getChildByTypePatiently(key);
			if(first != null) alreadyRetrieved = ImmutableList.of(first).iterator();
			else alreadyRetrieved = ImmutableList.<Relation>of().iterator();
		}
	}
	
	@Override
	public boolean hasNext() {
		// Non-Relation items in the snapshot are skipped.
		while(next == null && alreadyRetrieved.hasNext()) {
			Object item = alreadyRetrieved.next();
			if(item instanceof Relation) {
				next = (Relation)item;
				if(root == null) root = next;
			}
		}
		if(next == null && root != null && root.getSavedSubQuery() != null && root.getDatabaseDataHandler() != null) {
			
			next = root.getDatabaseDataHandler().getNextSubQueryResult(root, false);
			int queryNum = root.getRecordNumber();
			// Only results for record numbers up to 6 are logged, each stored under the record
			// number plus one.
			if(queryNum <= 6) {
				long recCnt = root.getRecordCount();
				String logMsg = "<br>\n" + LocalizedText.encodeKey("INBOUND_GEN_QUERY_") + root.getSavedSubQuery().toString() 
						+ "<br>\n" + LocalizedText.encodeKey("RESULT_SET_CNT_") + recCnt;
				root.getDatabaseDataHandler().getSubQueryLog().put(queryNum + 1, logMsg);
			}
		}
		// Once the saved subquery is cleared, later hasNext calls return false without querying
		// again.
		if(root != null && next == null) {
			root.setHasSubQry(false);
			root.setSavedSubQuery(null);
		}
		return next != null;
	}
	
	@Override
	public Relation next() {
	    if(hasNext()) {
	    	Relation ret = next;
	    	next = null;
	    	return ret;
	    } else throw new NoSuchElementException();
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
