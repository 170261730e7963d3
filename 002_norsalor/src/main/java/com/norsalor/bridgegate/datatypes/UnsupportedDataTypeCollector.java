/*
 * Tallies each unsupported data type name it is given and logs a warning listing every name seen
 * so far; on finalization it sends one support notice with those names if any were recorded.
 */
package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.util.log.Log;

import java.util.HashMap;

public class UnsupportedDataTypeCollector {
    HashMap<String, Integer> errors = new HashMap<String, Integer>();

    protected void logError(String dataType) {
        Integer cnt = errors.get(dataType);
        int theCnt=0;
        if (cnt != null) {
            theCnt = cnt;
        }
        // A missing entry counts from zero, so the first report of a name stores 1.
        errors.put(dataType, ++theCnt);
        Log.warn(getClass(), "Unsupported data type: "+errors.keySet());
    }

    public void finalize() {
        if (errors.size()>0)
            BridgeGateController.notifyBridgeGateSupport("Unsupported DataTypes ", "The following data types show up as \"unsupported\": " + errors.keySet() + "\n");
    }
}
