package com.norsalor.bridgegate.scheduler;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps interval units (MINUTE, HOUR, DAY, WEEK, MONTH, YEAR) to their localized display text and
 * back, built once on first use. The stored form is the one Variable.getIntUnit reads.
 */
public class ScheduleLocalizationUtil {
    private static final String[] INTERVAL_UNITS = { "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "YEAR" };
    private static HashMap localizedToIntervalUnit;
    private static HashMap intervalUnitsToLocalized;
    private static String[] localizedIntervalUnitList = null;

    /**
     * The first call builds both maps and the list together. Later calls return the same cached
     * array, so text localized later is not picked up.
     */
    public static String[] getLocalizedIntervalUnits() {
        if (localizedIntervalUnitList == null) {
            localizedToIntervalUnit = new HashMap();
            intervalUnitsToLocalized = new HashMap();
            ArrayList tempList = new ArrayList();
            for (String unit : INTERVAL_UNITS) {
                String localized = LocalizedText.getLocalizedString(unit);
                // If two units share one localized text, the later unit wins in this reverse map.
                localizedToIntervalUnit.put(localized, unit);
                intervalUnitsToLocalized.put(unit, localized);
                tempList.add(localized);
            }
            // The array keeps the order of INTERVAL_UNITS, with MINUTE first.
            localizedIntervalUnitList = (String[]) tempList.toArray(new String[0]);
        }
        return localizedIntervalUnitList;
    }

    public static String getLocalizedTypeFromIntervalUnit(String unit) {
        // A null map means the tables have not been built yet.
        if (intervalUnitsToLocalized == null) {
            getLocalizedIntervalUnits();
        }
        String localized = (String) intervalUnitsToLocalized.get(unit);
        // A unit with no localized text is returned as given.
        return localized == null ? unit : localized;
    }

    public static String getIntervalUnitFromLocalizedType(String type) {
        if (localizedToIntervalUnit == null) {
            getLocalizedIntervalUnits();
        }
        String unit = (String) localizedToIntervalUnit.get(type);
        // Unknown display text is returned unchanged, so a value already in stored form passes through.
        return unit == null ? type : unit;
    }
}
