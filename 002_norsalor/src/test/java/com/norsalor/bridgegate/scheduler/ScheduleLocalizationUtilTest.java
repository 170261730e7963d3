package com.norsalor.bridgegate.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScheduleLocalizationUtilTest {

    @Test
    void shownUnitsMapBackToTheStoredUnits() {
        String[] shown = ScheduleLocalizationUtil.getLocalizedIntervalUnits();
        assertEquals(6, shown.length);
        for (String unit : new String[] { "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "YEAR" }) {
            String localized = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
            assertEquals(unit, ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(localized));
        }
        assertEquals("Day", ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit("DAY"));
    }

    @Test
    void unknownValuesPassThrough() {
        assertEquals("DAY", ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType("DAY"));
        assertEquals("FORTNIGHT", ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit("FORTNIGHT"));
    }
}
