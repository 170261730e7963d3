/*
 * Keeps an ordered list of Variable objects together with list-level state: a name, a
 * plain-versus-collection type, an attribute map, a description, a drawn flag and a few loose
 * string and JSON holders. Naming defers to the first element whenever the list is non-empty, so
 * getName, setName, toString and clone all read or write through element 0 rather than only the
 * Name field. Static tables, built lazily on first use from LocalizedText, translate between fixed
 * index and action keys and their localized display strings. They also supply the action choices,
 * which differ for collections. clone gives a separate list whose elements are each cloned.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Extends ArrayList directly, so add, remove, get and size act on the variables themselves. The
 * extra fields ride alongside and play no part in equals or hashCode, which ArrayList computes
 * from the elements alone.
 */
public class VariableList extends ArrayList<Variable> {

    /**
     * Fixed version number for Java serialization of this ArrayList subclass; the static lookup
     * tables are never part of the serialized form.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Fallback list name. getName reads it only while the list is empty, and toString reads it
     * when the first element's NAME entry is blank. It starts as an empty string, and setName
     * never stores null into it.
     */
    private String Name = "";
    /**
     * Holds one of the two strings VARIABLE or VARIABLE_COLLECTION, set through
     * setIsVariableCollection or copied by clone. isVariableCollection tests only for the second,
     * so anything else counts as a plain variable.
     */
    private String variableType = "VARIABLE";
    /**
     * Raw, untyped map of extra attributes. getAttribMap hands out this live instance and
     * setAttribMap replaces it by reference. clone gives the copy a shallow HashMap clone, so keys
     * and values stay shared.
     */
    private HashMap attribMap = new HashMap();

    /**
     * clone does not carry this value over, so a copy always starts at 0.
     */
    public long structureIndex = 0;

    /**
     * Maps a localized action label to its action key. It is built in getLocalizedVariableActions
     * together with variableActionToLocalized and the plain action list, and is null until then.
     */
    private static HashMap localizedToVariableAction = null;
    /**
     * Maps an action key to its localized label, the inverse of the map above. If two keys share
     * the same localized label, the map above keeps only the key put last, while this map keeps
     * both.
     */
    private static HashMap variableActionToLocalized = null;
    /**
     * Localized action labels offered for a single variable, in the order the array is returned to
     * callers; null until first built.
     */
    private static String[] localizedVariableActionList = null;
    /**
     * Localized action labels offered for a variable collection. It is built under its own null
     * check, independently of the three fields above.
     */
    private static String[] localizedVariableCollectionActionList = null;
    /**
     * Maps a localized index label back to its key, e.g. the localized form of NEXT back to NEXT;
     * filled in getLocalizedVariableIndexes.
     */
    private static HashMap localizedToVariableIndex = null;
    /**
     * Maps an index key to its localized label. It is assigned right after the map above in the
     * same block, so testing either one for null tells whether both exist.
     */
    private static HashMap variableIndexToLocalized = null;
    /**
     * The seven localized index labels in fixed order. Its null state is what
     * getLocalizedVariableIndexes tests before building all three index tables.
     */
    private static String[] localizedVariableIndexList = null;

    /**
     * Free-text description, protected so subclasses can reach it directly; clone leaves the
     * copy's description at the empty default.
     */
    protected String description = "";
    /**
     * Drawn flag held for callers; it defaults to false and clone does not copy it.
     */
    private boolean isDrawn;
    /**
     * Only setIntermString and getIntermString touch this value, and clone leaves it empty in the
     * copy.
     */
    private String intermStringVar = "";
    /**
     * JSON array stored by callers through setJSONFromVariables. Nothing in this class builds it
     * from the elements, and it stays null until set.
     */
    private JSONArray jsonObj = null;
    /**
     * Current value as a string, reached only through its accessors; it starts empty and clone
     * does not copy it.
     */
    private String currentValue = "";

    /**
     * Creates an empty list whose name is empty, whose type is VARIABLE and whose attribute map is
     * a fresh empty HashMap.
     */
    public VariableList() {
        super();
    }

    public boolean isDrawn() {
        return isDrawn;
    }

    public void setDrawn(boolean isDrawn) {
        this.isDrawn = isDrawn;
    }

    /**
     * Builds a new list rather than calling super.clone, so only the type, the name, the attribute
     * map and the elements reach the copy. structureIndex, description, the drawn flag, the
     * intermediate string, the JSON array and currentValue all keep their defaults.
     */
    public Object clone() {

        VariableList vl = new VariableList();

        // Strings are immutable, so assigning the reference copies the type fully; this happens
        // before any element is added.
        vl.variableType = variableType;
        // The copy is still empty here, so setName only fills its Name field and touches no
        // element. Because getName reads this list's first element when there is one, a non-empty
        // list passes on that element's name rather than its own Name field. For example, Name "a"
        // with a first element named "b" gives the copy Name "b".
        vl.setName(new String(getName() != null ? getName() : ""));
        // HashMap.clone is shallow: the copy gets its own map, but keys and values are the same
        // objects, so mutating a stored value shows in both lists.
        vl.setAttribMap((HashMap) getAttribMap().clone());

        // Walks the elements in index order, so the copy has the same size and order as this list.
        for (int i = 0; i < this.size(); i++) {
            Variable v = get(i);

            // Each element goes through its own clone method and is cast back. The copy therefore
            // holds the objects Variable.clone returns, not this list's elements.
            Variable newV = (Variable) v.clone();
            vl.add(newV);
        }

        // Returned as Object to match the clone signature, so callers cast it to VariableList.
        return vl;
    }

