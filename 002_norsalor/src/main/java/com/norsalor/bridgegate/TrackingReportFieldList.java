/*
 * Holds a list of tracking report fields and looks one up by exact, case-sensitive field name.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.util.log.Log;

import java.util.ArrayList;

public class TrackingReportFieldList extends ArrayList<TrackingReportField>
{
    private static final long serialVersionUID = 1L;

    public TrackingReportFieldList()
    {
    }
    
    public TrackingReportField getField(String fieldName)
    {
        TrackingReportField retVal = null;
        
        try
        {
            // findAny returns some match if several share the name, or null if none match. A null
            // fieldName makes equals throw, which is caught and logged, so the result is null.
            retVal = this.stream()
                    .filter(trf -> fieldName.equals(trf.getFieldName()))
                    .findAny()
                    .orElse(null);
        }
        catch(Exception ex)
        {
            Log.debug(getClass(), () -> " getField() error: ",ex);
        }
        
        return retVal;
    }
}
