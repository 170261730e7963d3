package com.norsalor.bridgegate.localization;

/**
 * The validation types offered in the validation screens, shown by their localized names and
 * stored by their type names.
 */
public final class LocalizedValidatorText {

    /** Record validation rule types. */
    private static final String[] RECORD_VALIDATION_TYPES = {"REQUIRED", "CONDITIONAL", "LIST_CONDITIONAL",
            "EXCLUSION", "PAIRING"};

    /** Field range types. */
    private static final String[] FIELD_RANGE_TYPES = {"NUMERIC", "REGULAR_EXPRESSION", "CONTAINS", "DATE_RANGE"};

    private LocalizedValidatorText() {
    }

    public static String[] getLocalizedRecordValidationTypes() {
        return localize(RECORD_VALIDATION_TYPES);
    }

    public static String getLocalizedTypeFromRecordValidationType(String type) {
        // An unknown type comes back as itself, since a missing key reads as the key.
        return LocalizedText.getLocalizedString(type);
    }

    public static String getRecordValidationTypeFromLocalizedType(String localized) {
        return typeOf(localized, RECORD_VALIDATION_TYPES);
    }

    public static String[] getLocalizedFieldRangeTypes() {
        return localize(FIELD_RANGE_TYPES);
    }

    public static String getLocalizedTypeFromFieldRangeType(String type) {
        return LocalizedText.getLocalizedString(type);
    }

    public static String getFieldRangeTypeFromLocalizedType(String localized) {
        return typeOf(localized, FIELD_RANGE_TYPES);
    }

    private static String[] localize(String[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = LocalizedText.getLocalizedString(types[i]);
        }
        return names;
    }

    /** The type whose localized name is given; a name of no type is returned as it is. */
    private static String typeOf(String localized, String[] types) {
        for (String type : types) {
            // Names are compared in the default locale, the same one used to build the offered
            // list. If two types share a name, the first in array order wins.
            if (LocalizedText.getLocalizedString(type).equals(localized)) {
                return type;
            }
        }
        // A name matching no type is returned unchanged, so an already stored type name passes
        // through.
        return localized;
    }
}
