/*
 * Holds the log record of one workflow run (account, group, name, status text, timestamp and
 * comma-separated transaction ids) as a serializable bean filled through setters. Readers get the
 * transaction ids split and de-duplicated, and the status either as stored or, when it holds
 * several "<br>"-separated parts, rebuilt by compactStatus. compactStatus counts repeated messages
 * and replaces known error kinds with localized count messages. Status must be set to a non-null
 * value before getStatusCompacted is called.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ExecuteWorkflowLog implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String accountName;
    private String wfGroup;
    private String wfName;
    private String status;
    private java.util.Date logDate;
    private String transIds;
    
    /**
     * @return  name of workflow
     */
    public String getWFName() {
        return wfName;
    }
    
    /**
     * @return  status message
     */
    public String getStatus() {
        return status;
    }
    
    /**
     * @return  status compacted, this makes sure duplicate msgs are counted instead of repeated in the status
     */
    public String getStatusCompacted() {
        String retVal = "";
        // String.split drops trailing empty strings, so "A<br>" gives one part and is returned
        // unchanged, while "A<br>A" gives two and is compacted.
        if (status.split("<br>").length > 1) {
            retVal = compactStatus();
        }
        else {
            retVal = status;
        }

        return retVal;
    }
    /**
     * @return  date of running this workflow
     */
    public java.util.Date getDateTimestamp() {
        return logDate;
    }
    
    /**
     * @return  workflow group name
     */
    public String getWFGroup() {
        return wfGroup;
    }
    
    /**
     *
     * @return transaction ids, without duplicates
     */
    public List<String> getTransactionIds() {
        // Duplicates are checked with a linear contains, and each id keeps the position where it
        // first appears.
        List<String> ids = new ArrayList<String>();
        
        if (transIds != null) {
            // StringTokenizer skips empty tokens and does not trim, so "1,,2,1" yields [1, 2] and
            // "1, 2" yields "1" and " 2".
            StringTokenizer tokenizer = new StringTokenizer(transIds, ",");
            
            while (tokenizer.hasMoreTokens()) {
                String id = tokenizer.nextToken();
                
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        
        return ids;
    }
    
    /**
     * Set the trans ids
     * @param  trnsIds  trans ids as comma seperated list
     */
    public void setTransactionIds(String trnsIds) {
        transIds = trnsIds;
    }
    
    /**
     * Set the workflow name
     * @param newWFName  new name
     */
    public void setWFName(java.lang.String newWFName) {
        wfName = newWFName;
    }
    
    /**
     * Set the status
     * @param newStatus  new status
     */
    public void setStatus(java.lang.String newStatus) {
        status = newStatus;
    }
    
    /**
     * Set the date timestamp
     * @param _logDate  date
     */
    public void setLogDate(java.sql.Timestamp _logDate) {
        // Only the millisecond value is kept, and a null argument throws NullPointerException.
        logDate = new java.util.Date(_logDate.getTime());
    }
    
    /**
     * Set the workflow group
     * @param groupName  name of the workflow group
     */
    public void setWFGroup(java.lang.String groupName) {
        wfGroup = groupName;
    }
    
    @Override
    public String toString() {
        // Unset fields print as "null", for example "null/grp/wf".
        return this.accountName + "/" + wfGroup + "/" + wfName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    
    /* return the status compacted */
    public String compactStatus() {        
        StringBuffer sb = new StringBuffer();
        // retVal starts as "" and is overwritten with the built text at the end.
        String retVal = sb.toString();
        String key;
        String totalsStr = "";
        
        // HashMap iteration order is unspecified, so the compacted lines need not follow the order
        // of the original messages.
        HashMap<String,Long> counters = new HashMap<String,Long>();
        
        if (status != null) {
            String[] tokens = status.split("<br>");

            /* now count each of the status */
            for (String token : tokens) {
                
                if (token != null) {
                    // Every message that contains this marker shares one counter, whatever else it
                    // says. Other messages are keyed by their trimmed text, so "E1<br>E1<br> E1"
                    // counts "E1" three times.
                    if (token.contains("LOG_VALIDATION_ERRORS")) {
                        if (!counters.containsKey("LOG_VALIDATION_ERRORS")) {
                            counters.put("LOG_VALIDATION_ERRORS", 1l); 
                        }    
                        else {
                            long cnt = counters.get("LOG_VALIDATION_ERRORS");
                            counters.put("LOG_VALIDATION_ERRORS", ++cnt);                         
                        }
                    }
                    else if (!counters.containsKey(token.trim())) {
                        counters.put(token.trim(), 1l);                 
                    }
                    else {
                        long cnt = counters.get(token.trim());
                        counters.put(token.trim(), ++cnt);
                    }
                }
            }
            
            /* read the counters and build the status */
            if (counters != null && counters.size() > 0) {
                Iterator<Map.Entry<String,Long>> itr = counters.entrySet().iterator();

                while (itr.hasNext()) {
                    Map.Entry<String,Long> entry = itr.next();
                    key = entry.getKey();
                    // This lookup returns the same value as entry.getValue().
                    long count = counters.get(key);

                    
                    // The total-time message is set aside so it can be placed last, and its count
                    // is dropped. If several distinct messages contain TOTAL_TIME, only the last
                    // one iterated survives.
                    if (key.contains("TOTAL_TIME")) {
                        totalsStr = key;
                    }
                    else if (key.contains("LOG_COMMUNICATION_ERRORS")) {
                        EncodeableMessage msg = new EncodeableMessage("CMPCT_LOG_COMMUNICATION_ERRORS");
                        // The count is passed as the single message argument, so three
                        // communication errors become one localized line carrying "3".
                        msg.addArgument(""+count);
                        sb.append(LocalizedText.encodeMessage(msg) + "<br>"); 
                    }
                    else if (key.contains("LOG_TRANSLATION_ERROS")) {
                        EncodeableMessage msg = new EncodeableMessage("CMPCT_LOG_TRANSLATION_ERROS");
                        msg.addArgument(""+count);
                        sb.append(LocalizedText.encodeMessage(msg) + "<br>");
                    }
                    else if (key.contains("LOG_VALIDATION_ERRORS")) {
                        EncodeableMessage msg = new EncodeableMessage("CMPCT_LOG_VALIDATION_ERRORS");
                        msg.addArgument(""+count);
                        sb.append(LocalizedText.encodeMessage(msg) + "<br>");
                    }
                    else if (key.contains("ERR_GET_IN_DATA")) {
                        EncodeableMessage msg = new EncodeableMessage("CMPCT_ERR_GET_IN_DATA");
                        msg.addArgument(""+count);
                        sb.append(LocalizedText.encodeMessage(msg) + "<br>");
                    }
                    else if (key.length() > 0) {
                        sb.append(key + "<br>");
                    }
                }
            }
        }

        // When status is null, the result is an empty string.
        if (totalsStr != null && totalsStr.length() > 0) {
            sb.append(totalsStr);
        }
        
        retVal = sb.toString();
        return retVal;
    }
}