    public void setIntermString(String intermString) {
        this.intermStringVar = intermString;
    }

    public String getIntermString() {
        return this.intermStringVar;
    }

    public void setCurrentValue(String value) {
        this.currentValue = value;
    }

    public String getCurrentValue() {
        return this.currentValue;
    }

    /**
     * Returns whatever array was last stored by setJSONFromVariables, or null; the elements of
     * this list are not consulted.
     */
    public JSONArray getJSONFromVariables() {
        return jsonObj;
    }

    public void setJSONFromVariables(JSONArray jsonArray) {
        this.jsonObj = jsonArray;
    }

    /**
     * Builds a display label from a localized tag followed directly by a name. No separator is
     * added, so any spacing must come from the tag text. The name is chosen in this order: the
     * first element's NAME field-map entry if non-blank, then the Name field if non-blank, then
     * the localized UNNAMED text. For example, an empty list with Name "total" yields the tag
     * followed by "total".
     */
    public String toString() {

        // Plain variables use the VARIABLE_ localization key; collections switch to VARIABLE_COLL
        // just below.
        String tag = LocalizedText.getLocalizedString("VARIABLE_");
        if (isVariableCollection()) {

            tag = LocalizedText.getLocalizedString("VARIABLE_COLL");
        }

        // Only a non-empty list can take its name from the first element; each else branch below
        // repeats the Name-then-UNNAMED fallback.
        if (size() > 0) {
            Variable firstVar = get(0);

            // A null first element skips straight to the Name fallback instead of calling
            // getFieldMap on it.
            if (firstVar != null) {
                HashMap firstFieldMap = firstVar.getFieldMap();
                // Reads the NAME entry of the first element's field map, cast to String, rather
                // than calling that element's getName. The label can therefore differ from what
                // this list's getName returns.
                String varName = (String) firstFieldMap.get("NAME");

                // Blank means null or only whitespace after trim. A NAME of "   " is skipped in
                // favour of Name, while " x " is used untrimmed, giving the tag followed by " x ".
                if (varName != null && varName.trim().length() > 0) {
                    return tag + varName;
                } else if (Name != null && Name.trim().length() > 0) {
                    return tag + Name;
                } else {
                    // Reached when NAME is blank and Name is blank too. For example, NAME "" and
                    // Name " " both fail, so the localized UNNAMED text is shown.
                    return tag + LocalizedText.getLocalizedString("UNNAMED");
                }
            } else if (Name != null && Name.trim().length() > 0) {
                return tag + Name;
            } else {
                return tag + LocalizedText.getLocalizedString("UNNAMED");
            }
        } else if (Name != null && Name.trim().length() > 0) {
            // Empty list: only the Name field can supply the name.
            return tag + Name;
        } else {
            return tag + LocalizedText.getLocalizedString("UNNAMED");
        }
    }

    /**
     * Never returns null. With at least one element, the answer comes only from element 0 and the
     * Name field is ignored entirely. So a list named "x" whose first variable has a null name
     * reports "". Only an empty list falls back to Name.
     */
    public String getName() {
        if (size() > 0) {
            Variable firstVar = get(0);

            // Calls getName on the first element twice, once for the null test and once for the
            // value, and maps a null element or null name to "".
            return firstVar == null ? "" : (firstVar.getName() == null ? "" : firstVar.getName());
        } else {
            return (Name == null ? "" : Name);
        }
    }

    /**
     * Putting the constant first keeps this false, rather than throwing, if the type were ever
     * null.
     */
    public boolean isVariableCollection() {
        return "VARIABLE_COLLECTION".equals(variableType);
    }

    /**
     * Maps the flag onto the two type strings. false always restores VARIABLE, so calling it with
     * false on a plain list changes nothing.
     */
    public void setIsVariableCollection(boolean isCollection) {
        if (isCollection) {
            variableType = "VARIABLE_COLLECTION";
        } else {
            variableType = "VARIABLE";
        }
    }

    /**
     * A null name is ignored entirely, leaving both Name and the first element untouched.
     * Otherwise Name is updated and, if the list is non-empty, element 0 is renamed too, which
     * keeps getName in step with the new name. Elements added later are not renamed. So naming an
     * empty list and then adding a variable makes getName report that variable's own name.
     */
    public void setName(String name) {
        if (name != null) {
            this.Name = name;

            if (size() > 0) {
                Variable firstVar = get(0);

                // Only element 0 is renamed; any later elements keep their own names.
                firstVar.setName(name);
            }
        }
    }


    /**
     * Returns the live map, so changes made by the caller alter this list's attributes directly.
     */
    public HashMap getAttribMap() {
        return attribMap;
    }

