/*
 * Walks the Relation elements of the list stored under one key of a parent Relation while that
 * list may still be filling. hasNext polls the list and sleeps between checks until the slot at
 * the current position holds a value or the parent reports the child fully loaded. next then reads
 * that slot and advances the position.
 */
package com.norsalor.bridgegate.relation;

import com.norsalor.bridgegate.Relation;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.iterator.RichIterator;
import com.norsalor.util.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class RelationListIterator extends RichIterator<Relation>
		implements Iterator<Relation> {

	private volatile Relation relation;
	private final String key;

	public RelationListIterator(Relation relation, String key) {
		this.relation = relation;
		this.key = key;
	}

	private int position = 0;

	@Override
	public boolean hasNext() {
		// Any value under the key that is not a list, including null, ends the iteration at once.
		Object obj = relation.getData(key);
		if(obj instanceof List<?>) {
			List<?> currentList = (List<?>)obj;
			int targetSize = currentList.size();
			// Example: with a list of size 3 and position 3, polling continues until a fourth
			// element arrives or loading finishes. A null slot is waited on in the same way.
			while(targetSize <= position || currentList.get(position) == null) {
				//Keep waiting for either the state to update, or isFullyLoaded to be true.
				if(relation.isChildFullyLoaded(key)){
					//No more data is coming in.
					break;
				}
				GeneralUtil.sleep(2L);
				currentList = (List<?>)relation.getData(key);
				targetSize = currentList.size();
			}
			// If loading finishes while the slot at position is still null, this returns true, and
			// next then throws IllegalStateException for the null element.
			boolean flag = position < targetSize || (position < currentList.size() && relation.isChildFullyLoaded(key));
			if (!flag && Log.isDebug(getClass())) {
				Log.debug(getClass(), "Has Next is false {key=" + key + "}, {position=" + position + "}, {targetSize=" + targetSize + "},  {isFullyLoaded=" + relation.isChildFullyLoaded(key) + "}");
			}
			return flag;
		} else { //If obj is not a list, then return false.
			if (Log.isDebug(getClass())) {
				Log.debug(getClass(), "Has Next is false Because Obj is not list {key=" + key + "}, {position=" + position + "},  {isFullyLoaded=" + relation.isChildFullyLoaded(key) + "}");
			}
			return false;
		}
	}

	@Override
	public Relation next() {
		Relation next = null;
		if(hasNext()) {
			List<?> list = ((List<?>)relation.getRelationMap().get(key));
			Object nextObj = ((List<?>)relation.getRelationMap().get(key)).get(position);
			// The position advances only when a Relation is returned, so a failed call leaves it
			// where it was.
			if(nextObj instanceof Relation) {
				next = (Relation)nextObj;
				position++;
				return next;
			} else {
				Log.error(getClass(), "Non-relation element found in relation list ["+
						key + "~" + position + "]" + (nextObj != null ? nextObj.getClass():" NEXT OBJ IS NULL ~list.size=" + list.size() + "~isfullyloaded=" + relation.isChildFullyLoaded(key)));

				Log.error(getClass(), getStackTrace());

				throw new IllegalStateException("Non-relation element found in relation list ["+
						key + "~" + position + "]" + (nextObj != null ? nextObj.getClass():" NEXT OBJ IS NULL  ~list.size=" + list.size() + "~isfullyloaded=" + relation.isChildFullyLoaded(key)));
			}
		} else {
			throw new NoSuchElementException();
		}

	}

	/**
	 * Renders the current call stack as text so the error log shows the caller that asked for the
	 * bad element.
	 */
	private String getStackTrace() {
		StringWriter sw = new StringWriter();
		new Throwable("").printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
