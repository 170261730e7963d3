/*
 * Translates the two constant types CRLF and %RECORD_DELIMITER% between their internal names and
 * the display text that LocalizedText returns. getLocalizedConstantTypes builds both lookup maps
 * and the display list in one pass on its first call. The two lookup methods call it first when
 * the maps are not yet built, so either of them can be the first call.
 */
package com.norsalor.bridgegate.fieldtypes;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
    private static HashMap localizedToConstantType;
    private static HashMap constantTypesToLocalized;
    private static String[] localizedConstantTypeList = null;
    
    public static String[] getLocalizedConstantTypes() {
        // The list is the guard, but both maps are filled in the same block, so once it is set all
        // three are present.
        if (localizedConstantTypeList == null) {
            localizedToConstantType = new HashMap();
            localizedToConstantType.put(LocalizedText.getLocalizedString("CRLF"),               "CRLF");
            localizedToConstantType.put(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"), "%RECORD_DELIMITER%");
   
            constantTypesToLocalized = new HashMap();
            constantTypesToLocalized.put("CRLF",               LocalizedText.getLocalizedString("CRLF"));
            constantTypesToLocalized.put("%RECORD_DELIMITER%", LocalizedText.getLocalizedString("%RECORD_DELIMITER%"));

            ArrayList tempFieldTypeList = new ArrayList();
            tempFieldTypeList.add(LocalizedText.getLocalizedString("CRLF"));
            tempFieldTypeList.add(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"));

            localizedConstantTypeList = (String[]) tempFieldTypeList.toArray(new String[0]);
        }
        return localizedConstantTypeList;
    }
    
    public static String getLocalizedTypeFromConstantType(String type) {
        if (constantTypesToLocalized == null) {
            getLocalizedConstantTypes();
        }
        String localized = (String) constantTypesToLocalized.get(type);
        // Names with no entry come back unchanged, for example "TAB" returns "TAB", and a null
        // type returns null.
        if (localized == null) {
            localized = type;
        }
        return localized;
    }
    
    public static String getConstantTypeFromLocalizedType(String type) {
        if (constantTypesToLocalized == null) {
            getLocalizedConstantTypes();
        }        
        String constantType = (String) localizedToConstantType.get(type);
        // Unknown display text is returned as is. If the two localized strings are identical, the
        // second put wins and both map back to %RECORD_DELIMITER%.
        if (constantType == null) {
            constantType = type;
        }
        return constantType;
    }
}
