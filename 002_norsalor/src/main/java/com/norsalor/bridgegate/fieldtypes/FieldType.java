/*
 * Translates field type names such as ALPHA or DATE to and from the display text given by
 * LocalizedText, and builds the list of choices offered for selection. getLocalizedFieldTypes
 * fills both lookup maps and the display list together on its first call. The two lookup methods
 * call it when their map is still null, so they can be used before it. Lookups of unknown values
 * return the input unchanged. removeFieldType works on any array the caller passes, such as the
 * display list.
 */
package com.norsalor.bridgegate.fieldtypes;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

public class FieldType {
    private static HashMap localizedToFieldType;
    private static HashMap fieldTypesToLocalized;
    private static String[] localizedFieldTypeList = null;
    
    /**
     * Returns a copy of the given field types without the first occurrence of the given type.
     * @param fieldTypes the field types to copy
     * @param type the field type to leave out
     * @return the remaining field types
     */
    public static String[] removeFieldType(String[] fieldTypes, String type) {
        // Example: {"ALPHA", "DATE", "ALPHA"} without "ALPHA" gives {"DATE", "ALPHA"}, because
        // ArrayList.remove(Object) drops only the first equal element. A missing type gives an
        // equal copy, and a null array throws NullPointerException.
        ArrayList tempList = new ArrayList();
            
        for (int i=0; i<fieldTypes.length; i++) {
            String fieldType = fieldTypes[i];
            tempList.add(fieldType);
        }
        tempList.remove(type);
        return (String[]) tempList.toArray(new String[0]);
    }
    
    public static String[] getLocalizedFieldTypes() {
        if (localizedFieldTypeList == null) {
            localizedToFieldType = new HashMap();
            localizedToFieldType.put(LocalizedText.getLocalizedString("ALPHA"),                    "ALPHA");
            localizedToFieldType.put(LocalizedText.getLocalizedString("DATE"),                     "DATE");
            localizedToFieldType.put(LocalizedText.getLocalizedString("FLOAT"),                    "FLOAT");
            localizedToFieldType.put(LocalizedText.getLocalizedString("INTEGER"),                  "INTEGER");
            localizedToFieldType.put(LocalizedText.getLocalizedString("CONSTANT"),                 "CONSTANT");
            localizedToFieldType.put(LocalizedText.getLocalizedString("BIT_FLAG"),                 "BIT_FLAG");
            localizedToFieldType.put(LocalizedText.getLocalizedString("PACKED_INT"),               "PACKED_INT");
            localizedToFieldType.put(LocalizedText.getLocalizedString("ZONED_INT"),                "ZONED_INT");
            localizedToFieldType.put(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"),"TRANSLATED_FORWARDED_DATA");
            // NUMBER_TO_CHAR display text maps to ALPHA, but the reverse map has no NUMBER_TO_CHAR
            // entry, so ALPHA always shows as ALPHA's own text. If two keys share the same
            // localized text, the later put decides the result.
            localizedToFieldType.put(LocalizedText.getLocalizedString("NUMBER_TO_CHAR"),           "ALPHA");

            fieldTypesToLocalized = new HashMap();
            fieldTypesToLocalized.put("ALPHA",                    LocalizedText.getLocalizedString("ALPHA"));
            fieldTypesToLocalized.put("DATE",                     LocalizedText.getLocalizedString("DATE"));
            fieldTypesToLocalized.put("FLOAT",                    LocalizedText.getLocalizedString("FLOAT"));
            fieldTypesToLocalized.put("INTEGER",                  LocalizedText.getLocalizedString("INTEGER"));
            fieldTypesToLocalized.put("CONSTANT",                 LocalizedText.getLocalizedString("CONSTANT"));
            fieldTypesToLocalized.put("BIT_FLAG",                 LocalizedText.getLocalizedString("BIT_FLAG"));
            fieldTypesToLocalized.put("PACKED_INT",               LocalizedText.getLocalizedString("PACKED_INT"));
            fieldTypesToLocalized.put("ZONED_INT",                LocalizedText.getLocalizedString("ZONED_INT"));
            fieldTypesToLocalized.put("TRANSLATED_FORWARDED_DATA",LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
     
            // The list starts with the SELECT text and then follows the types in key order. SELECT
            // has no map entry, so passing its text to getFieldTypeFromLocalizedType returns it
            // unchanged. TRANSLATED_FORWARDED_DATA and NUMBER_TO_CHAR can be translated but are
            // not offered here.
            ArrayList tempFieldTypeList = new ArrayList();
            tempFieldTypeList.add(LocalizedText.getLocalizedString("SELECT"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("ALPHA"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("BIT_FLAG"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("CONSTANT"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("DATE"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("FLOAT"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("INTEGER"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("PACKED_INT"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("ZONED_INT"));

            localizedFieldTypeList = (String[]) tempFieldTypeList.toArray(new String[0]);
        }
        return localizedFieldTypeList;
    }
    
    public static String getLocalizedTypeFromFieldType(String type) {
        
        if (fieldTypesToLocalized == null) {
            getLocalizedFieldTypes();
        }
        String localized = (String) fieldTypesToLocalized.get(type);
        // An unmapped name such as "BINARY" returns "BINARY", and a null type returns null.
        if (localized == null) {
            localized = type;
        }
        return localized;
    }
    
    public static String getFieldTypeFromLocalizedType(String type) {
        /**
         * Build the lookup maps if needed
         */
        if (localizedToFieldType == null) {
            getLocalizedFieldTypes();
        }        
        /**
         * Get the fieldtype from the Key
         */
        String fieldType = (String) localizedToFieldType.get(type);
        // Display text with no entry, including the SELECT choice, is returned as given, so
        // callers must check the result themselves rather than rely on it being a known field
        // type.
        if (fieldType == null) {
            fieldType = type;
        }
        return fieldType;
    }
}