    /**
     * Stores the given map itself without copying, so from then on the caller and this list share
     * it.
     */
    public void setAttribMap(HashMap attribMap) {
        this.attribMap = attribMap;
    }

 
    /**
     * Builds, once, the two index translation maps and the seven-entry label array, then returns
     * that same shared array on every call. A caller that modifies the array changes it for all
     * later callers. Labels are fetched from LocalizedText on the first call, so they reflect the
     * localization in effect then and are not refreshed afterwards.
     */
    public static String[] getLocalizedVariableIndexes() {

        // The array is assigned last in this block, so it serves as the built marker for all three
        // index tables.
        if (localizedVariableIndexList == null) {
            // Localized label to key. If two keys ever localize to the same text, the later put
            // wins, and that text translates back to the later key only.
            localizedToVariableIndex = new HashMap();
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("CURRENT"), "CURRENT");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("NEXT"), "NEXT");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("FILL"), "FILL");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("FIRST"), "FIRST");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("LAST"), "LAST");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("VARIABLE"), "VARIABLE");
            localizedToVariableIndex.put(LocalizedText.getLocalizedString("SESSION_DATA"), "SESSION_DATA");

            // Key to localized label for the same seven keys; getLocalizedTypeFromVariableIndex
            // reads this map.
            variableIndexToLocalized = new HashMap();
            variableIndexToLocalized.put("CURRENT", LocalizedText.getLocalizedString("CURRENT"));
            variableIndexToLocalized.put("NEXT", LocalizedText.getLocalizedString("NEXT"));
            variableIndexToLocalized.put("FILL", LocalizedText.getLocalizedString("FILL"));
            variableIndexToLocalized.put("FIRST", LocalizedText.getLocalizedString("FIRST"));
            variableIndexToLocalized.put("LAST", LocalizedText.getLocalizedString("LAST"));
            variableIndexToLocalized.put("VARIABLE", LocalizedText.getLocalizedString("VARIABLE"));
            variableIndexToLocalized.put("SESSION_DATA", LocalizedText.getLocalizedString("SESSION_DATA"));

            // This is the order callers receive: CURRENT, NEXT, FILL, FIRST, LAST, VARIABLE,
            // SESSION_DATA.
            localizedVariableIndexList = new String[]{LocalizedText.getLocalizedString("CURRENT"), LocalizedText.getLocalizedString("NEXT"),
                LocalizedText.getLocalizedString("FILL"), LocalizedText.getLocalizedString("FIRST"),
                LocalizedText.getLocalizedString("LAST"), LocalizedText.getLocalizedString("VARIABLE"), LocalizedText.getLocalizedString("SESSION_DATA"), };

        }

        // Returns the same array instance each time, not a copy.
        return localizedVariableIndexList;
    }

    /**
     * Returns the localized action labels for a collection when isVarCollection is true, and those
     * for a single variable otherwise. The first call builds the two translation maps and the
     * single-variable list together. The collection list is built under its own null check, so
     * after any first call, whatever the argument, all four tables exist. The returned arrays are
     * the shared static instances.
     */
    public static String[] getLocalizedVariableActions(boolean isVarCollection) {

        // Gate for the two maps and the plain list. The list is assigned after both maps are
        // filled, so a non-null list implies the maps exist.
        if (localizedVariableActionList == null) {

            // Localized label to action key. It covers the single-variable actions plus the sort
            // family that only the collection list offers. Duplicate localized texts collapse to
            // the key put last.
            localizedToVariableAction = new HashMap();
            localizedToVariableAction.put(LocalizedText.getLocalizedString("COUNT"), "COUNT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"), "CONVERT_TO_FIELD_TYPE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SET"), "SET");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("RESET"), "RESET");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CONCATENATE"), "CONCATENATE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ADD"), "ADD");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SUBTRACT"), "SUBTRACT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("MULTIPLY"), "MULTIPLY");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("DIVIDE"), "DIVIDE");

            // Sort-family keys: present in both maps but offered only in the collection list
            // below.
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SORT"), "SORT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SORT_UNIQUE"), "SORT_UNIQUE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("UNIQUE"), "UNIQUE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("REVERSE"), "REVERSE");

            // A key added to this map without a matching entry in variableActionToLocalized would
            // still translate from label to key. It would come back untranslated in the other
            // direction, because that lookup falls back to the key itself.
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ABS"), "ABS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ACOS"), "ACOS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ACRE_TO_HECTARE"), "ACRE_TO_HECTARE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("DATE_DIFF"), "DATE_DIFF");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ACRE_TO_SQMETER"), "ACRE_TO_SQMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"), "ASCII_TO_ENCODE_HEX");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ASIN"), "ASIN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("BASE64_TO_STRING"), "BASE64_TO_STRING");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("BASE64URL_TO_STRING"), "BASE64URL_TO_STRING");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CEILING"), "CEILING");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"), "CELSIUS_TO_FAHRENHEIT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"), "CENTIMETER_TO_INCHES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CHAR"), "CHAR");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("COS"), "COS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"), "CUBICFEET_TO_CUBICMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"), "CUBICINCHES_TO_LITERS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"), "CUBICMETER_TO_CUBICFEET");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"), "CUBICMETER_TO_CUBICYARD");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"), "CUBICMETER_TO_GALLON");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"), "CUBICYARD_TO_CUBICMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"), "ENCODE_HEX_TO_ASCII");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ESCAPE_XML_DATA"), "ESCAPE_XML_DATA");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"), "FAHRENHEIT_TO_CELSIUS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("FEET_TO_METERS"), "FEET_TO_METERS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("FLOOR"), "FLOOR");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"), "GALLON_TO_CUBICMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"), "GRAMS_TO_OUNCES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HECTARE_TO_ACRE"), "HECTARE_TO_ACRE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HEXADECIMAL"), "HEXADECIMAL");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HEX_TO_DECIMAL"), "HEX_TO_DECIMAL");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"), "INCHES_TO_CENTIMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("INCHES_TO_MM"), "INCHES_TO_MM");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("KG_TO_LBS"), "KG_TO_LBS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("KM_TO_MILES"), "KM_TO_MILES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("LBS_TO_KG"), "LBS_TO_KG");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"), "LITERS_TO_CUBICINCHES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("LITERS_TO_QUARTS"), "LITERS_TO_QUARTS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("LOG"), "LOG");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("LOG_10"), "LOG_10");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("METERS_TO_FEET"), "METERS_TO_FEET");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("METERS_TO_YARDS"), "METERS_TO_YARDS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("MM_TO_INCHES"), "MM_TO_INCHES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("MILES_TO_KM"), "MILES_TO_KM");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("MODULUS"), "MODULUS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"), "OUNCES_TO_GRAMS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("OCTAL"), "OCTAL");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("POWER"), "POWER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("RAND"), "RAND");

            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_SHA_1"), "HASH_SHA_1");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_SHA_224"), "HASH_SHA_224");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_SHA_256"), "HASH_SHA_256");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_SHA_384"), "HASH_SHA_384");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_SHA_512"), "HASH_SHA_512");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("HASH_MD5"), "HASH_MD5");



            localizedToVariableAction.put(LocalizedText.getLocalizedString("QUARTS_TO_LITERS"), "QUARTS_TO_LITERS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ROUND"), "ROUND");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ROUND_DOWN"), "ROUND_DOWN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("ROUND_UP"), "ROUND_UP");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SIGN"), "SIGN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SIN"), "SIN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"), "SQCENTIMETER_TO_SQINCHES");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"), "SQFEET_TO_SQMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"), "SQINCHES_TO_SQCENTIMETER");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQMETER_TO_ACRE"), "SQMETER_TO_ACRE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"), "SQMETERS_TO_SQYARDS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"), "SQMETER_TO_SQFEET");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQRT"), "SQRT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"), "SQYARDS_TO_SQMETERS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("STRING_LENGTH"), "STRING_LENGTH");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("STRING_TO_BASE64"), "STRING_TO_BASE64");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("STRING_TO_BASE64URL"), "STRING_TO_BASE64URL");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("SUBSTRING_COUNT"), "SUBSTRING_COUNT");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("TAN"), "TAN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("TANH"), "TANH");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("TO_DEGREE"), "TO_DEGREE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("TO_RADIAN"), "TO_RADIAN");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("YARDS_TO_METERS"), "YARDS_TO_METERS");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("URLENCODE"), "URLENCODE");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("URLDECODE"), "URLDECODE");

            localizedToVariableAction.put(LocalizedText.getLocalizedString("XML_TO_JSON"), "XML_TO_JSON");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("IS_VALID_XML"), "IS_VALID_XML");
            localizedToVariableAction.put(LocalizedText.getLocalizedString("PRETTY_PRINT_XML"), "PRETTY_PRINT_XML");

            localizedToVariableAction.put(LocalizedText.getLocalizedString("DE_IDENTIFY"), "DE_IDENTIFY");



            // The inverse direction, key to localized label, filled with the same keys as the map
            // above; getLocalizedTypeFromVariableAction reads it.
            variableActionToLocalized = new HashMap();
            variableActionToLocalized.put("COUNT", LocalizedText.getLocalizedString("COUNT"));
            variableActionToLocalized.put("CONVERT_TO_FIELD_TYPE", LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"));
            variableActionToLocalized.put("SET", LocalizedText.getLocalizedString("SET"));
            variableActionToLocalized.put("RESET", LocalizedText.getLocalizedString("RESET"));
            variableActionToLocalized.put("CONCATENATE", LocalizedText.getLocalizedString("CONCATENATE"));
            variableActionToLocalized.put("ADD", LocalizedText.getLocalizedString("ADD"));
            variableActionToLocalized.put("SUBTRACT", LocalizedText.getLocalizedString("SUBTRACT"));
            variableActionToLocalized.put("MULTIPLY", LocalizedText.getLocalizedString("MULTIPLY"));
            variableActionToLocalized.put("DIVIDE", LocalizedText.getLocalizedString("DIVIDE"));

            // Sort-family keys are translated for display even though only the collection list
            // offers them.
            variableActionToLocalized.put("SORT", LocalizedText.getLocalizedString("SORT"));
            variableActionToLocalized.put("SORT_UNIQUE", LocalizedText.getLocalizedString("SORT_UNIQUE"));
            variableActionToLocalized.put("UNIQUE", LocalizedText.getLocalizedString("UNIQUE"));
            variableActionToLocalized.put("REVERSE", LocalizedText.getLocalizedString("REVERSE"));


            variableActionToLocalized.put("ABS", LocalizedText.getLocalizedString("ABS"));
            variableActionToLocalized.put("ACOS", LocalizedText.getLocalizedString("ACOS"));
            variableActionToLocalized.put("ACRE_TO_HECTARE", LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
            variableActionToLocalized.put("DATE_DIFF", LocalizedText.getLocalizedString("DATE_DIFF"));
            variableActionToLocalized.put("ACRE_TO_SQMETER", LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
            variableActionToLocalized.put("ASCII_TO_ENCODE_HEX", LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
            variableActionToLocalized.put("ASIN", LocalizedText.getLocalizedString("ASIN"));
            variableActionToLocalized.put("BASE64_TO_STRING", LocalizedText.getLocalizedString("BASE64_TO_STRING"));
            variableActionToLocalized.put("BASE64URL_TO_STRING", LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
            variableActionToLocalized.put("CEILING", LocalizedText.getLocalizedString("CEILING"));
            variableActionToLocalized.put("CELSIUS_TO_FAHRENHEIT", LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
            variableActionToLocalized.put("CENTIMETER_TO_INCHES", LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
            variableActionToLocalized.put("CHAR", LocalizedText.getLocalizedString("CHAR"));
            variableActionToLocalized.put("COS", LocalizedText.getLocalizedString("COS"));
            variableActionToLocalized.put("CUBICFEET_TO_CUBICMETER", LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
            variableActionToLocalized.put("CUBICINCHES_TO_LITERS", LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
            variableActionToLocalized.put("CUBICMETER_TO_CUBICFEET", LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
            variableActionToLocalized.put("CUBICMETER_TO_CUBICYARD", LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
            variableActionToLocalized.put("CUBICYARD_TO_CUBICMETER", LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
            variableActionToLocalized.put("CUBICMETER_TO_GALLON", LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
            variableActionToLocalized.put("ENCODE_HEX_TO_ASCII", LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
            variableActionToLocalized.put("ESCAPE_XML_DATA", LocalizedText.getLocalizedString("ESCAPE_XML_DATA"));
            variableActionToLocalized.put("FAHRENHEIT_TO_CELSIUS", LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
            variableActionToLocalized.put("FLOOR", LocalizedText.getLocalizedString("FLOOR"));
            variableActionToLocalized.put("FEET_TO_METERS", LocalizedText.getLocalizedString("FEET_TO_METERS"));
            variableActionToLocalized.put("GALLON_TO_CUBICMETER", LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
            variableActionToLocalized.put("GRAMS_TO_OUNCES", LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
            variableActionToLocalized.put("HECTARE_TO_ACRE", LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
            variableActionToLocalized.put("HEXADECIMAL", LocalizedText.getLocalizedString("HEXADECIMAL"));
            variableActionToLocalized.put("HEX_TO_DECIMAL", LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
            variableActionToLocalized.put("INCHES_TO_CENTIMETER", LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
            variableActionToLocalized.put("INCHES_TO_MM", LocalizedText.getLocalizedString("INCHES_TO_MM"));
            variableActionToLocalized.put("KG_TO_LBS", LocalizedText.getLocalizedString("KG_TO_LBS"));
            variableActionToLocalized.put("KM_TO_MILES", LocalizedText.getLocalizedString("KM_TO_MILES"));
            variableActionToLocalized.put("LBS_TO_KG", LocalizedText.getLocalizedString("LBS_TO_KG"));
            variableActionToLocalized.put("LITERS_TO_CUBICINCHES", LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
            variableActionToLocalized.put("LITERS_TO_QUARTS", LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
            variableActionToLocalized.put("LOG", LocalizedText.getLocalizedString("LOG"));
            variableActionToLocalized.put("LOG_10", LocalizedText.getLocalizedString("LOG_10"));
            variableActionToLocalized.put("METERS_TO_FEET", LocalizedText.getLocalizedString("METERS_TO_FEET"));
            variableActionToLocalized.put("METERS_TO_YARDS", LocalizedText.getLocalizedString("METERS_TO_YARDS"));
            variableActionToLocalized.put("MILES_TO_KM", LocalizedText.getLocalizedString("MILES_TO_KM"));
            variableActionToLocalized.put("MM_TO_INCHES", LocalizedText.getLocalizedString("MM_TO_INCHES"));
            variableActionToLocalized.put("MODULUS", LocalizedText.getLocalizedString("MODULUS"));
            variableActionToLocalized.put("OCTAL", LocalizedText.getLocalizedString("OCTAL"));
            variableActionToLocalized.put("OUNCES_TO_GRAMS", LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
            variableActionToLocalized.put("POWER", LocalizedText.getLocalizedString("POWER"));
            variableActionToLocalized.put("RAND", LocalizedText.getLocalizedString("RAND"));

            variableActionToLocalized.put("HASH_SHA_1", LocalizedText.getLocalizedString("HASH_SHA_1"));
            variableActionToLocalized.put("HASH_SHA_224", LocalizedText.getLocalizedString("HASH_SHA_224"));
            variableActionToLocalized.put("HASH_SHA_256", LocalizedText.getLocalizedString("HASH_SHA_256"));
            variableActionToLocalized.put("HASH_SHA_384", LocalizedText.getLocalizedString("HASH_SHA_384"));
            variableActionToLocalized.put("HASH_SHA_512", LocalizedText.getLocalizedString("HASH_SHA_512"));
            variableActionToLocalized.put("HASH_MD5", LocalizedText.getLocalizedString("HASH_MD5"));



            variableActionToLocalized.put("QUARTS_TO_LITERS", LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
            variableActionToLocalized.put("ROUND", LocalizedText.getLocalizedString("ROUND"));
            variableActionToLocalized.put("ROUND_DOWN", LocalizedText.getLocalizedString("ROUND_DOWN"));
            variableActionToLocalized.put("ROUND_UP", LocalizedText.getLocalizedString("ROUND_UP"));
            variableActionToLocalized.put("SIGN", LocalizedText.getLocalizedString("SIGN"));
            variableActionToLocalized.put("SIN", LocalizedText.getLocalizedString("SIN"));
            variableActionToLocalized.put("SQCENTIMETER_TO_SQINCHES", LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
            variableActionToLocalized.put("SQFEET_TO_SQMETER", LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
            variableActionToLocalized.put("SQINCHES_TO_SQCENTIMETER", LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
            variableActionToLocalized.put("SQMETER_TO_ACRE", LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
            variableActionToLocalized.put("SQMETER_TO_SQFEET", LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
            variableActionToLocalized.put("SQMETERS_TO_SQYARDS", LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
            variableActionToLocalized.put("SQRT", LocalizedText.getLocalizedString("SQRT"));
            variableActionToLocalized.put("SQYARDS_TO_SQMETERS", LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
            variableActionToLocalized.put("STRING_LENGTH", LocalizedText.getLocalizedString("STRING_LENGTH"));
            variableActionToLocalized.put("STRING_TO_BASE64", LocalizedText.getLocalizedString("STRING_TO_BASE64"));
            variableActionToLocalized.put("STRING_TO_BASE64URL", LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
            variableActionToLocalized.put("SUBSTRING_COUNT", LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
            variableActionToLocalized.put("TAN", LocalizedText.getLocalizedString("TAN"));
            variableActionToLocalized.put("TANH", LocalizedText.getLocalizedString("TANH"));
            variableActionToLocalized.put("TO_DEGREE", LocalizedText.getLocalizedString("TO_DEGREE"));
            variableActionToLocalized.put("TO_RADIAN", LocalizedText.getLocalizedString("TO_RADIAN"));
            variableActionToLocalized.put("YARDS_TO_METERS", LocalizedText.getLocalizedString("YARDS_TO_METERS"));
            variableActionToLocalized.put("URLDECODE", LocalizedText.getLocalizedString("URLDECODE"));
            variableActionToLocalized.put("URLENCODE", LocalizedText.getLocalizedString("URLENCODE"));



            variableActionToLocalized.put("XML_TO_JSON", LocalizedText.getLocalizedString("XML_TO_JSON"));
            variableActionToLocalized.put("IS_VALID_XML", LocalizedText.getLocalizedString("IS_VALID_XML"));
            variableActionToLocalized.put("PRETTY_PRINT_XML", LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));

            variableActionToLocalized.put("DE_IDENTIFY", LocalizedText.getLocalizedString("DE_IDENTIFY"));

            // Single-variable offering, in the order returned to callers, with the core operations
            // first and the rest after. It has no SORT, SORT_UNIQUE, UNIQUE or REVERSE entries,
            // though both maps can translate them.
            localizedVariableActionList = new String[]{LocalizedText.getLocalizedString("COUNT"),
                LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"), LocalizedText.getLocalizedString("SET"),
                LocalizedText.getLocalizedString("RESET"), LocalizedText.getLocalizedString("CONCATENATE"),
                LocalizedText.getLocalizedString("ADD"), LocalizedText.getLocalizedString("SUBTRACT"), LocalizedText.getLocalizedString("MULTIPLY"), LocalizedText.getLocalizedString("DIVIDE"),

                LocalizedText.getLocalizedString("ABS"),
                LocalizedText.getLocalizedString("ACOS"),
                LocalizedText.getLocalizedString("ACRE_TO_HECTARE"),
                LocalizedText.getLocalizedString("DATE_DIFF"),
                LocalizedText.getLocalizedString("ACRE_TO_SQMETER"),
                LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"),
                LocalizedText.getLocalizedString("ASIN"),
                LocalizedText.getLocalizedString("BASE64_TO_STRING"),
                LocalizedText.getLocalizedString("BASE64URL_TO_STRING"),
                LocalizedText.getLocalizedString("CEILING"),
                LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"),
                LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"),
                LocalizedText.getLocalizedString("CHAR"),
                LocalizedText.getLocalizedString("COS"),
                LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"),
                LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"),
                LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"),
                LocalizedText.getLocalizedString("ESCAPE_XML_DATA"),
                LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"),
                LocalizedText.getLocalizedString("FEET_TO_METERS"),
                LocalizedText.getLocalizedString("FLOOR"),
                LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"),
                LocalizedText.getLocalizedString("HECTARE_TO_ACRE"),
                LocalizedText.getLocalizedString("HEXADECIMAL"),
                LocalizedText.getLocalizedString("HEX_TO_DECIMAL"),
                LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"),
                LocalizedText.getLocalizedString("INCHES_TO_MM"),
                LocalizedText.getLocalizedString("KG_TO_LBS"),
                LocalizedText.getLocalizedString("KM_TO_MILES"),
                LocalizedText.getLocalizedString("LBS_TO_KG"),
                LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"),
                LocalizedText.getLocalizedString("LITERS_TO_QUARTS"),
                LocalizedText.getLocalizedString("LOG"),
                LocalizedText.getLocalizedString("LOG_10"),
                LocalizedText.getLocalizedString("METERS_TO_FEET"),
                LocalizedText.getLocalizedString("METERS_TO_YARDS"),
                LocalizedText.getLocalizedString("MILES_TO_KM"),
                LocalizedText.getLocalizedString("MM_TO_INCHES"),
                LocalizedText.getLocalizedString("MODULUS"),
                LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"),
                LocalizedText.getLocalizedString("OCTAL"),
                LocalizedText.getLocalizedString("POWER"),
                LocalizedText.getLocalizedString("RAND"),

                LocalizedText.getLocalizedString("HASH_SHA_1"),
                LocalizedText.getLocalizedString("HASH_SHA_224"),
                LocalizedText.getLocalizedString("HASH_SHA_256"),
                LocalizedText.getLocalizedString("HASH_SHA_384"),
                LocalizedText.getLocalizedString("HASH_SHA_512"),
                LocalizedText.getLocalizedString("HASH_MD5"),



                LocalizedText.getLocalizedString("QUARTS_TO_LITERS"),
                LocalizedText.getLocalizedString("ROUND"),
                LocalizedText.getLocalizedString("ROUND_DOWN"),
                LocalizedText.getLocalizedString("ROUND_UP"),
                LocalizedText.getLocalizedString("SIGN"),
                LocalizedText.getLocalizedString("SIN"),
                LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"),
                LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"),
                LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"),
                LocalizedText.getLocalizedString("SQMETER_TO_ACRE"),
                LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"),
                LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"),
                LocalizedText.getLocalizedString("SQRT"),
                LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"),
                LocalizedText.getLocalizedString("STRING_LENGTH"),
                LocalizedText.getLocalizedString("STRING_TO_BASE64"),
                LocalizedText.getLocalizedString("STRING_TO_BASE64URL"),
                LocalizedText.getLocalizedString("SUBSTRING_COUNT"),
                LocalizedText.getLocalizedString("TAN"),
                LocalizedText.getLocalizedString("TANH"),
                LocalizedText.getLocalizedString("TO_DEGREE"),
                LocalizedText.getLocalizedString("TO_RADIAN"),
                LocalizedText.getLocalizedString("YARDS_TO_METERS"),
                LocalizedText.getLocalizedString("URLDECODE"),
                LocalizedText.getLocalizedString("URLENCODE"),
                LocalizedText.getLocalizedString("XML_TO_JSON"),
                LocalizedText.getLocalizedString("IS_VALID_XML"),
                LocalizedText.getLocalizedString("PRETTY_PRINT_XML"),
                LocalizedText.getLocalizedString("DE_IDENTIFY")};

        }

        // Separate null check, so this list gets built on the first call whatever the argument,
        // even if the three tables above already exist.
        if (localizedVariableCollectionActionList == null) {

            // Collection offering: it starts with SET, COUNT, CONVERT_TO_FIELD_TYPE and the four
            // sort-family labels, then RESET and the shared operations. Unlike the single-variable
            // list it has no SUBSTRING_COUNT entry, and its order differs in places; for example,
            // CENTIMETER_TO_INCHES comes before CELSIUS_TO_FAHRENHEIT here.
            localizedVariableCollectionActionList = new String[]{

                LocalizedText.getLocalizedString("SET"),
                LocalizedText.getLocalizedString("COUNT"),
                LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"),
                LocalizedText.getLocalizedString("SORT"),
                LocalizedText.getLocalizedString("SORT_UNIQUE"),
                LocalizedText.getLocalizedString("UNIQUE"),
                LocalizedText.getLocalizedString("REVERSE"),
                LocalizedText.getLocalizedString("RESET"),

                LocalizedText.getLocalizedString("CONCATENATE"), LocalizedText.getLocalizedString("ADD"), LocalizedText.getLocalizedString("SUBTRACT"), LocalizedText.getLocalizedString("MULTIPLY"), LocalizedText.getLocalizedString("DIVIDE"),
                LocalizedText.getLocalizedString("ABS"),
                LocalizedText.getLocalizedString("ACOS"),
                LocalizedText.getLocalizedString("ACRE_TO_HECTARE"),
                LocalizedText.getLocalizedString("DATE_DIFF"),
                LocalizedText.getLocalizedString("ACRE_TO_SQMETER"),
                LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"),
                LocalizedText.getLocalizedString("ASIN"),
                LocalizedText.getLocalizedString("BASE64_TO_STRING"),
                LocalizedText.getLocalizedString("BASE64URL_TO_STRING"),
                LocalizedText.getLocalizedString("CEILING"),
                LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"),
                LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"),
                LocalizedText.getLocalizedString("CHAR"),
                LocalizedText.getLocalizedString("COS"),
                LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"),
                LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"),
                LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"),
                LocalizedText.getLocalizedString("ESCAPE_XML_DATA"),
                LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"),
                LocalizedText.getLocalizedString("FEET_TO_METERS"),
                LocalizedText.getLocalizedString("FLOOR"),
                LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"),
                LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"),
                LocalizedText.getLocalizedString("HECTARE_TO_ACRE"),
                LocalizedText.getLocalizedString("HEXADECIMAL"),
                LocalizedText.getLocalizedString("HEX_TO_DECIMAL"),
                LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"),
                LocalizedText.getLocalizedString("INCHES_TO_MM"),
                LocalizedText.getLocalizedString("KG_TO_LBS"),
                LocalizedText.getLocalizedString("KM_TO_MILES"),
                LocalizedText.getLocalizedString("LBS_TO_KG"),
                LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"),
                LocalizedText.getLocalizedString("LITERS_TO_QUARTS"),
                LocalizedText.getLocalizedString("LOG"),
                LocalizedText.getLocalizedString("LOG_10"),
                LocalizedText.getLocalizedString("METERS_TO_FEET"),
                LocalizedText.getLocalizedString("METERS_TO_YARDS"),
                LocalizedText.getLocalizedString("MILES_TO_KM"),
                LocalizedText.getLocalizedString("MM_TO_INCHES"),
                LocalizedText.getLocalizedString("MODULUS"),
                LocalizedText.getLocalizedString("OCTAL"),
                LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"),
                LocalizedText.getLocalizedString("POWER"),
                LocalizedText.getLocalizedString("RAND"),

                LocalizedText.getLocalizedString("HASH_SHA_1"),
                LocalizedText.getLocalizedString("HASH_SHA_224"),
                LocalizedText.getLocalizedString("HASH_SHA_256"),
                LocalizedText.getLocalizedString("HASH_SHA_384"),
                LocalizedText.getLocalizedString("HASH_SHA_512"),
                LocalizedText.getLocalizedString("HASH_MD5"),


                LocalizedText.getLocalizedString("QUARTS_TO_LITERS"),
                LocalizedText.getLocalizedString("ROUND"),
                LocalizedText.getLocalizedString("ROUND_DOWN"),
                LocalizedText.getLocalizedString("ROUND_UP"),
                LocalizedText.getLocalizedString("SIGN"),
                LocalizedText.getLocalizedString("SIN"),
                LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"),
                LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"),
                LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"),
                LocalizedText.getLocalizedString("SQMETER_TO_ACRE"),
                LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"),
                LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"),
                LocalizedText.getLocalizedString("SQRT"),
                LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"),
                LocalizedText.getLocalizedString("STRING_LENGTH"),
                LocalizedText.getLocalizedString("STRING_TO_BASE64"),
                LocalizedText.getLocalizedString("STRING_TO_BASE64URL"),
                LocalizedText.getLocalizedString("TAN"),
                LocalizedText.getLocalizedString("TANH"),
                LocalizedText.getLocalizedString("TO_DEGREE"),
                LocalizedText.getLocalizedString("TO_RADIAN"),
                LocalizedText.getLocalizedString("YARDS_TO_METERS"),
                LocalizedText.getLocalizedString("URLDECODE"),
                LocalizedText.getLocalizedString("URLENCODE"),
                LocalizedText.getLocalizedString("XML_TO_JSON"),
                LocalizedText.getLocalizedString("IS_VALID_XML"),
                LocalizedText.getLocalizedString("PRETTY_PRINT_XML"),
                LocalizedText.getLocalizedString("DE_IDENTIFY")

            };
        }

        // The flag only picks which prebuilt array to return; both are already built by this
        // point.
        if (isVarCollection) {
            return localizedVariableCollectionActionList;

        }

        return localizedVariableActionList;
    }

    /**
     * Translates an index key such as NEXT to its localized label. A key with no entry comes back
     * unchanged, so any non-null input yields a usable string. A null key finds no entry in the
     * HashMap and is returned as null.
     */
    public static String getLocalizedTypeFromVariableIndex(String type) {

        // Forces the lazy build. The returned array is ignored; only the side effect of filling
        // both index maps matters.
        if (variableIndexToLocalized == null) {
            getLocalizedVariableIndexes();
        }

        String localized = (String) variableIndexToLocalized.get(type);

        // Falls back to the input, e.g. "ROW", which is not one of the seven keys, returns "ROW".
        if (localized == null) {
            localized = type;
        }

        return localized;
    }

    /**
     * Reverse of getLocalizedTypeFromVariableIndex: it turns a localized label back into its key
     * and passes unknown text through unchanged. So an unknown key survives a round trip through
     * both lookups intact.
     */
    public static String getVariableIndexFromLocalizedType(String type) {

        // Tests the key-to-label map but reads the label-to-key map below. Both are assigned in
        // the same build block, so either null check triggers the build.
        if (variableIndexToLocalized == null) {
            getLocalizedVariableIndexes();
        }

        String variableIndex = (String) localizedToVariableIndex.get(type);

        if (variableIndex == null) {
            variableIndex = type;
        }

        return variableIndex;
    }

    /**
     * Action key to localized label, with unknown keys returned as given. For example, a key
     * missing from variableActionToLocalized still displays as its raw key.
     */
    public static String getLocalizedTypeFromVariableAction(String type) {

        // The argument true is irrelevant here. The call is made only to build the maps, and its
        // return value is dropped.
        if (variableActionToLocalized == null) {
            getLocalizedVariableActions(true);
        }

        String localized = (String) variableActionToLocalized.get(type);

        if (localized == null) {
            localized = type;
        }

        return localized;
    }

    /**
     * Localized action label back to its key. Text with no entry passes through unchanged, so a
     * raw key stored where a label was expected translates to itself.
     */
    public static String getVariableActionFromLocalizedType(String type) {

        // Guarded on the map read below; the building happens inside getLocalizedVariableActions,
        // as for the other lookups.
        if (localizedToVariableAction == null) {
            getLocalizedVariableActions(true);
        }

        String variableAction = (String) localizedToVariableAction.get(type);

        if (variableAction == null) {
            variableAction = type;
        }

        return variableAction;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same label-to-key lookup as getVariableIndexFromLocalizedType, but guarded on the map it
     * actually reads. Unknown text and null both come back as the input.
     */
    public static String getKeyLocalizedToVariableIndex(String index) {


        if (localizedToVariableIndex == null) {
            getLocalizedVariableIndexes();
        }

        String key = (String) localizedToVariableIndex.get(index);

        if (key == null) {
            key = index;
        }

        return key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
