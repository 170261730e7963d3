/*
 * Rebuilds an AS2ServerEvent from a JSON object by walking its fields token by token, setting only
 * type, detail, timestamp, data and dataMap. Each field is read in its own try block. A value that
 * fails to parse is logged at debug level, the event keeps its default for that field, and reading
 * goes on.
 */
package com.norsalor.bridgegate.events;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AS2ServerEventDeserializer extends StdDeserializer<AS2ServerEvent>
{
	private static final long serialVersionUID = 1L;

    public AS2ServerEventDeserializer() 
    { 
        this(null); 
    } 

    public AS2ServerEventDeserializer(Class<?> vc) { super(vc); }
 
    @Override
    public AS2ServerEvent deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException 
    {
    	AS2ServerEvent e = new AS2ServerEvent();
    	
    	// Assumes the parser starts on the object's START_OBJECT, so each nextToken here lands on
    	// a field name and the matching case then advances to its value.
    	while (jp.nextToken()!=JsonToken.END_OBJECT)
    	{
    		// Field names that are not listed here have their values skipped, including any
    		// nested objects or arrays.
    		switch (jp.getCurrentName())
    		{
    			case "type":
    				try {
        				jp.nextToken();
    					e.setType(jp.getIntValue()); 
    				} catch (Exception ex) { Log.debug(getClass(), () -> " Error deserializing type. " + e); }
    				break;
    			case "detail":
    				try {
        				jp.nextToken();
    					e.setDetail(jp.getText());
    				} catch (Exception ex) { Log.debug(getClass(), () -> " Error deserializing detail. " + e); }
    				break;
    			case "timestamp":
    				try {
        				jp.nextToken();
    					// The timestamp is read as epoch milliseconds, the form the serializer
    					// writes with getTime.
    					e.setTimestamp(new Date(jp.getLongValue()));
    				} catch (Exception ex) { Log.debug(getClass(), () -> " Error deserializing timestamp. " + e); }
    				break;
    			case "data":
    				try {
        				jp.nextToken();
    					// readValueAs consumes the whole value, whether scalar, object or array,
    					// and the result is cast to Serializable.
    					e.setData((Serializable)jp.readValueAs(Object.class));
    				} catch (Exception ex) { Log.debug(getClass(), () -> " Error deserializing data. " + e); }
    				break;
    			case "dataMap":
    				try {
        				jp.nextToken();
    					// Entries are added to the event's existing dataMap rather than replacing
    					// it, so keys already present are overwritten and the others are kept.
    					e.getDataMap().putAll((Map) jp.readValueAs(new TypeReference<HashMap<String,Object>>() {}));
    				} catch (Exception ex) { Log.debug(getClass(), () -> " Error deserializing dataMap. " + e); }
    				break;
    			default:
    				jp.nextToken();
    				jp.skipChildren();
    				break;
    	    }

    	}
    	
    	return e;
    }

}
