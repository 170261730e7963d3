package com.norsalor.bridgegate;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.function.Function2;
import com.norsalor.bridgegate.relation.DeepChildIterator;
import com.norsalor.bridgegate.relation.RelationKeyIterator;
import com.norsalor.bridgegate.relation.ShallowChildIteratorBuilder;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.Splitter;
import com.norsalor.util.SynchronizedMap;
import com.norsalor.util.Timer;
import com.norsalor.util.log.Log;

import gnu.trove.map.hash.THashMap;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

public class Relation implements IRelation, Serializable, Comparable {
	private static final long serialVersionUID = 2051841295408173497L;

	/**
	 * The node's contents. This is null after the no-argument constructors and after
	 * setRelationProcessed, and getRelationMap creates it on demand. Several readers test the
	 * field directly and treat null as "no data" rather than creating it.
	 */
	private volatile Map relationMap = null;

	/**
	 * Null at the root; getRootRelation and the lineage builders walk these links upward.
	 */
	private Relation parentRelation = null;

	private String type = null;

	/**
	 * Maps an error type to an ArrayList of maps, each holding RECORD_TYPE, MAPNAME and VALUE, as
	 * filled by addErrorField.
	 */
	private Map errorFieldMap = null;

	/**
	 * Holds each error type seen on this node, mapped to "TRUE"; containsError tests keys here.
	 */
	private Map errorTypeMap = null;

	private int childCount = 0;

	private int recordNumber = 0;

	private DatabaseDataHandler dbdh = null;

	/**
	 * Together with savedSubQueryParams and the hasSubQry flag, this lets populateSubQueryRelation
	 * fill an empty node from the database handler later.
	 */
	private String savedSubQuery = null;
	private List<String> savedSubQueryParams = null;
	
	private long recordCount = 0;
	
	/**
	 * Starts as "" and setDelimiterSetID ignores null or empty input, so it is never null through
	 * the setter.
	 */
	private String delimiterSetID = "";

	private Record parsedRelationRecord = null;
	
	/**
	 * Flags that are stored together in the status set instead of separate booleans; the copy
	 * constructor copies them all at once.
	 */
	private enum RelationStatus {
		fromRepeatingField,
		validationProcessed,
		hasSubQry,
		qryExecutedNoResults,
		accessedByGetDataSavedRelation
	}
	
	/**
	 * Written only through the paired setters, and read by the matching is-methods and
	 * hasQryExecutedNoResults.
	 */
	private final EnumSet<RelationStatus> status = EnumSet.noneOf(RelationStatus.class);

	/**
	 * Starts true, and is only consulted when largeTranslateOption is set, because isFullyLoaded
	 * returns true otherwise.
	 */
	private volatile boolean fullyLoaded = true;
	
	private boolean alreadySentToQueue = false;
	
	/**
	 * When set, this relation may be loaded incrementally, so readers
	 * may have to wait until the requested children have been parsed.
	 */
	private boolean largeTranslateOption = false;
	
	/**
	 * Required to lock the contents of fullyLoadedChildrenType
	 */
	private Lock fullyLoadedLock = null;
	
	/**
	 * The list of children relationship types that are fully loaded
	 */
	private volatile Set<String> fullyLoadedChildrenType = null;
	
	/**
	 * Copies the entries into a new THashMap wrapped by Collections.synchronizedMap, so later
	 * changes to the argument map are not seen here.
	 */
	public Relation(Map relation) {
		this(relation, false);
	}
	public Relation(Map relation, boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
		this.relationMap = Collections.synchronizedMap(new THashMap(relation));
	}
	
	public Relation(Relation relation) {
		this(relation, false);
	}
	/**
	 * The map and error maps are copied one level deep; child Relations, lists, the parent, the
	 * handler, the parameter list and the parsed record are shared with the source. Shared
	 * children keep their parent links to the source. The option flag comes from the argument, not
	 * from the source.
	 */
	public Relation(Relation relation, boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
		setRelationMap(new THashMap(relation.getRelationMap()));
		setParentRelation(relation.getParentRelation());
		setType(relation.getType());
		setErrorFieldMap(relation.getErrorFieldMap() == null ? null : new THashMap(relation.getErrorFieldMap()));
		setErrorTypeMap(relation.getErrorTypeMap() == null ? null : new THashMap(relation.getErrorTypeMap()));
		setChildCount(relation.getChildCount());
		setRecordNumber(relation.getRecordNumber());
		setDatabaseDataHandler(relation.getDatabaseDataHandler());
		setSavedSubQuery(relation.getSavedSubQuery());
		setSavedSubQueryParams(relation.getSavedSubQueryParams());
		setRecordCount(relation.getRecordCount());
		setDelimiterSetID(relation.getDelimiterSetID());
		setParsedRelationRecord(relation.getParsedRelationRecord());
		status.addAll(relation.getStatus());
	}

	/**
	 * Leaves relationMap null, so isRelationNull is true until something calls getRelationMap or
	 * setRelationMap.
	 */
	public Relation() {
	}

	public Relation(boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
	}
	
	@Override
	public boolean loopAtLeastOnce() {
		return true;
	}
	
	@Override
	public void close() {
		
	}
	public void setDatabaseDataHandler(DatabaseDataHandler d) {
		dbdh = d;
	}

	public DatabaseDataHandler getDatabaseDataHandler() {
		return dbdh;
	}

	public void setQryExecutedNoResults(boolean tf) {
		if (tf) {
			status.add(RelationStatus.qryExecutedNoResults);
		} else {
			status.remove(RelationStatus.qryExecutedNoResults);
		}
	}

	/**
	 * Both flags are needed, so a no-results mark on a node without a sub-query reads as false.
	 */
	protected boolean hasQryExecutedNoResults() {
		return status.contains(RelationStatus.hasSubQry) && status.contains(RelationStatus.qryExecutedNoResults);
	}

	/**
	 * The list runs nearest ancestor first. For C under B under root A, the result is [B, A]; for
	 * a root it is ["NONE"].
	 */
	public List<String> getParentTypeList() {
		ArrayList<String> parentList = new ArrayList<String>();
		Relation tmpRel = parentRelation;
		if (tmpRel == null) {
			parentList.add("NONE");
		} else {
			while (tmpRel != null) {
				parentList.add(tmpRel.getType());
				tmpRel = tmpRel.getParentRelation();
			}
		}
		return parentList;
	}

	public boolean isFullyLoaded() {
		// Without the large-translate option every node counts as fully loaded, whatever the flag
		// says.
		return fullyLoaded || !isLargeTranslateOption();
	}

	public boolean isFullyLoadedRecursive() {
		// True if this node or any ancestor is fully loaded.
		return isFullyLoaded() || (parentRelation != null && parentRelation.isFullyLoadedRecursive());
	}

