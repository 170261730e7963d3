/*
 * Holds an ordered list of Variable entries behind one variable, with a cursor (currentIndex) and
 * a per-call target (actionIndex) that decide which entry reads, writes and processing reach.
 * Static lookup tables translate the action keywords (INDEX, COUNT, MIN, MAX, AVG) and the index
 * keywords (FIRST, LAST, CURRENT) to and from localized labels, and each pair of tables is built
 * on first use. process either runs a list-wide operation (sort, unique, reverse) or forwards data
 * to one entry, and getVariable grows the list when the target lies past the end. getValue answers
 * aggregate queries or returns one entry's value, and resetVariableCollection empties the list and
 * reapplies the configured SET_INDEX.
 */
package com.norsalor.bridgegate;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.log.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class VariableCollection extends Variable implements IRelation {

    private static final long serialVersionUID = -6933935409576056155L;

    /**
     * Paired maps between localized action labels and action keywords, filled together by
     * getLocalizedVariableCollectionActions; the list field below stays null until then and serves
     * as the built flag.
     */
    private static HashMap localizedToVariableCollectionAction, VariableCollectionActionToLocalized;
    private static String[] localizedVariableCollectionActionList = null;

    /**
     * Same arrangement as the action tables, for the index keywords, filled by
     * getLocalizedVariableCollectionIndexes.
     */
    private static HashMap localizedToVariableCollectionIndex, VariableCollectionIndexToLocalized;
    private static String[] localizedVariableCollectionIndexList = null;

    /**
     * Entries of the collection; getVariable appends blank entries built from this collection's
     * fieldMap to reach a requested index.
     */
    private ArrayList<Variable> variableList;
    /**
     * Zero-based cursor, where -1 means no position yet; getVariable resolves -1 to the last
     * entry, or to a new first entry when the list is empty.
     */
    private int currentIndex;
    /**
     * Entry targeted by the next update or process call; -1 means unset, and process then falls
     * back to currentIndex.
     */
    private int actionIndex;

    public VariableCollection() {
        this(new HashMap());

        fieldMap.put("TYPE", "VARIABLE_COLLECTION");

    }

    /**
     * The SET_INDEX value from the map sets the starting cursor through calculateIndex, e.g. "3"
     * gives currentIndex 2, and a missing value leaves it at -1.
     */
    protected VariableCollection(HashMap fieldMap) {
        super(fieldMap);
        variableList = new ArrayList<>(1);
        currentIndex = -1;
        actionIndex = -1;

        fieldMap.put("TYPE", "VARIABLE_COLLECTION");

        setIndex((String) fieldMap.get("SET_INDEX"));

    }

    /**
     * Unlike the map constructor, SET_INDEX is not applied here, so the cursor stays at -1.
     */
    protected VariableCollection(Variable var) {
        super(var);
        variableList = new ArrayList<>(1);
        currentIndex = -1;
        actionIndex = -1;

        fieldMap.put("TYPE", "VARIABLE_COLLECTION");

    }

    /**
     * On the first call, builds both lookup maps and the display list; later calls return the
     * cached array. The list starts with the localized SELECT label, so position 0 is a
     * placeholder and positions 1 to 5 are the actions.
     */
    public static String[] getLocalizedVariableCollectionActions() {
        if (localizedVariableCollectionActionList == null) {
            localizedToVariableCollectionAction = new HashMap();
            localizedToVariableCollectionAction.put(
                LocalizedText.getLocalizedString("INDEX"),
                "INDEX"
            );
            localizedToVariableCollectionAction.put(
                LocalizedText.getLocalizedString("COUNT"),
                "COUNT"
            );
            localizedToVariableCollectionAction.put(
                LocalizedText.getLocalizedString("MIN"),
                "MIN"
            );
            localizedToVariableCollectionAction.put(
                LocalizedText.getLocalizedString("MAX"),
                "MAX"
            );
            localizedToVariableCollectionAction.put(
                LocalizedText.getLocalizedString("AVG"),
                "AVG"
            );

            VariableCollectionActionToLocalized = new HashMap();
            VariableCollectionActionToLocalized.put(
                "INDEX",
                LocalizedText.getLocalizedString("INDEX")
            );
            VariableCollectionActionToLocalized.put(
                "COUNT",
                LocalizedText.getLocalizedString("COUNT")
            );
            VariableCollectionActionToLocalized.put(
                "MIN",
                LocalizedText.getLocalizedString("MIN")
            );
            VariableCollectionActionToLocalized.put(
                "MAX",
                LocalizedText.getLocalizedString("MAX")
            );
            VariableCollectionActionToLocalized.put(
                "AVG",
                LocalizedText.getLocalizedString("AVG")
            );

            ArrayList tempList = new ArrayList();
            tempList.add(LocalizedText.getLocalizedString("SELECT"));
            tempList.add(LocalizedText.getLocalizedString("INDEX"));
            tempList.add(LocalizedText.getLocalizedString("COUNT"));
            tempList.add(LocalizedText.getLocalizedString("MIN"));
            tempList.add(LocalizedText.getLocalizedString("MAX"));
            tempList.add(LocalizedText.getLocalizedString("AVG"));

            localizedVariableCollectionActionList = (String[]) (tempList.toArray(new String[0]));
        }
        return localizedVariableCollectionActionList;
    }

    /**
     * Unknown keywords come back unchanged because a missing map entry falls back to the input;
     * the null check builds the tables on first use.
     */
    public static String getLocalizedTypeFromVariableCollectionAction(String type) {
        if (VariableCollectionActionToLocalized == null) {
            getLocalizedVariableCollectionActions();
        }

        String str =
            (String) (VariableCollectionActionToLocalized.get(type));
        if (str == null) {
            str = type;
        }

        return str;
    }

    /**
     * Reverse of the lookup above: a localized label becomes its keyword, and any unmatched text
     * is returned as given.
     */
    public static String getVariableCollectionActionFromLocalizedType(String type) {
        if (localizedToVariableCollectionAction == null) {
            getLocalizedVariableCollectionActions();
        }

        String str =
            (String) (localizedToVariableCollectionAction.get(type));
        if (str == null) {
            str = type;
        }

        return str;
    }

    /**
     * Built once like the action tables; the display list is SELECT, FIRST, LAST, CURRENT, so
     * NEXT, which calculateIndex accepts, is not offered here.
     */
    public static String[] getLocalizedVariableCollectionIndexes() {
        if (localizedVariableCollectionIndexList == null) {
            localizedToVariableCollectionIndex = new HashMap();
            localizedToVariableCollectionIndex.put(
                LocalizedText.getLocalizedString("FIRST"),
                "FIRST"
            );
            localizedToVariableCollectionIndex.put(
                LocalizedText.getLocalizedString("LAST"),
                "LAST"
            );
            localizedToVariableCollectionIndex.put(
                LocalizedText.getLocalizedString("CURRENT"),
                "CURRENT"
            );

            VariableCollectionIndexToLocalized = new HashMap();
            VariableCollectionIndexToLocalized.put(
                "FIRST",
                LocalizedText.getLocalizedString("FIRST")
            );
            VariableCollectionIndexToLocalized.put(
                "LAST",
                LocalizedText.getLocalizedString("LAST")
            );
            VariableCollectionIndexToLocalized.put(
                "CURRENT",
                LocalizedText.getLocalizedString("CURRENT")
            );

            ArrayList tempList = new ArrayList();
            tempList.add(LocalizedText.getLocalizedString("SELECT"));
            tempList.add(LocalizedText.getLocalizedString("FIRST"));
            tempList.add(LocalizedText.getLocalizedString("LAST"));
            tempList.add(LocalizedText.getLocalizedString("CURRENT"));

            localizedVariableCollectionIndexList = (String[]) (tempList.toArray(new String[0]));
        }
        return localizedVariableCollectionIndexList;
    }

    public static String getLocalizedTypeFromVariableCollectionIndex(String type) {
        if (VariableCollectionIndexToLocalized == null) {
            getLocalizedVariableCollectionIndexes();
        }

        String str =
            (String) (VariableCollectionIndexToLocalized.get(type));
        if (str == null) {
            str = type;
        }

        return str;
    }

    public static String getVariableCollectionIndexFromLocalizedType(String type) {
        if (localizedToVariableCollectionIndex == null) {
            getLocalizedVariableCollectionIndexes();
        }

        String str =
            (String) (localizedToVariableCollectionIndex.get(type));
        if (str == null) {
            str = type;
        }

        return str;
    }

    /**
     * True only when the list holds at least one entry.
     */
    public boolean loopAtLeastOnce() {
        if ((variableList != null) && (variableList.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a SET_INDEX value to actionIndex and returns it. Built-in keywords go straight to
     * calculateIndex, e.g. LAST with four entries gives 3. Any other value is a record type looked
     * up through obs, using SET_INDEXTYPE as map name plus WF_ITEM_LOCATION, and the looked-up
     * string is then passed to calculateIndex.
     */
    public int updateActionIndexFromField(
    String idx,
    OutboundLoopProcessor obs,
    Relation outerRelation
    ) {
        boolean internalIndex = false;
        if (idx != null) {
            // ALL_AS_MULTIPLE counts as built-in, but calculateIndex matches no branch for it and
            // cannot parse it, so it yields currentIndex.
            if (
                idx.equals("FIRST") ||
                idx.equals("LAST") ||
                idx.equals("NEXT") ||
                idx.equals("ALL_AS_MULTIPLE")
            ) {
                internalIndex = true;
            }
        }

        if ((idx != null) && (!internalIndex)) {

            Field field = new Field();

            field.setMapName((String) fieldMap.get("SET_INDEXTYPE"));
            field.setWfItemLocation(
                (String) fieldMap.get("WF_ITEM_LOCATION")
            );

            field.setRecordType(idx);

            Object obj =
                obs.getDataObjectFromRelation(
                    field.getRecordType(),
                    field.getMapName(),
                    outerRelation,
                    field,
                    isAttribute()
                );

            try {
                // Nothing found for the record type keeps the target on the current cursor.
                if (obj == null) {
                    actionIndex = currentIndex;
                    return actionIndex;
                }

                // A looked-up object that is not a String makes the cast throw; the catch prints
                // it and actionIndex keeps its earlier value.
                actionIndex = calculateIndex((String) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            actionIndex = calculateIndex(idx);
        }

        return actionIndex;
    }

    /**
     * Clones the field map and each entry. The constructor reapplies SET_INDEX to set the cursor
     * of the copy, while actionIndex starts at -1 rather than being copied.
     */
    public Object clone() {
        VariableCollection vc =
            new VariableCollection((HashMap) (getFieldMap().clone()));
        vc.variableList = new ArrayList<>();
  
        Iterator<Variable> itr = variableList.iterator();
        while (itr.hasNext()) {
            vc.variableList.add((Variable) itr.next().clone());
        }

        return vc;
    }

    public void update(Variable var, OutboundLoopProcessor obs, Relation outerRelation) {
        // The index comes from the incoming variable's map, not from this collection's own map.
        String i = (String) var.getFieldMap().get("SET_INDEX");

        super.update(var, obs, outerRelation);

        if (i != null) {
            actionIndex = updateActionIndexFromField(i, obs, outerRelation);
        } else {
            // With no index, getVariable resolves -1 to the last entry, or creates a first entry,
            // and moves the cursor there.
            actionIndex = -1;
        }

        getVariable(actionIndex).update(var, obs, outerRelation);
    }

    /**
     * Computes an index without changing state: FIRST gives 0, LAST gives size-1 (so -1 on an
     * empty list), NEXT gives currentIndex+1, and a number is taken as one-based, e.g. "5" gives
     * 4. Null or unparsable text keeps currentIndex.
     */
    public int calculateIndex(String indexStr) {
        int nextIndex = currentIndex;
        if (indexStr != null) {
            if (indexStr.equals("FIRST")) {
                nextIndex = 0;
            } else if (indexStr.equals("LAST")) {
                nextIndex = variableList.size() - 1;
            } else if (indexStr.equals("NEXT")) {
                nextIndex++;
            } else {
                try {
                    nextIndex = Integer.parseInt(indexStr);

                    nextIndex--; //convert to zero based
                } catch (Exception e) {
                    //set to current variable
                }
            }
        }

        return nextIndex;
    }

    public void setIndex(String indexStr) {
        currentIndex = calculateIndex(indexStr);
    }

    /**
     * List-wide actions rearrange or set the cursor and leave the data unused. Any other action
     * writes data into the entry at actionIndex, or, in FILL mode, spreads the pieces of the split
     * data string over consecutive entries.
     */
    public void process(
    String dataString,
    Object dataObject,
    StatusContainer sc,
    Field tempField
    ) throws BridgeGateException {
        if (action.equals("SORT")) {
            sort(sc, tempField);
            currentIndex = 0;
        } else if (action.equals("SORT_UNIQUE")) {
            sortUnique(sc, tempField);
            currentIndex = 0;
        } else if (action.equals("REVERSE")) {
            reverse();
            currentIndex = 0;
        } else if (action.equals("SET_INDEX")) {
            setIndex(dataString);
        } else if (action.equals("UNIQUE")) {
            unique(sc, tempField);
            currentIndex = 0;
        } else {

            // Once set, actionIndex persists, so later calls continue from where the last write
            // left it.
            if (actionIndex == -1) {
                actionIndex = currentIndex;
            }

            // FILL mode applies only when a SET_INDEXTYPE value is present, because that value is
            // the split key.
            if (
                "FILL".equals(fieldMap.get("SET_INDEX")) && fieldMap.get("SET_INDEXTYPE") != null
            ) {
                // A single entry with an empty value is reused as the first slot. A single
                // non-empty entry, or more than one entry, moves the start one past the target.
                // For example, with actionIndex 0, one entry holding a value and two pieces, the
                // pieces go to entries 1 and 2 and actionIndex ends at 3.
                if (
                    variableList.size() == 1 &&
                        !variableList.get(0).getValue().toString().isEmpty()
                ) {
                    actionIndex++;
                } else {
                    if (variableList.size() > 1) {
                        actionIndex++;
                    }
                }

                String splitKey = (String) fieldMap.get("SET_INDEXTYPE");
                ImmutableList<String> split = TextUtil.split(dataString, splitKey);
                for (int i=0; i < split.size(); i++) {
                    // getVariable appends blank entries as needed, so pieces past the end extend
                    // the list.
                    getVariable(actionIndex).process(split.get(i), split.get(i), sc, tempField);
                    actionIndex++;
                }
            } else {
                getVariable(actionIndex).process(dataString, dataObject, sc, tempField);
            }
        }
    }

    public void close() {
    }

    /**
     * Averages entry values. A Date value adds its epoch milliseconds, any other value is parsed
     * as a double, and an entry whose value is null or cannot be parsed is skipped by the catch.
     * The result is a Date only when allDates is still set after the loop. allDates is set by a
     * Date met while the sum is still zero and cleared by every numeric entry.
     */
    public Object getAverage() {
        double ave = 0;
        int total = 0;
        boolean allDates = false;
        Iterator itr = variableList.iterator();
        while (itr.hasNext()) {
            try {
               Variable var = ((Variable) (itr.next()));

               if (var.getValue() instanceof Date) {
                   if(ave == 0) {
                       allDates = true;
                   }
                   ave += ((Date) (var.getValue())).getTime();
                   total++;
               } else {
                   allDates = false;
                   ave += (Double.parseDouble((var.getValue().toString())));
                   total++;
               }
            } catch (Exception e) {
                //ignore 
            }

        }

        // With no usable entries the average is the empty string, not zero.
        if(total==0)
        {
          return "";
        }

        String outAvg = "";
        if(allDates){

           // Mean of the epoch milliseconds; the cast applies to the sum, and the division by the
           // count then truncates.
           long lng = (long)ave/total;
           return new Date(lng);

        }else{

           // Two decimals, with ".00" trimmed: values 2 and 4 give "3.00", returned as "3", while
           // 2 and 3.5 give "2.75".
           DecimalFormat df = new DecimalFormat("#.00");
           
           outAvg = df.format(ave / total);

           if(outAvg.endsWith(".00"))
           {
            outAvg = outAvg.substring(0, outAvg.length() - 3);
           }

        }

        return outAvg;
    }

    /**
     * Aggregate keywords are tried first, and any exception there, such as MAX or MIN on an empty
     * list, returns the empty string. MAX and MIN use the no-argument comparator, which orders
     * ascending and case-sensitively. COUNT is returned as a string.
     */
    public Object getValue(String index) {
        try{

          if ("MAX".equals(index)) {
            return (
                Collections.max(variableList, new VariableComparator()).getValue()
            );
        } else if ("MIN".equals(index)) {
            return (
                Collections.min(variableList, new VariableComparator()).getValue()
            );
        } else if ("COUNT".equals(index)) {
            return ("" + variableList.size());
        } else if ("AVG".equals(index)) {
            return (getAverage());
        }

        }catch(Exception e){
              return "";
        }

        // Position keywords and one-based numbers then pick one entry without moving the cursor.
        // Text that is neither, including null, returns the empty string.
        int idx = currentIndex;
        if ("FIRST".equals(index)) {
            idx = 0;
        } else if ("LAST".equals(index)) {
            idx = variableList.size() - 1;
        } else if ("NEXT".equals(index)) {
            idx = currentIndex + 1;
        } else if ("CURRENT".equals(index)) {
            idx = currentIndex;
        } else {
            try {
                idx = Integer.parseInt(index);

                if(idx>0)
                {
                  idx--; //convert to zero based
                }
            } catch (Exception e) {

                return "";
            }

        }

        // An out-of-range index yields the value of a fresh Variable built from this map, which is
        // not added to the list.
        return (getVariableOrBlank(idx).getValue());

    }

    /**
     * An unset cursor is first moved to the last entry; on an empty list it stays -1, and
     * getVariable then creates the first entry.
     */
    private Variable getCurrentVariable() {
        if (currentIndex == -1) {
            currentIndex = variableList.size() - 1;
        }

        return getVariable(currentIndex);
    }

    /**
     * Read-only counterpart of getVariable: it never grows the list and never moves the cursor.
     */
    private Variable getVariableOrBlank(int index) {

        if ((index != -1) && (index < variableList.size())) {
            return variableList.get(index);
        } else {
            return new Variable(fieldMap);
        }
    }

    /**
     * An in-range index returns that entry and leaves the cursor alone. A larger index appends
     * blank entries up to it and moves the cursor there, e.g. index 5 on two entries adds entries
     * 2 to 5. An index of -1 resolves to the last entry, or to a new entry 0 on an empty list.
     */
    public Variable getVariable(int index) {

        if ((index == -1) || (index >= variableList.size())) {
            if ((index == -1)) {
                index = 0;
            }
            for(int ix=variableList.size(); ix<=index; ix++)
            {
                variableList.add(new Variable(fieldMap));
            }
            index = variableList.size() - 1;
            currentIndex = index;
        }

        return variableList.get(index);
    }

    public ArrayList<Variable> getVariableList() {
        return variableList;
    }

    /**
     * Writes to the cursor entry, which may create it through getVariable.
     */
    public void set(String dataString) {
        getVariable(currentIndex).set(dataString);
    }

    public void concatenate(String dataString) {
        getVariable(currentIndex).concatenate(dataString);
    }

    /**
     * Advances only when a further entry exists, so the cursor never passes the end here. From an
     * unset cursor (-1) on a non-empty list, the first call moves to entry 0.
     */
    public boolean getNext(OutboundLoopProcessor oblp)
    throws BridgeGateException {
        if ((currentIndex + 1) < variableList.size()) {
            getNextVariable();

            return true;
        }

        return false;
    }

    /**
     * Increments without a bound check; past the end it returns null, and the cursor stays beyond
     * the list.
     */
    public Variable getNextVariable() {

        currentIndex++;

        if (currentIndex >= variableList.size()) {
            return null;
        }

        return getVariable(currentIndex);
    }

    public void reverse() {
        Collections.reverse(variableList);
        currentIndex = 0;
    }

    /**
     * Sorts with this map's SORT_ORDER and IGNORE_CASE, then walks backward comparing each entry
     * with the one after it. Removing index i while walking down leaves the indexes still to visit
     * unchanged. Each run of equal values keeps its highest-indexed copy, e.g. sorted a, a, b
     * becomes a, b.
     */
    public void sortUnique(StatusContainer sc, Field tempField) {

        currentIndex = 0;

        Collections.sort(variableList, new VariableComparator(fieldMap));

        Variable v1 = null;
        Variable last = null;

        boolean ignoreCase = false;
        if ("TRUE".equalsIgnoreCase((String) fieldMap.get("IGNORE_CASE"))) {
            ignoreCase = true;
        }

        for (int i = variableList.size() - 1; i >= 0; i--) {
            v1 = variableList.get(i);

            if ((last != null) && (last.getValue() != null)) {
                if (
                    ignoreCase &&
                    last.getValue()
                    .toString()
                    .equalsIgnoreCase(v1.getValue().toString())
                ) {
                    variableList.remove(i);
                } else if (last.getValue().equals(v1.getValue())) {
                    variableList.remove(i);
                }
            }

            last = v1;
        }
    }

    public void sort(StatusContainer sc, Field tempField) {
        Collections.sort(variableList, new VariableComparator(fieldMap));
        currentIndex = 0;
    }

    /**
     * Removes repeats while keeping the original order: walking backward, entry i goes when any
     * earlier entry has the same string value, so the first occurrence survives, e.g. x, y, x
     * becomes x, y. Each entry is checked against all entries before it.
     */
    public void unique(StatusContainer sc, Field tempField) {

        currentIndex = 0;
        Variable v1 = null;
        boolean ignoreCase = false;
        if ("TRUE".equalsIgnoreCase((String) fieldMap.get("IGNORE_CASE"))) {
            ignoreCase = true;
        }

        for (int i = variableList.size() - 1; i >= 0; i--) {
            v1 = variableList.get(i);
            if( v1 != null && v1.getValue() != null && containsInSubList(v1.getValue().toString(), ignoreCase, i) ) {
                variableList.remove(i);
            }
        }
    }

    /**
    Checks the passed String, toMatch for equality with the String 
    representation of the value of each Variable in variableList up to 
    the index passed as limit.

    @param toMatch The String to match against the value of the Variables 
        in variableList
    @param ignoreCase If true case insensitive comparison is used 
    @param limit The stop index for the variable match test.
    @return True if it is true that the value of a Variable as a String is 
        equivalent to the String param toMatch.
    */
    private boolean containsInSubList(String toMatch, boolean ignoreCase, int limit) {
        boolean contains = false;
        try {
            for (int i = 0; i < limit; i++) {
                Variable v1 = variableList.get(i);
                String v1ValueStr = v1.getValue().toString();
                if( v1 != null && v1.getValue() != null ) {
                    if( ignoreCase ) {
                        contains = v1ValueStr.equalsIgnoreCase(toMatch);
                    }
                    else {
                        contains = v1ValueStr.equals(toMatch);
                    }
                }
                if( contains ) { break; }
            }
        }
        catch (Exception ex) {
            // After an exception the loop stops, and contains is still false because it breaks as
            // soon as a match is found, so the entry being checked is kept.
            Log.debug(getClass(), () -> " containsInSubList() error:" + ex.getMessage(), ex);
        }
        return contains;
    }

    /**
    * Returns the localized variable action label followed by the action.
    *
    * @return the action description
    */
    @Override
    public String toString() {
        if (action != null) {
            return LocalizedText.getLocalizedString("VARIABLE_ACTION_") + action;
        } else {
            return (
                LocalizedText.getLocalizedString("VARIABLE_ACTION_") +
                    LocalizedText.getLocalizedString("UNSPECIFIED")
            );
        }
    }

    /**
     * Afterwards the cursor reflects SET_INDEX just as in a newly constructed collection.
     */
    public void resetVariableCollection() {
        resetVariableList();
        resetIndexes();
    }

    private void resetVariableList() {
        variableList = new ArrayList<>(1);
    }

    private void resetIndexes() {
        currentIndex = -1;
        actionIndex = -1;
        setIndex((String) fieldMap.get("SET_INDEX"));
    }
  
  /**
   * Gathers the field of each entry that has one, in list order; entries without a field are
   * skipped.
   */
  public List<Field> getFieldListFromVariables(){
    
    List<Field> fieldList = new ArrayList();
    for(Variable variable : variableList)
    {
      if(variable.getField() != null){
         fieldList.add(variable.getField());
       }
    }
    
    return fieldList;
  }
  
  /**
   * The string values of entries that have a field, in list order; an entry with a value but no
   * field is left out.
   */
  public JSONArray getJSONFromVariables(){
    ArrayList<String> obj_list = new ArrayList<String>();
    for(Variable variable : variableList)
    {
      if(variable.getField() != null){
          obj_list.add(variable.getValue().toString());
       }
    }
    
    return new JSONArray(obj_list);
  }
}
