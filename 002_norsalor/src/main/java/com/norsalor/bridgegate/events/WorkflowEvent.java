/*
 * A workflow event whose type is one of the single-bit codes below. Static maps between each
 * code's decimal string and its name let toString show a readable type.
 */
package com.norsalor.bridgegate.events;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class WorkflowEvent extends BridgeGateEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

    /**
     * Each code is a distinct bit, from 0x2 to 0x80.
     */
    public static final int WORKFLOW_STARTED = 0x2;
    public static final int WORKFLOW_FINISHED = 0x4;
    public static final int KILL_WORKFLOW = 0x8;
    public static final int KILL_ALL_WORKFLOWS = 0x10;
    public static final int STOP_ALL_WORKFLOW_PROCESSING = 0x20;
    public static final int ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING = 0x40;
    public static final int WORKFLOW_STATUS = 0x80;
	
    
    public WorkflowEvent() {}
    
    public WorkflowEvent(int type, String detail, Date timestamp) {
        super(type,detail,timestamp);
    }
    
    public String toString() {
        // For example, type 4 prints as 4/WORKFLOW_FINISHED-detail-timestamp. WORKFLOW_STATUS,
        // 128, has no map entry, so its name prints as null.
        return super.type + "/" + typesByCode.get(""+super.type) + "-" + super.detail + "-" + super.timestamp;
    }

    /**
     * Both maps are filled once in the static block below and are public and mutable.
     * typesByDescription is the reverse lookup from name to code.
     */
    public static HashMap<String, String> typesByCode = new HashMap<String, String>();
    public static HashMap<String, Integer> typesByDescription = new HashMap<String, Integer>();
    static {
        typesByCode.put("2","WORKFLOW_STARTED");
        typesByCode.put("4","WORKFLOW_FINISHED");
        typesByCode.put("8","KILL_WORKFLOW");
        typesByCode.put("16","KILL_ALL_WORKFLOWS");
        typesByCode.put("32","STOP_ALL_WORKFLOW_PROCESSING");
        typesByCode.put("64","ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING");
        
        typesByDescription.put("WORKFLOW_STARTED",2);
        typesByDescription.put("WORKFLOW_FINISHED",4);
        typesByDescription.put("KILL_WORKFLOW",8);
        typesByDescription.put("KILL_ALL_WORKFLOWS",16);
        typesByDescription.put("STOP_ALL_WORKFLOW_PROCESSING",32);
        typesByDescription.put("ACTVTXN_STOP_ALL_WORKFLOW_PROCESSING",64);
    }
}