	/**
	 * Setting true also clears the per-type set, since the whole node now counts as loaded. Both
	 * changes happen under one lock, so getAtomic never sees the flag and the set half updated.
	 */
	public void setFullyLoaded(final boolean tf) {
		ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Void>() {
			@Override
			public Void apply() {
				if (tf) {
					// This runs while the same lock is held; clearFullyLoadedChildren takes it
					// again, which a ReentrantLock allows.
					clearFullyLoadedChildren();
				}
				fullyLoaded = tf;
				return null;
			}
		});
	}
	
	private void clearFullyLoadedChildren() {
		ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Void>() {
			@Override
			public Void apply() {
				getFullyLoadedChildrenType().clear();
				return null;
			}
		});
	}
	
	public void addFullyLoadedChildrenType(final String anotherType) {
		ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Void>() {
			@Override
			public Void apply() {
				getFullyLoadedChildrenType().add(anotherType);
				return null;
			}
		});
	}
	
	/**
	 * Holds this node's lock and then takes the parent's inside addFullyLoadedChildrenType. The
	 * parent is skipped when it already reports the type as loaded.
	 */
	public void addFullyLoadedChildrenTypeToParent(final String anotherType) {
		ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Void>() {
			@Override
			public Void apply() {
				if (parentRelation != null && !isChildFullyLoadedInParent(anotherType)) {
					parentRelation.addFullyLoadedChildrenType(anotherType);
				}
				return null;
			}
		});
	}
	
	/**
	 * True when the whole node is loaded or the given child type has been marked, checked under
	 * the same lock that writers use.
	 */
	public boolean isChildFullyLoaded(final String key) {
		return ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Boolean>() {
			@Override
			public Boolean apply() {
				return isFullyLoaded() || getFullyLoadedChildrenType().contains(key);
			}
		});
	}
	
	public boolean isChildFullyLoadedInParent(final String key) {
		return ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Boolean>() {
			@Override
			public Boolean apply() {
				if (parentRelation == null) {
					return false;
				} else {
					return parentRelation.isChildFullyLoaded(key);
				}
			}
		});
	}
	
	/**
	 * The first element decides the case. An empty lineage asks about this node. A lineage
	 * starting with "NONE" is absolute: from a node with lineage [NONE, A], [NONE, A, B] becomes
	 * [B] and is checked against child type B. Otherwise the root resolves the path. Any other
	 * lineage is relative to this node.
	 */
	public boolean isFullyLoaded(final List<String> lineage) {
		Log.trace(getClass(), CollectionUtil.mkString(lineage, "/"));
		if (lineage.isEmpty()) {
			return isFullyLoaded();
		} else if ("NONE".equals(lineage.get(0))) {
			if (isAncestor(lineage)) {
				return isFullyLoaded(getPathToChild(lineage));
			} else {
				Relation root = getParentRelation("NONE");
				return root.isFullyLoaded(root.getPathToChild(lineage));
			}
		} else {
			return isFullyLoadedRelativePath(lineage);
		}
	}
	
	/**
	 * Only the head of the path is checked. For [B, C] the answer is whether this node or child
	 * type B is loaded; C is not looked at. An empty path falls back to isFullyLoaded alone.
	 */
	private boolean isFullyLoadedRelativePath(final List<String> lineage) {
		return ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Boolean>() {
			@Override
			public Boolean apply() {
				Option<String> head = CollectionUtil.head(lineage);
				return isFullyLoaded() || head.map(new Function<String,Boolean>() {
					@Override
					public Boolean apply(String childType) {
						return isChildFullyLoaded(childType);
					}
				}).getOrElse(false);
			}
		});
	}
	
	/**
	 * Marks this node and every Relation below it, whether stored directly or inside an ArrayList.
	 * This node's lock is held while descending.
	 */
	public void setFullyLoadedRecursive(final boolean fullyLoaded) {
		ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Void>() {
			@Override
			public Void apply() {
				setFullyLoaded(fullyLoaded);
				if (relationMap != null) {
					// getValues returns a snapshot, so children can be visited without holding the
					// map's monitor.
					for (Object obj : getValues()) {
						if (obj instanceof Relation) {
							((Relation) obj).setFullyLoadedRecursive(fullyLoaded);
						} else if (obj instanceof ArrayList) {
							for (Relation childRel : (ArrayList<Relation>) obj) {
								childRel.setFullyLoadedRecursive(fullyLoaded);
							}
						}
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Same result as getRelationIterator; the type argument is passed through unchanged.
	 */
	public RelationIterator getXMLRelationIterator(final String type, String parentString) {
		return getRelationIterator(type, parentString);
	}

	public RelationIterator getRelationIterator(String val, String parentString) {
		return getRelationIterator(val, parentString, true);
	}

	public RelationIterator getRelationIterator(String val, String parentString, boolean doSingle) {

		return RelationIterator.build(this, val, parentString, doSingle);

	}

	/**
	 * Returns a list holding only this node when its own type is val. Otherwise it searches by the
	 * path taken from parentString, or, when parentString is null, by type alone. A node without a
	 * map yields an empty list.
	 */
	public ArrayList getList(String val, String parentString) {

		ArrayList retVal = new ArrayList(2);

		List<String> parentTypeList = getParentTypeList(parentString);

		
		if (relationMap != null) {

			if (type != null && type.equals(val)) {

				retVal.add(this);

			} else {
				
				retVal = getListDeep(this, val, parentTypeList);
			}

		}

		return retVal;

	}
	
	/**
	 * With a path, the search starts from this node when it has the head type. Otherwise it starts
	 * from getParentRelation(head), or from a Relation found under the head key. From there it
	 * steps down through the remaining path types by first child. The reached node itself is
	 * returned when it has recType and the same type list; otherwise its recType children are
	 * returned.
	 */
	private ArrayList getListDeep(Relation nRel, String recType, List<String> parentTypeList) {
		ArrayList retVal = new ArrayList(2);
		if (!parentTypeList.isEmpty()) {
			Relation tempRel = null;
			String recordType = parentTypeList.get(0);
			if (nRel.getType() != null && nRel.getType().equals(recordType)) {
				tempRel = nRel;
			} else {
				tempRel = nRel.getParentRelation(recordType);
				try {
					boolean getDataExecuteFlag = false;
					// A null type and any type other than "NONE" are looked up as keys of nRel;
					// "NONE" names the root and is skipped.
					if (recordType == null) {
						getDataExecuteFlag = true;
					} else if (!recordType.equals("NONE")) {
						getDataExecuteFlag = true;
					}
					if (getDataExecuteFlag ) {
						Object testObj = nRel.getData(recordType);
						if (testObj instanceof ArrayList) {
							retVal = (ArrayList) testObj;
						} else if (testObj instanceof Relation) {
							tempRel = (Relation) testObj;
						}
					}
				} catch (Exception ex) {
					Log.debug(getClass(), "getListDeep() problem getting relation list from RelationMap", ex);
				}
			}
			for (int x = 1; tempRel != null && x < parentTypeList.size(); x++) {
				String pType = parentTypeList.get(x);
				Relation childTempRel = tempRel.getChildByTypeEager(pType);
				// A missing level stops the walk, and the search continues from the deepest node
				// reached.
				if (childTempRel == null) {
					break;
				}
				tempRel = childTempRel;
			}
			if (tempRel == null) {
				retVal = new ArrayList(1);
			} else if (recType.equals(tempRel.getType()) && parentTypeList.equals(tempRel.getParentTypeList())) {
				retVal = new ArrayList(1);
				retVal.add(tempRel);
			} else {
				retVal = tempRel.getRelationListByType(recType);
			}
		} else {
			retVal = getListDeep(nRel, recType);
		}
		return retVal;
	}
	
	/**
	 * Finds the first child of type rType in this relation.
	 */
	public Relation getChildByTypeEager(String rType) {
		return getChildByType(rType, RelationUtil.getEager);
	}

	public Relation getChildByTypePatiently(String rType) {
		return getChildByType(rType, RelationUtil.getPatient);
	}
	/**
	 * Retries doGetChildByType when the tree changes under it. After the nth failure it sleeps
	 * n*100 ms, for example 300 ms after the third. After the tenth failure it logs an error and
	 * returns null, since retRel is only assigned on success.
	 */
	public Relation getChildByType(String rType, Function2<Relation, String, Object> get) {
		Relation retRel = null;
		int counter = 0;
		boolean keepWorking = true;
		Timer timer = null;
		while (keepWorking && ++counter <= 10) {
			try {
				retRel = doGetChildByType(rType, get);
				keepWorking = false;
				// Setting counter to 99 also ends the loop through its counter test.
				counter = 99;
			} catch (ConcurrentModificationException cme) {
				try {
					if (timer == null) {
						timer = new Timer();
						timer.start();
					}
					Log.debug(getClass(), () -> "getChildByType()", cme);
					if (counter == 10) {
						try {
							keepWorking = false;
							counter = 99;
							timer.stop();
							Log.error(getClass(), "getChildByType() exceeded retries: retry="+counter+" rType="+rType+" elapsed time="+timer.getTime()+" seconds.");
						} catch (Exception e) {
							Log.debug(getClass(), () -> "getChildByType()", e);
							// The concurrent-modification error is rethrown only if stopping the
							// timer or logging fails.
							throw cme;
						}
					}
					Log.warn(getClass(),"getChildByType() retry=" + counter + " rType=" + rType);
					Thread.sleep(counter * 100);
				} catch (InterruptedException ie) {
					Log.debug(getClass(), () -> "getChildByType()", ie);
				}
			}
		}
		return retRel;
	}

	/**
	 * The getter decides whether this read waits for loading. From a list, only the first Relation
	 * is used. The chosen child may be swapped for a database result by populateSubQueryRelation.
	 */
	public Relation doGetChildByType(String rType, Function2<Relation, String, Object> get) {
		Relation retRel = null;
		Object obj = get.apply(this, rType);
		if (obj instanceof ArrayList) {
			Iterator itr = ((ArrayList) obj).iterator();
			while (itr.hasNext()) {
				Object item = itr.next();
				if (item instanceof Relation) {
					retRel = (Relation) item;
					retRel = ((Relation) item).populateSubQueryRelation();
					break;
				}
			}
		} else if (obj instanceof Relation) {
			retRel = (Relation) obj;
			retRel = retRel.populateSubQueryRelation();
		}
		return retRel;
	}

	/**
	 * Only a node with a handler, the sub-query flag and no map yet is filled from the database.
	 * If the handler returns null, the unfilled node itself is returned.
	 */
	public Relation populateSubQueryRelation() {
		if (getDatabaseDataHandler() != null && isHasSubQry() && isRelationNull()) {

			Relation result = getDatabaseDataHandler().getNextSubQueryResult(this, true);
			if (result == null) {
				Log.debug(getClass(), "Could not retrieve database info for " + getType());
				return this;
			} else {
				return result;
			}

		}
		return this;
	}

	/**
	 * If nRel holds recType as a list, that list is returned. Otherwise every value is searched
	 * depth first, through single child Relations and lists, and the first non-empty result wins.
	 * A recType key holding one Relation is not returned here.
	 */
	protected ArrayList getListDeep(Relation nRel, String recType) {

		ArrayList retVal = new ArrayList(2);

		try {

			Object newObj = nRel.getData(recType);

			if (newObj instanceof ArrayList) {

				retVal = (ArrayList) newObj;

			} else {

				Collection relVals = nRel.getValues();

				Iterator itr = relVals.iterator();

				while (itr.hasNext()) {

					Object tempObj = itr.next();

					if (tempObj instanceof Relation) {
						Relation tempRel = (Relation) tempObj;

						retVal = getListDeep(tempRel, recType);
					} else if (tempObj instanceof ArrayList) {

						retVal = getList((ArrayList) tempObj, recType);
					}

					if (retVal != null && retVal.size() > 0) {
						break;
					}

				}
			}
		} catch (Throwable th) {

			String errText = DBUtils.formatErrorText(new WFSession(), "RECURSING_RELATION_EXCEPTION_");

			new BridgeGateException(errText + ". " + th.getMessage());

			retVal = new ArrayList(2);

		}
		
		return retVal;
	}
	
	@Override
	public boolean getNext(OutboundLoopProcessor oblp) throws BridgeGateException {
		// Always false.
		return false;
	}

	/**
	 * The list is locked while it is scanned. Each Relation element is searched recursively, and
	 * the first non-empty result ends the scan. A nested ArrayList element is returned as it
	 * stands, even when empty.
	 */
	private ArrayList getList(ArrayList inList, String recType) {

		ArrayList retVal = new ArrayList(2);
		
		synchronized (inList) {
	
			Iterator itr = inList.iterator();
	
			while (itr.hasNext()) {
	
				Object tempObj = itr.next();
	
				if (tempObj instanceof Relation) {
	
					Relation tempRel = (Relation) tempObj;
	
					retVal = getListDeep(tempRel, recType);
	
				} else if (tempObj instanceof ArrayList) {
					
					retVal = (ArrayList)tempObj;

					break;

				}
	
				if (retVal != null && retVal.size() > 0) {
	
					break;
	
				}
	
			}
	
		}
		
		return retVal;

	}

	/**
	 * A stored list is returned itself, not a copy, so changes to it change the tree. A single
	 * Relation is wrapped in a new list, and a missing key or NullObject gives an empty list.
	 * Under the large-translate option, getData may wait here.
	 */
	public ArrayList<Relation> getRelationListByType(String recType) {
		ArrayList retVal = new ArrayList(2);
		
		Object obj = getData(recType);
		
		if (obj instanceof NullObject) {
			
			obj = null;
			
		} else if (obj instanceof ArrayList) {
	
			retVal = (ArrayList) obj;
	
		} else if (obj instanceof Relation) {
	
			retVal.add(obj);
	
		}
	
		return retVal;
	}

	public boolean isRelationNull() {
		return (relationMap == null);
	}

	/**
	 * Returns the size of the list stored under the type. A missing key counts 0, and a non-list
	 * value is logged and counts 0.
	 */
	public int getChildRecordCount(String type) {
		int count = 0;
		try {
			List<?> children = (List<?>) getRelationMap().get(type);
			if (children != null) {
				count = children.size();
			}
		} catch (ClassCastException e) {
			Log.debug(getClass(), "[" + type + "] is not a record");
		}
		return count;
	}

	/**
	 * Counts every Relation below this node, not the node itself. For two children that each have
	 * one child, the count is 2 + 2*1 = 4.
	 */
	public long getAllChildRecordCount() {
		long count = 0;
		try {
			for (Object c : getValues()) {
				count += getAllChildRecordCount(c);

			}
		} catch (ClassCastException e) {
			Log.debug(getClass(), "[" + type + "] is not a record");
		}
		return count;
	}

	/**
	 * Lists and maps are opened, and each Relation found adds 1 plus its own descendants; any
	 * other value adds nothing.
	 */
	private long getAllChildRecordCount(Object c) {
		long count = 0;
		if (c instanceof List) {
			for (Object c1 : (List) c) {
				count += getAllChildRecordCount(c1);
			}
		}
		if (c instanceof Map) {
			for (Object c1 : ((Map) c).values()) {
				count += getAllChildRecordCount(c1);
			}
		}
		if (c instanceof Relation) {
			count++;
			count += ((Relation) c).getAllChildRecordCount();
		}
		return count;
	}

	private Integer getInternalRecordTypeCountObject(String recType, boolean checkDeep) {
		return getInternalRecordTypeCountObject(recType, checkDeep, false);
	}   
	/**
	 * Counts the recType list in the parent, which includes this node's own siblings, and falls
	 * back to this node's own list when there is no parent. With forValidation set, the key must
	 * be present first. The value under recType is expected to be an ArrayList.
	 */
	private Integer getInternalRecordTypeCountObject(String recType, boolean checkDeep, boolean forValidation) {
		ArrayList al;
		Integer recordCount = null;

		if (parentRelation != null && (!forValidation || forValidation && parentRelation.hasChildType(recType))) {
			al = (ArrayList)parentRelation.getData(recType);
			if (al != null) {
				recordCount = al.size();
			}
		} else if (!checkDeep && (!forValidation || forValidation && hasChildType(recType))) {
			al = (ArrayList)getData(recType);
			if (al != null) {
				recordCount = al.size();
			}
		}
		// With checkDeep set, a count that is still missing comes from a type-only deep search.
		// That search returns a list, so the count is then never null.
		if (recordCount == null && checkDeep) {
			recordCount = getList(recType, null).size();
		}
		return recordCount;
	}

	public Object getDataObjectEager(String recType, String mapName, boolean isXMLAttribute, boolean reverseDeep, String parentString, boolean forValidation){
		// The eager and patient entry points differ only in the getter they pass down, which
		// decides whether a read may wait for loading.
		return getDataObjectInternal(recType, mapName, isXMLAttribute, reverseDeep, parentString, RelationUtil.getEager, forValidation);
	}
	
	public Object getDataObjectEager(String recType, String mapName, boolean isXMLAttribute, boolean reverseDeep, String parentString) {
		return getDataObjectInternal(recType, mapName, isXMLAttribute, reverseDeep, parentString, RelationUtil.getEager, false);
	}

	public Object getDataObjectPatient(String recType, String mapName, boolean isXMLAttribute, boolean reverseDeep, String parentString) {
		return getDataObjectInternal(recType, mapName, isXMLAttribute, reverseDeep, parentString, RelationUtil.getPatient, false);
	}

	private Object getDataObjectInternal(String recType, String mapName, boolean isXMLAttribute, boolean reverseDeep, String parentString, Function2<Relation, String, Object> get) {
		return getDataObjectInternal(recType, mapName, isXMLAttribute, reverseDeep, parentString, get, false);
	}

	/**
	 * Tries sources in a fixed order and stops at the first non-null value. The special count key
	 * comes first, then this node's own fields, a child or nearby relation of recType, and, with a
	 * parent string, a path search, a type search and the ancestors. A list result becomes the
	 * value in its first element.
	 */
	private Object getDataObjectInternal(String recType, String mapName, boolean isXMLAttribute, boolean reverseDeep, String parentString, Function2<Relation, String, Object> get, boolean forValidation) {
		Object dataObject = null;

		if (relationMap != null) {
			// Compared by content, so any caller passing this key, literal or built at runtime,
			// gets the count.
			if ("INTERNAL_CURRENT_RECTYPE_COUNT".equals(mapName)) {
				// The count is returned as text, for example "3" for three records of recType.
				dataObject = String.valueOf(getInternalRecordTypeCountObject(recType, true, forValidation));
			} else {
				if (recType == null) {
					recType = "";
				}
				// A string equal to the current type takes the direct getData branch; any other
				// type takes the child/parent branch.
				if (!recType.equals(type)) {
					// When recType is the parent's type, mapName is read from this node, not from
					// the parent. Otherwise it is read from the first child of recType.
					try {
						if (getParentType().equals(recType)) {
							dataObject = get.apply(this, mapName);
						} else {
							Relation sub = getChildByType(recType, get);
							dataObject = (sub == null ? sub : get.apply(sub, mapName));
						}
					} catch (Throwable t) {
						Log.debug(getClass(), "Throwable caught in relation.getdataobject. " + t.getMessage());
						Log.debug(getClass(), "Recordtype="+recType+" Mapname="+mapName);
					}
					if (dataObject == null) {
						Relation pRel = getParentRelation(recType);
						// Excluding this node prevents the call from recursing into itself. The
						// recursion takes the overload that passes forValidation as false.
						if (pRel != null & pRel != this) {
							dataObject = pRel.getDataObjectInternal(recType, mapName, isXMLAttribute, reverseDeep, parentString, get);
						}
					}
				} else {
					// For this node's own type, the lookup tries the exact key, then the
					// upper-cased key, then a case-insensitive child lookup through
					// getXMLDataObject.
					dataObject = getData(mapName);
					if (dataObject == null && mapName != null) {
						dataObject = getData(mapName.toUpperCase());
						if (dataObject == null) {
							dataObject = getXMLDataObject(mapName);
						}
					}
				}
				if (dataObject == null && parentString != null) {

					// The parent-string fallbacks are skipped when parentString already ends with
					// this node's type.
					if (type == null || !parentString.endsWith(type)) {
						// Perform a deep search using the full parent path to find the data object. We do
						// this first to ensure that it is not found higher in the schema tree. Also, if a
						// specific path was provided, it shouldn't be overridden by simply searching by
						// record type.
						dataObject = getDataObjectDeep(RelationUtil.getLineage(parentString, recType), mapName);
						// Since we checked by full parent path first, PERFORM a search by record type only.
						// Do not perform this search by record type only if dataObject is from JSON.
						if (dataObject == null && !isJSON()) {
							dataObject = searchDataObject(recType, mapName);
						}
						if (dataObject == null && parentRelation != null && !recType.equals(getType())) {
							dataObject = parentRelation.getDataObjectShallow(recType, mapName, isXMLAttribute);
						}
					}       

				}
			}
		}
		// Repeated records yield the value from the first element; getDataObjectFromArrayList
		// follows nested lists.
		if (dataObject instanceof ArrayList) {
			ArrayList list = (ArrayList) dataObject;
			dataObject = getDataObjectFromArrayList(list, mapName, isXMLAttribute, 0);
		}
		return dataObject;
	}

	/**
	 * Check if the currently translated data comes from a JSON source.
	 *
	 * @return true, if is json
	 */
	private boolean isJSON() {
		boolean isJSON = false;
		try {
			// When the parsed record has no data type, the first record in its list decides. Any
			// exception is printed and the answer stays false.
			if (getParsedRelationRecord() != null) {
				if (getParsedRelationRecord().getDataType() != null) {
					isJSON = getParsedRelationRecord().getDataType().isJSON();
				} else if (getParsedRelationRecord().getRecordList() != null &&
						!getParsedRelationRecord().getRecordList().isEmpty() &&
						getParsedRelationRecord().getRecordList().get(0) != null &&
						getParsedRelationRecord().getRecordList().get(0).getDataType() != null) {
					isJSON = getParsedRelationRecord().getRecordList().get(0).getDataType().isJSON();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isJSON;
	}

	/**
	 * This method performs a deep search for the requested data object by simply searching by record type only.
	 *
	 * @param recType the record type
	 * @param mapName the map name
	 * @return the data object
	 */
	private Object searchDataObject(String recType, String mapName) {
		if (getType() != null && getType().equals(recType)) {
			Object dataObject = getDataIgnoreCase(mapName);
			if (dataObject == null) {
				dataObject = getXMLDataObject(mapName);
			}
			return dataObject;
		} else {
			// findChild tests this node first, which has already failed here, and then its
			// children depth first through the patient iterable. The matched child answers by
			// taking the first branch.
			return findChild(new Predicate<Relation>() {
				@Override
				public boolean apply(@Nullable Relation input) {
					return recType.equals(input.getType());
				}
			}).map(new Function<Relation,Object>() {
				@Override
				public Object apply(@Nullable Relation input) {
					return input.searchDataObject(recType, mapName);
				}
			}).getOrElse((Object) null);
		}
	}

	/**
	 * Reads a value and the flag saying whether more data may still arrive under one lock, so the
	 * two agree. Without the large-translate option, or for a null key, the read counts as
	 * complete at once.
	 */
	private abstract class DataRetriever {
		protected abstract Object get(String key);
		protected boolean isComplete(String key)  {
			return !isLargeTranslateOption() || key == null || isFullyLoaded() || isChildFullyLoaded(key);
		}
		
		public Tuple2<Object, Boolean> getAtomic(final String key) {
			return ConcurrentUtil.lock(getFullyLoadedLock(), new Function0<Tuple2<Object, Boolean>>() {
				@Override
				public Tuple2<Object, Boolean> apply() {
					Boolean complete = isComplete(key);
					Object val = get(key);
					return new Tuple2<Object, Boolean>(val, complete);
				}
			});
		}
	}
	
	/**
	 * A plain key lookup; a null key gives null, so no wait is possible for it.
	 */
	private DataRetriever get = new DataRetriever() {
		@Override
		protected Object get(@Nullable String key) {
			return key == null ? null : getRelationMap().get(key);
		}
	};
	
	/**
	 * Tries the exact key, then upper case, then lower case, then scans every key ignoring case.
	 * For example, a stored "aMount" is only found for "Amount" by the scan. An exception during
	 * the scan is logged and leaves the result null.
	 */
	private DataRetriever getIgnoreCase = new DataRetriever() {
		@Override
		protected Object get(@Nullable String key) {
			if (key == null) {
				return null;
			} else {
				Object obj = getRelationMap().get(key);
				if (obj == null) {
					String uKey = key.toUpperCase();
					obj = getRelationMap().get(uKey);
				}
				if (obj == null) {
					String lKey = key.toLowerCase();
					obj = getRelationMap().get(lKey);
				}
				if (obj == null) {
					try {
						for (String mapKey : getRelationMap().keySet()) {
							if (mapKey != null && mapKey.equalsIgnoreCase(key)) {
								obj = getRelationMap().get(mapKey);
								break;
							}
						}
					} catch (Exception ex) {
						Log.debug(getClass(), " getIgnoreCase error: " + ex.getMessage(), ex);
					}
				}
				return obj;
			}
		}
	};
	
	/**
	 * Returns a non-null value at once. A null is returned only once the node or the key's child
	 * type counts as complete; until then it sleeps and reads again. Note that the key is also
	 * checked as a child type.
	 */
	private Object getPatiently(DataRetriever getter, String key) {
		Tuple2<Object, Boolean> result = getter.getAtomic(key);
		while(result.getFirst() == null && !result.getSecond()) {
			GeneralUtil.sleep(2);
			result = getter.getAtomic(key);
		}
		return result.getFirst();
	}
	
	/**
	 * Under the large-translate option this can block until the key appears or loading of the node
	 * or child type is marked done.
	 */
	public Object getData(String key) {
		return getPatiently(get, key);
	}
	
	public Object getDataIgnoreCase(String key) {
		return getPatiently(getIgnoreCase, key);
	}
	
	/**
	 * Only the first element of the list is used. A repeating-field relation answers through a
	 * shallow lookup that uses mapName as the type; any other relation is checked for the exact
	 * key, the upper-cased key, then the case-insensitive child lookup. Nested lists are followed
	 * for at most 20 calls in all.
	 */
	private Object getDataObjectFromArrayList(ArrayList list, String mapName, boolean isXMLAttribute, int recursionCount) {
		recursionCount += 1;
		Object obj;
		Object dataObject = null;
		if (list.size() > 0) {
			obj = list.get(0);

			if (obj instanceof Relation) {
				Relation rel = (Relation) obj;
				if (rel.isFromRepeatingField()) {
					dataObject = rel.getDataObjectShallow(mapName, mapName, isXMLAttribute);
				}
				else {
					dataObject = rel.getRelationMap().get(mapName);
					if (dataObject == null && mapName != null) {
						dataObject = rel.getRelationMap().get(mapName.toUpperCase());
						if (dataObject == null) {
							dataObject = rel.getXMLDataObject(mapName);
						}
					}
				}
			}
		}
		// The count starts at 0 and is 1 inside the first call, so calls 1 to 19 may recurse, and
		// the twentieth returns its value even if that is still a list.
		if (dataObject instanceof ArrayList && recursionCount < 20) {
			ArrayList newList = (ArrayList) dataObject;
			dataObject = getDataObjectFromArrayList(newList, mapName, isXMLAttribute, recursionCount);
		}
		return dataObject;
	}

	/**
	 * Reads mapName here only when this node's type is recType, and trims a String result.
	 * Otherwise the search climbs to the parent. A matching node that lacks the value stops the
	 * climb with null.
	 */
	public Object getDataObjectShallow(String recType, String mapName, boolean isXMLAttribute) {
		Object dataObject = null;
		if (relationMap != null) {
			if (recType.equals(getType())) {
				dataObject = getData(mapName);
				if (dataObject == null) {
					dataObject = getXMLDataObject(mapName);
				}
			}
			if (dataObject != null) {
				if (dataObject instanceof String) {
					dataObject = ((String) dataObject).trim();
				}
			} else // not found, retry with next level up
			{
				if (parentRelation != null && !recType.equals(getType())) {
					dataObject = parentRelation.getDataObjectShallow(recType, mapName, isXMLAttribute);
				}
			}
		}
		return dataObject;
	}

	/**
	 * With an empty path, the field is read here ignoring case. A path starting with "NONE" is
	 * absolute and goes to getDataObjectDeep. Any other path is followed through childrenIterator,
	 * and only the first node reached answers, from its own fields.
	 */
	private Object getDataObjectRelative(List<String> childPath, String mapName) {
		if (childPath == null || childPath.isEmpty()) {
			Object dataObject = getDataIgnoreCase(mapName);
			if (dataObject == null) {
				dataObject = getXMLDataObject(mapName);
			}
			return dataObject;
		} else {
			String head = childPath.get(0);
			if (head.equals("NONE")) {
				return getDataObjectDeep(childPath, mapName);
			} else {
				Iterator<Relation> child = childrenIterator(childPath);
				if (child.hasNext()) {
					Relation innerRelation = child.next();

					return innerRelation.getDataObjectRelative(Lists.newArrayList(), mapName);
				} else {
					return null;
				}
			}
		}
	}


	/**
	 * An empty path reads this node by exact key only. An absolute path is answered only if this
	 * node lies on it, by stripping this node's lineage from the front; otherwise the result is
	 * null. Relative paths go to getDataObjectRelative.
	 */
	private Object getDataObjectDeep(List<String> childPath, String mapName) {
		if (Log.isDebug(getClass())) {
			Log.trace(getClass(), "getDataObjectDeep(" + CollectionUtil.mkString(childPath, "/") + ")");
		}
		if (childPath == null || childPath.isEmpty()) {
			return getData(mapName);
		} else {
			Object dataObject;
			String head = childPath.get(0);
			if (head.equals("NONE")) {
				if (isAncestor(childPath)) {
					dataObject = getDataObjectRelative(getPathToChild(childPath), mapName);
				} else {
					dataObject = null;
				}
			} else {
				dataObject = getDataObjectRelative(childPath, mapName);
			}
			return dataObject;
		}
	}


	/**
	 * Finds the first entry whose key matches mapName ignoring case and holds a Relation or a
	 * list. A child Relation is read under the upper-cased name, so "addr" stored as child "Addr"
	 * reads child.getData("ADDR"). String-valued entries with that name are skipped.
	 */
	private Object getXMLDataObject(String mapName) {
		Object dataObject = null;
		for (Map.Entry<String, Object> entry : getEntries()) {
			if (entry != null && entry.getKey() != null) {
				if (entry.getKey().equalsIgnoreCase(mapName)) {
					if (entry.getValue() instanceof Relation) {
						Relation rel = (Relation) entry.getValue();
						dataObject = rel.getData(mapName.toUpperCase());
						break;
					} else if (entry.getValue() instanceof ArrayList) {
						dataObject = getDataObjectFromArrayList((ArrayList) entry.getValue(), mapName, false, 0);
						break;
					}
				}
			}
		}
		return dataObject;
	}

	public boolean isEmpty() {
		boolean retVal = true;
		if (relationMap != null) {
			// With no map yet the node is empty; otherwise the map's own emptiness decides.
			retVal = getRelationMap().isEmpty();
		}
		return retVal;
	}

	public void put(String key, Object value) {
		// Locking the map matches the other methods that hold its monitor during compound actions.
		synchronized(getRelationMap()) {
			getRelationMap().put(key, value);
		}
	}

	/**
	 * A key that is present with a null value gives a NullObject, and an absent key gives null, so
	 * callers can tell the two apart.
	 */
	public Object get(Object val) {
		Object retVal = null;

		if (getRelationMap().containsKey(val)) {
			retVal = getRelationMap().get(val);
			if (retVal == null) {
				retVal = new NullObject(null);
			}
		}
		return retVal;
	}

	/**
	 * Removes the key from the given relation's map, which need not be this one.
	 */
	protected void remove(Relation rel, String type) {
		Map map = rel.getRelationMap();
		synchronized(map) {
			map.remove(type);
		}
	}

	public Set<String> getKeys() {
		// The keys are copied into an order-keeping set while the map is locked, so callers
		// iterate a snapshot in the order the copy produced.
		Set<String> keys = java.util.Collections.newSetFromMap(new LinkedHashMap<String,Boolean>());
		synchronized (getRelationMap()) {
			keys.addAll(getRelationMap().keySet());
		}
		return keys;
	}

	public Collection<Object> getValues() {
		// A snapshot taken under the map lock; the value objects themselves are shared with the
		// tree.
		synchronized (getRelationMap()) {
			return new ArrayList<Object>(getRelationMap().values());
		}
	}
	
	public Collection<Map.Entry<String, Object>> getEntries() {
		synchronized (getRelationMap()) {
			return new ArrayList<Map.Entry<String, Object>>(getRelationMap().entrySet());
		}
	}
	
	@SuppressWarnings({ "rawtypes" })
	private String toString(int level) {
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> entry : getEntries()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			if (obj instanceof Relation) {
				sb.append(key).append(" = {\n").append(((Relation) obj).toString(level + 1)).append("}\n");
			} else if (obj instanceof List) {
				for (int i = 0; i < level; i++) {
					sb.append("\t");
				}
				sb.append(key).append(" = [\n");
				for (Object innerObj : (List) obj) {
					if (innerObj instanceof Relation) {
						sb.append(((Relation) innerObj).toString(level + 1));
					} else {
						for (int i = 0; i < level; i++) {
							sb.append("\t");
						}
						sb.append(key).append(" = ");
					}
				}
				for (int i = 0; i < level; i++) {
					sb.append("\t");
				}
				sb.append("]\n");
			} else {
				for (int i = 0; i < level; i++) {
					sb.append("\t");
				}
				sb.append(key).append(" = ");
				sb.append(obj == null ? "<NULL>" : obj.toString());
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	public void writeToFile(String fileName) {
		try {
			FileWriter fw = new FileWriter(fileName);
			fw.write(prettyPrint());
			// Any IOException is printed and not rethrown.
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String prettyPrint() {
		String returnVal = null;
		// Null when the node has no map.
		if (relationMap != null) {
			returnVal = toString(0);
		}
		return returnVal;
	}

	public String toString() {

		String returnVal = null;
		if (relationMap != null) {
			synchronized(getRelationMap()) {
				returnVal = getRelationMap().toString();
			}
		}
		return returnVal;
	}

	public Relation getParentRelation() {
		return parentRelation;
	}

	/**
	 * A null type gives the direct parent and "NONE" gives the root. Any other type uses the
	 * upward search, which starts at this node itself.
	 */
	public Relation getParentRelation(String val) {
		Relation retRel = getParentRelation();
		if (val != null) {
			if (val.equals("NONE")) {
				retRel = getRootRelation(this);
			} else {
				retRel = getParentRelationDeep(this, val);
			}
		}
		return retRel;
	}

	/**
	 * At each level the node itself is returned if it has the type, else its first child of that
	 * type; otherwise the search goes up one level. From C under root A, a lookup of sibling B
	 * fails at C, then finds A's child B.
	 */
	private Relation getParentRelationDeep(Relation inRel, String val) {

		Relation retRel = null;

		if (inRel != null) {

			if (val.equals(inRel.getType())) {

				retRel = inRel;

			} else {

				retRel = inRel.getChildByTypeEager(val);
				if (retRel == null) {
					retRel = getParentRelationDeep(inRel.getParentRelation(), val);
				}
			}
		}
		return retRel;
	}

	private Relation getRootRelation(Relation inRel) {
		Relation retRel = inRel;
		while (retRel.getParentRelation() != null) {
			retRel = retRel.getParentRelation();
		}
		return retRel;
	}

	public void setParentRelation(Relation parentRelation) {
		this.parentRelation = parentRelation;
	}
	
	public Map<String,Object> getRelationMap() {
		// Lazily creates a synchronized map, once, under a lock. Callers that lock on the returned
		// map rely on it being the same instance afterwards.
		if (relationMap == null) {
			synchronized (this) {
				if (relationMap == null) {
					relationMap = Collections.synchronizedMap(new THashMap(2));
				}
			}
		}
		return relationMap;
	}

	/**
	 * A map of the util SynchronizedMap type is kept as it is. Any other map is wrapped, and the
	 * wrapper, not the argument, is the object other methods lock on.
	 */
	public void setRelationMap(Map relationMap) {
		if (relationMap == null) {
			this.relationMap = null;
		} else if (relationMap instanceof SynchronizedMap) {
			this.relationMap = (Map<String,Object>) relationMap;
		} else {
			this.relationMap = (Map<String,Object>) Collections.synchronizedMap(relationMap);
		}
	}
	
	public void setRelationProcessed() {
		// Discards the node's contents, unless the large-translate option is set. After that,
		// isRelationNull is true and readers that test the field see no data.
		if (this.relationMap != null && !largeTranslateOption) {
			this.relationMap = null;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setErrorType(Map errorTypeMap) {
		// Does the same as setErrorTypeMap.
		this.errorTypeMap = errorTypeMap;
	}

	public void addError(String recordType, String errorType, String fieldNum, long relPosition) {
		// A null error type is ignored. The error is added as a VALIDATION_ERRORS child relation,
		// appended under the map lock so that the read, append and store happen together. A
		// non-list value under that key is replaced by a new list.
		if (errorType != null) {
			Map<String,String> errorMap = new THashMap();
			errorMap.put("RECORD_TYPE", recordType);
			errorMap.put("ERROR_TYPE", errorType);
			errorMap.put("FIELDNUM", fieldNum);
			Relation newRel = new Relation(errorMap);
			newRel.setType("VALIDATION_ERRORS");
			synchronized(getRelationMap()) {
				Object existing = getRelationMap().get("VALIDATION_ERRORS");
				ArrayList<Relation> errorList = existing instanceof ArrayList ? (ArrayList<Relation>) existing : new ArrayList<Relation> (1);
				errorList.add(newRel);
				getRelationMap().put("VALIDATION_ERRORS", errorList);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void addErrorField(String errorType, String recordType, String mapName, Object value) {
		if (errorFieldMap == null) {
			errorFieldMap = new THashMap(1);
		}
		ArrayList fieldList = (ArrayList)errorFieldMap.get(errorType);

		if (fieldList == null) {
			fieldList = new ArrayList(1);
		}
		Map hm = new THashMap();

		hm.put("RECORD_TYPE", recordType);
		hm.put("MAPNAME", mapName);
		hm.put("VALUE", value);
		fieldList.add(hm);
		errorFieldMap.put(errorType, fieldList);
		addErrorType(errorType);
	}

	@SuppressWarnings("unchecked")
	public void addErrorType(String errorType) {
		if (errorType != null) {
			if (errorTypeMap == null) {
				errorTypeMap = new THashMap(1);
			}
			errorTypeMap.put(errorType, "TRUE");
		}
	}
	
	public Map getErrorFieldMap() {
		return errorFieldMap;
	}

	public void setErrorFieldMap(Map errorFieldMap) {
		this.errorFieldMap = errorFieldMap;
	}

	public Map getErrorTypeMap() {
		return errorTypeMap;
	}

	public void setErrorTypeMap(Map errorTypeMap) {
		this.errorTypeMap = errorTypeMap;
	}

	/**
	 * Returns true as soon as this node has one of the listed error types. "NONE" matches a node
	 * with no errors only when every child also passes. Any other type not found here makes the
	 * children be searched, and any child that matches is enough.
	 */
	protected boolean containsError(ArrayList errors) {
		boolean retVal = false;
		boolean checkDeep = false;
		Iterator itr = errors.iterator();
		while (itr.hasNext()) {
			String checkType = (String) itr.next();
			if (errorTypeMap != null && errorTypeMap.get(checkType) != null) {
				retVal = true;
				checkDeep = false;
				break;
			} else if (checkType.equals("NONE")) {
				// An error-free node with no children counts as a match for "NONE".
				if (errorTypeMap == null || errorTypeMap.isEmpty()) {
					retVal = true;
					Iterator chldItr = getChildren().iterator();
					while (chldItr.hasNext()) {
						Relation childRel = (Relation) chldItr.next();
						retVal = childRel.containsError(errors);
						if (!retVal) {
							break;
						}
					}
					checkDeep = false;
					break;
				}
			} else {
				checkDeep = true;
			}
		}
		if (checkDeep) {
			Iterator chldItr = getChildren().iterator();
			while (chldItr.hasNext()) {
				Relation childRel = (Relation) chldItr.next();
				retVal = childRel.containsError(errors);
				if (retVal) {
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Sums the lengths of String values across this node, its lists and nested Relations; other
	 * value types add nothing. Fields "AB" and "CDE" give 5. The map must be present.
	 */
	public int getLength() {
		int len = 0;
		Iterator itr = relationMap.values().iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if (obj instanceof Relation) {
				len += ((Relation) obj).getLength();
			} else if (obj instanceof String) {
				len += ((String) obj).length();
			} else if (obj instanceof ArrayList) {
				Iterator itr1 = ((ArrayList) obj).iterator();
				while (itr1.hasNext()) {
					Object obj1 = itr1.next();
					if (obj1 instanceof Relation) {
						len += ((Relation) obj1).getLength();
					} else if (obj1 instanceof String) {
						len += ((String) obj1).length();
					}
				}
			}
		}
		return len;
	}

	/**
	 * Only children stored in lists are returned; a single Relation stored directly under a key is
	 * left out.
	 */
	public ArrayList getChildren() {

		ArrayList retList = new ArrayList(1);

		if (relationMap == null) {
			return new ArrayList();
		}
		
		
		for (Object obj : getValues()) {

			if (obj instanceof ArrayList) {

				ArrayList al = (ArrayList) obj;

				retList.addAll(al);
			}
		}

		// compareTo returns 0 for every pair and Collections.sort is stable, so the children stay
		// in the order they were gathered.
		Collections.sort(retList);

		return retList;
	}

	public int compareTo(Object rel) {
		return 0;
	}

	/**
	 * Returns "" for a root, so callers can compare the result with equals.
	 */
	public String getParentType() {
		if (parentRelation != null) {
			return parentRelation.getType();
		} else {
			return "";
		}
	}
	public void setParentType(String string) {

	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int i) {
		childCount = i;
	}

	private List<String> getParentTypeList(String parentString) {
		List<String> results = new ArrayList<String>();
		if (parentString != null) {
			List<String> records = CollectionUtil.flatMap(new Splitter("\u001e").apply(parentString), new Splitter("\u001f"));
			final String target = type == null ? "NONE" : getType();
			results = CollectionUtil.foldLeft(results, records, new Function2<List<String>,String,List<String>>() {
				@Override
				public List<String> apply(List<String> list, String str) {
					if (!list.isEmpty() || str.equals(target)) {
						list.add(str);
					}
					return list;
				}
			});
			if (results.isEmpty()) {
				results = records;
			}
		}
		return results;
	}

	public boolean isFromRepeatingField() {
		return status.contains(RelationStatus.fromRepeatingField);
	}

	public void setFromRepeatingField(boolean fromRepeatingField) {
		if (fromRepeatingField) {
			status.add(RelationStatus.fromRepeatingField);
		} else {
			status.remove(RelationStatus.fromRepeatingField);
		}
	}

	@SuppressWarnings("unchecked")
	public void addRelation(Relation currRel, boolean markOlderRelationLoaded) {
		Object obj = getRelationMap().get(currRel.getType());
		if (obj instanceof NullObject) {
			obj = null;
		}
		if (obj == null || obj instanceof ArrayList) {
			ArrayList al = (ArrayList)obj;
			if (al == null) {
				al = new ArrayList();
				put(currRel.getType(), al);
			}
			synchronized(al) {
				if (largeTranslateOption) {
					// Under the large-translate option, the previous last sibling and its subtree
					// are marked fully loaded before the new one is appended.
					if (markOlderRelationLoaded && al.size() > 0) {
						Object tmpObj = al.get(al.size() - 1);
						if (tmpObj != null && tmpObj instanceof Relation) {
							Relation tmpRelation = (Relation) tmpObj;
							tmpRelation.setFullyLoadedRecursive(true);
						}
					}
					al.add(currRel);
				} else {
					al.add(currRel);
				}
			}
		}
	}

	public void addRelation(Relation currRel) {
		addRelation(currRel, false);
	}

	public boolean isValidationProcessed() {
		return status.contains(RelationStatus.validationProcessed);
	}

	public void setValidationProcessed(boolean validationProcessed) {
		if (validationProcessed) {
			status.add(RelationStatus.validationProcessed);
		} else {
			status.remove(RelationStatus.validationProcessed);
		}
	}

	public long getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(long recordCount) {
		this.recordCount = recordCount;
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	public boolean isHasSubQry() {
		return status.contains(RelationStatus.hasSubQry);
	}

	public void setHasSubQry(boolean hasSubQry) {
		if (hasSubQry) {
			status.add(RelationStatus.hasSubQry);
		} else {
			status.remove(RelationStatus.hasSubQry);
		}
	}

	public String getSavedSubQuery() {
		return savedSubQuery;
	}

	public void setSavedSubQuery(String savedSubQuery) {
		this.savedSubQuery = savedSubQuery;
	}

	/** The values bound to the saved sub-query, in the order of its parameters. */
	public List<String> getSavedSubQueryParams() {
		return savedSubQueryParams;
	}

	public void setSavedSubQueryParams(List<String> savedSubQueryParams) {
		this.savedSubQueryParams = savedSubQueryParams;
	}

	public boolean isAccessedByGetDataSavedRelation() {
		return status.contains(RelationStatus.accessedByGetDataSavedRelation);
	}

	public void setAccessedByGetDataSavedRelation(boolean accessedByGetDataSavedRelation) {
		if (accessedByGetDataSavedRelation) {
			status.add(RelationStatus.accessedByGetDataSavedRelation);
		} else {
			status.remove(RelationStatus.accessedByGetDataSavedRelation);
		}
	}
	
	public String getDelimiterSetID() {
		return delimiterSetID;
	}

	public void setDelimiterSetID(String s) {
		// Null or empty input leaves the current value.
		if (s != null && s.length() > 0) {
			this.delimiterSetID = s;
		}
	}
	
	/**
	 * Logs the failing check at trace level and returns false, so equals can report which field
	 * differed.
	 */
	private boolean showError(String err) {
		Log.trace(getClass(), err);
		return false;
	}
	
	@Override
	public int hashCode() {
		StringBuilder hashc = new StringBuilder("" + recordNumber);
		if (type != null) {
			hashc.append(type);
		}
		hashc.append(""+childCount);
		if (savedSubQuery != null) {
			hashc.append(savedSubQuery);
		}
		hashc.append(""+recordCount);		
		if (delimiterSetID != null) {
			hashc.append(delimiterSetID);
		}
		return hashc.hashCode();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return showError("other is null");
		}
		if (getClass() != obj.getClass()) {
			return showError("class");
		}
		Relation other = (Relation) obj;
		if (childCount != other.childCount) {
			return showError("childCount");
		}
		if (dbdh == null) {
			if (other.dbdh != null) {
				return showError("dbdh null check");
			}
		} else if (!dbdh.equals(other.dbdh)) {
			return showError("dbdh");
		}
		if (delimiterSetID == null) {
			if (other.delimiterSetID != null) {
				return showError("delimiterSetID null check");
			}
		} else if (!delimiterSetID.equals(other.delimiterSetID)) {
			return showError("delimiterSetID");
		}
		if (errorFieldMap == null) {
			if (other.errorFieldMap != null) {
				return showError("errorFieldMap null check");
			}
		} else if (!errorFieldMap.equals(other.errorFieldMap)) {
			return showError("errorFieldMap");
		}
		if (errorTypeMap == null) {
			if (other.errorTypeMap != null) {
				return showError("errorTypeMap");
			}
		} else if (!errorTypeMap.equals(other.errorTypeMap)) {
			return showError("errorTypeMap");
		}
		if (getParentType() == null) {
			if (other.getParentType() != null) {
				return showError("parentType null check");
			}
		} else if (!getParentType().equals(other.getParentType())) {
			return showError("parentType");
		}
		if (recordCount != other.recordCount) {
			return showError("record count");
		}
		if (recordNumber != other.recordNumber) {
			return showError("record number");
		}
		if (relationMap == null) {
			if (other.relationMap != null) {
				return showError("relation map unequal");
			}
		} else if (!relationMap.equals(other.relationMap)) {
			return showError("relationMap");
		}
		if (savedSubQuery == null) {
			if (other.savedSubQuery != null) {
				return showError("null");
			}
		} else if (!savedSubQuery.equals(other.savedSubQuery)) {
			return showError("null");
		}
		if (type == null) {
			if (other.type != null) {
				return showError("types are not equal");
			}
		} else if (!type.equals(other.type)) {
			return showError(type + " does not equal " + other.type);
		}
		
    	return true;
	}
	
	private StringBuilder getParentStringBuilder(boolean includeNull) {
		StringBuilder sb = null;
		if (parentRelation == null) {
			sb = new StringBuilder("NONE");
		} else if (includeNull) {
			sb = parentRelation.getParentStringBuilder(includeNull).append("\u001e").append(parentRelation.getType());
		} else if (parentRelation.getType() != null) {
			sb = parentRelation.getParentStringBuilder(includeNull).append("\u001e").append(parentRelation.getType());
		} else {
			sb = parentRelation.getParentStringBuilder(includeNull);
		}
		return sb;
	}
	
	public String getParentString() {
		return getParentString(true);
	}
	
	public String getParentString(boolean includeNull) {
		return getParentStringBuilder(includeNull).toString();
	}
	
	/**
	 * The list form of the parent string, without null or empty types; for C under B under A, it
	 * gives [NONE, A, B].
	 */
	public List<String> getParentList() {
		List<String> parentList = null;
		if (parentRelation == null) {
			parentList = new ArrayList<String>();
			parentList.add("NONE");
		} else {
			parentList = parentRelation.getParentList();
			String type = parentRelation.getType();
			if (type != null && !type.isEmpty()) {
				parentList.add(type);
			}
		}
		return parentList;
	}
	
	/**
	 * A root gives [NONE, type], or just [NONE] when the type is null, empty or "NONE". Every
	 * other node gives its parent's lineage plus its own type, so C under B under A gives [NONE,
	 * A, B, C].
	 */
	public List<String> getFullLineage() {
		if (parentRelation == null) {
			if (getType() != null && !getType().isEmpty() && !getType().equals("NONE")) {
				return Lists.newArrayList("NONE", getType());
			} else {
				return Lists.newArrayList("NONE");
			}
		} else {
			List<String> lineage = getParentRelation().getFullLineage();
			lineage.add(getType());
			return lineage;
		}
	}

	public String getRelationFullLineageAsString() {
		return getParentString(false) + "\u001e" + getType();
	}
	
	public boolean isAncestor(Relation rel) {
		return isAncestor(rel.getFullLineage());
	}
	
	public boolean isAncestor(String parentString, String type) {
		return isAncestor(RelationUtil.getLineage(parentString, type));
	}
	
	/**
	 * A prefix test: this node's lineage must match the start of the other lineage. [NONE, A] is
	 * an ancestor of [NONE, A, B, C], and a node also counts as an ancestor of itself.
	 */
	private boolean isAncestor(List<String> potentialChildFullLineage) {
		List<String> lineage = getFullLineage();
		boolean ancestor = true;
		if (lineage.size() > potentialChildFullLineage.size()) {
			ancestor = false;
		} else {
			int i = 0;
			for (String s : lineage) {
				if (!s.equals(potentialChildFullLineage.get(i++))) {
					ancestor = false;
					break;
				}
			}
		}
		return ancestor;
	}
	
	public boolean isAncestor(List<String> parentList, String type) {
		List<String> potentialChild = new ArrayList<String>(parentList);
		potentialChild.add(type);
		return isAncestor(potentialChild);
	}
	
	public boolean isSibling(String parentType, String type) {
		// The parent string is compared with untyped ancestors included.
		return parentType.equals(getParentString()) && type != null && !type.equals(getType());
	}
	
	public boolean isSibling(List<String> parentList, String type) {
		return parentList != null && parentList.equals(getParentList()) && type != null && !type.equals(getType());
	}
	
	public boolean isSibling(Relation rel) {
		boolean sibling = false;
		// Same parent list and a different type; a relation with a null type also counts.
		sibling = rel.getParentList().equals(getParentList()) && (rel.getType() == null || !rel.getType().equals(getType()));
		return sibling;
	}
	
	/**
	 * Appends type to the passed list, then keeps the elements that are equal at the same index in
	 * both lineages. [NONE, A, B] against [NONE, A, C] gives [NONE, A].
	 */
	private List<String> getCommonAncestor(List<String> parentList, String type) {
		parentList.add(type);
		List<String> currentParentList = getParentList();
		currentParentList.add(getType());
		List<String> commonAncestor = new ArrayList<String>();
		for (int i = 0; i < currentParentList.size() && i < parentList.size(); ++i) {
			if (currentParentList.get(i).equals(parentList.get(i))) {
				commonAncestor.add(currentParentList.get(i));
			}
		}
		return commonAncestor;
	}
	
	public List<String> getCommonAncestor(Relation rel) {
		return getCommonAncestor(rel.getParentList(), rel.getType());
	}
	
	/**
	 * The part of the child lineage below this node: [NONE, A] with [NONE, A, B, C] gives [B, C].
	 * It is empty when this node is not on the path. The result is a view backed by the argument
	 * list.
	 */
	public List<String> getPathToChild(List<String> childLineage) {
		List<String> lineageToChild = new ArrayList<String>();
		if (isAncestor(childLineage)) {
			List<String> thisLineage = getFullLineage();
			lineageToChild = childLineage.subList(thisLineage.size(), childLineage.size());
		}
		return lineageToChild;
	}

	public Record getParsedRelationRecord() {
		return parsedRelationRecord;
	}

	public void setParsedRelationRecord(Record parsedRelationRecord) {
		this.parsedRelationRecord = parsedRelationRecord;
	}

	private EnumSet<RelationStatus> getStatus() {
		return status;
	}
	
	public boolean hasData() {
		return true;
	}
	
	public boolean isAlreadySentToQueue() {
		return alreadySentToQueue;
	}
	public void setAlreadySentToQueue(boolean alreadySentToQueue) {
		this.alreadySentToQueue = alreadySentToQueue;
	}
	private static Set<String> EMPTY_SET = new HashSet<String>();
	/**
	 * Off the option, every node returns the same static set. On the option, each node creates its
	 * own set once, using a check, lock and recheck on this node.
	 */
	private Set<String> getFullyLoadedChildrenType() {
		if (!largeTranslateOption) {
			return EMPTY_SET;
		} else {
			if (this.fullyLoadedChildrenType == null) {
				synchronized (this) {
					if (this.fullyLoadedChildrenType == null) {
						this.fullyLoadedChildrenType = new HashSet<String>();
					}
				}
			}
		}
		return fullyLoadedChildrenType;
	}
	public boolean isLargeTranslateOption() {
		return largeTranslateOption;
	}
	public void setLargeTranslateOption(boolean largeTranslateOption) {
		// getFullyLoadedLock and getFullyLoadedChildrenType read this flag on every call, so
		// switching it on later makes them create their lock and set on next use.
		if (isLargeTranslateOption()) {
			int x = 0;
			x++;
		}
		this.largeTranslateOption = largeTranslateOption;
	}
	
	public Lock getFullyLoadedLock() {
		// Null while the option is off; otherwise it is created on first call and kept from then
		// on.
		if (fullyLoadedLock == null && this.isLargeTranslateOption()) {
			fullyLoadedLock = new ReentrantLock();
		}
		return fullyLoadedLock;
	}

	/**
	 * Counts this node plus every Relation reachable through direct values and lists; a node with
	 * a list of two leaf children gives 3. Unlike getAllChildRecordCount, it counts the node
	 * itself and does not descend into plain Maps.
	 */
	public int recursiveSize() {
		int totalSize = 1 + CollectionUtil.foldLeft(0, getEntries(), new Function2<Integer,Map.Entry<String,Object>,Integer>() {
			@Override
			public Integer apply(Integer arg1, Map.Entry<String, Object> arg2) {
				if (arg2.getValue() instanceof Relation) {
					return arg1 + ((Relation) arg2.getValue()).recursiveSize();
				} else if (arg2.getValue() instanceof ArrayList) {
					return arg1 + CollectionUtil.foldLeft(0, (ArrayList<Object>) arg2.getValue(), new Function2<Integer, Object, Integer>() {
						@Override
						public Integer apply(Integer arg1, Object arg2) {
							return arg2 instanceof Relation ? arg1 + ((Relation) arg2).recursiveSize() : arg1;
						} 
					});
				} else {
					return arg1;
				}
			}
		});
		return totalSize;
	}
	
	/**
	 * Depth-first and pre-order: this node is tested first, then each child subtree in turn,
	 * stopping at the first match. The patient form walks children through
	 * ShallowChildIteratorBuilder; the eager form uses the key snapshot below.
	 */
	public Option<Relation> findChild(Predicate<Relation> pred) {
		return findChild(patientRelationMapIterableFactory, pred, 0);
	}
	public Option<Relation> findChildEager(Predicate<Relation> pred) {
		return findChild(eagerRelationMapIterableFactory, pred, 0);
	}
	/**
	 * The recursion depth is only passed along and does not limit the search.
	 */
	private Option<Relation> findChild(Function<Relation,Iterable<Relation>> iterableFactory, Predicate<Relation> pred, int recursion) {
		Option<Relation> ret = None.of();
		if (!pred.apply(this)) {
			for (Relation child : iterableFactory.apply(this)) {
				ret = child.findChild(iterableFactory, pred, recursion+1);
				if (ret.isSome()) {
					break;
				}
			}
		} else {
			ret = Some.of(this);
		}
		return ret;
	}
	
	/**
	 * Walks a snapshot of the keys but reads each value live from the map. A list is copied to its
	 * Relation elements before iteration, so other list items are skipped.
	 */
	private static Function<Relation, Iterable<Relation>> eagerRelationMapIterableFactory = new Function<Relation,Iterable<Relation>>() {
		@Override
		public Iterable<Relation> apply(Relation input) {
			return new Iterable<Relation>() {
				@Override
				public Iterator<Relation> iterator() {
					return new Iterator<Relation>() {
						Iterator<String> keyIterator = input.getKeys().iterator();
						Iterator<Relation> subIterator = ImmutableList.<Relation>of().iterator();
						@Override
						public boolean hasNext() {
							// Keys holding scalar values or lists without Relations are passed
							// over until one gives a child or the keys run out.
							while (!subIterator.hasNext() && keyIterator.hasNext()) {
								final String nextKey = keyIterator.next();
								final Object obj = input.getRelationMap().get(nextKey);
								if (obj instanceof Relation) {
									subIterator = ImmutableList.of((Relation) obj).iterator(); 
								} else if (obj instanceof List) {
									final List<Relation> relList = new ArrayList<Relation>();
									for(Object o : (List) obj) {
										if (o instanceof Relation) {
											relList.add((Relation) o);
										}
									}
									subIterator = relList.iterator();
								}
							}
							return subIterator.hasNext();
						}
						@Override
						public Relation next() {
							return subIterator.next();
						}
						@Override
						public void remove() {
							throw new UnsupportedOperationException();
						}
					};
				}
			};
		}
		@Override
		public String toString() {
			return "eagerRelationMapIterableFactory(relation)";
		}
	};
	
	private static Function<Relation, Iterable<Relation>> patientRelationMapIterableFactory = new Function<Relation,Iterable<Relation>>() {
		@Override
		public Iterable<Relation> apply(@Nullable Relation input) {
			return input.children();
		}
		@Override
		public String toString() {
			return "patientRelationMapIterableFactory(relation)";
		}
	};
	
	/**
	 * Each call to iterator builds a fresh shallow child iterator for this node.
	 */
	private Iterable<Relation> children() {
		final Relation target = this;
		return new Iterable<Relation>() {
			@Override
			public Iterator<Relation> iterator() {
				return ShallowChildIteratorBuilder.build(target);
			}
		};
	}
	
	/**
	 * An empty or null path gives no children. A path starting with "NONE" is made relative to
	 * this node when this node lies on it, and otherwise is resolved from the root without "NONE".
	 * One type gives a shallow iterator, and a longer path uses DeepChildIterator. A path equal to
	 * this node's own lineage gives no children.
	 */
	public Iterator<Relation> childrenIterator(List<String> childPath) {
		if (childPath == null || childPath.isEmpty()) {
			return ImmutableList.<Relation>of().iterator();
		} else {
			if (childPath.get(0).equals("NONE")) {
				if (isAncestor(childPath)) {
					return childrenIterator(getPathToChild(childPath));
				} else {
					Relation root = getParentRelation(childPath.get(0));
					return root.childrenIterator(childPath.subList(1, childPath.size()));
				}
			} else {
				if (childPath.size() == 1) {
					return ShallowChildIteratorBuilder.build(this, childPath.get(0));
				} else {
					return new DeepChildIterator(this, childPath);
				}
			}
		}
	}
	
	/**
	 * Each iteration starts a new RelationKeyIterator on this node.
	 */
	public Iterable<String> keys() {
		final Relation target = this;
		return new Iterable<String>() {
			@Override
			public Iterator<String> iterator() {
				return new RelationKeyIterator(target);
			}
		};
	}
	
	public boolean hasChildType(String key) {
		// Reads the field directly, so no map is created. A key stored with a null value still
		// counts.
		return relationMap != null && relationMap.containsKey(key);
	}
	
}
