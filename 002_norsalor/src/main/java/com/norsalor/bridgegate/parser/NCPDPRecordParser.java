/*
 * Splits one record string into tokens on a delimiter and hands them out one at a time, each
 * resolved to a template Field by id. Callers set the data, delimiter and parent record, call
 * parseRecord once, then loop on hasMoreElements and getNextField. getCurrentValue reports the
 * token last taken, including one that failed to resolve.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class NCPDPRecordParser {
    
    private String data;
    private String delimiter;
    /**
     * Null until parseRecord runs, and getNextField refuses to work before then.
     */
    private Queue<String> tokens = null;
    private com.norsalor.bridgegate.Record parentRecord = null;
    private String currentToken = null;
    
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    
    public void parseRecord() {
        
        if (data == null) {
            throw new IllegalStateException("No record specified to parse");
        }
        
        tokens = new LinkedList<String>();
        
        // Without a usable delimiter, or when the data contains none, the whole string becomes one
        // token.
        if (delimiter == null || delimiter.isEmpty() || data.indexOf(delimiter) == -1) {
            tokens.offer(data);
            return;
        }
            
        int begin = 0;
        // Consecutive delimiters give empty tokens, but a trailing delimiter does not: with "|",
        // the text "A||B|" gives "A", "" and "B", because the loop stops once begin reaches the
        // end.
        while (begin < data.length()) {
            int end = data.indexOf(delimiter,begin);
            if (end == -1) {
                end = data.length();
            }
            tokens.offer(data.substring(begin,end));
            begin = end + delimiter.length();
        }
    }
    
    public String getNextElement() throws NoSuchElementException {
        if (tokens != null) {
            // Queue.remove throws NoSuchElementException once the queue is empty. Before
            // parseRecord, the previous token is returned, which starts as null.
            currentToken = tokens.remove();
        }
        
        return currentToken;
    }

    public boolean hasMoreElements() {
        boolean hasMore = false;
        
        if (tokens != null) {
            hasMore = tokens.size() > 0;
        }
        
        return hasMore;
    }
    
    public void setParentRecord(com.norsalor.bridgegate.Record parentRecord) {
        this.parentRecord = parentRecord;
    }
    
    public com.norsalor.bridgegate.Record getParentRecord() {
        return this.parentRecord;
    }
    
    public Field getNextField() throws BridgeGateException, NoSuchElementException {
         
        if (parentRecord == null) {
            throw new IllegalStateException("No parent record set");
        }
        if (tokens == null) {
            throw new IllegalStateException("Record data has not yet been parsed");
        }                
                    
        Field f = null;
        String nextElement = getNextElement();
        // The token itself is used as the field id. An unknown id throws after the token has been
        // consumed, and that token stays available through getCurrentValue.
        f = parentRecord.getFieldByFieldId(nextElement);
        if (f == null) {
            throw new BridgeGateException("Unknown field mapping: " + nextElement);
        }
        
        return f;
    }
    
    public String getCurrentValue() {
        return currentToken;
    }
    
}
