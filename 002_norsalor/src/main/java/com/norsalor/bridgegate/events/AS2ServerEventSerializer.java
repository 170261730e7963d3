/*
 * Writes an AS2ServerEvent as one JSON object holding type, detail, timestamp as epoch
 * milliseconds, data and a nested dataMap object. These are the same five fields the deserializer
 * reads back.
 */
package com.norsalor.bridgegate.events;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public class AS2ServerEventSerializer extends StdSerializer<AS2ServerEvent>
{
	private static final long serialVersionUID = 1L;

	public AS2ServerEventSerializer() 
	{ 
		this(null); 
	} 
	

	public AS2ServerEventSerializer(Class<AS2ServerEvent> t) { super(t); }

   
    @Override
    public void serialize(AS2ServerEvent value, JsonGenerator jsonGen, SerializerProvider provider) throws IOException, JsonProcessingException 
    {
    	jsonGen.writeStartObject();
    	
    	// Base event data
    	jsonGen.writeNumberField("type", value.type);
    	jsonGen.writeStringField("detail", value.detail);
    	// The timestamp must be non-null here, because getTime is called on it directly.
    	jsonGen.writeNumberField("timestamp", value.timestamp.getTime());
    	jsonGen.writeObjectField("data", value.data);
    	jsonGen.writeObjectFieldStart("dataMap");
    	// String values are written as JSON strings directly, and any other value goes through
    	// writeObjectField and the serializer for its type.
    	for (Map.Entry<String,Serializable> entry : value.dataMap.entrySet())
    	{
    		if (entry.getValue() instanceof String)
        		jsonGen.writeStringField(entry.getKey(), (String)entry.getValue());
    		else
    			jsonGen.writeObjectField(entry.getKey(), entry.getValue());
    	}

    	// The first call closes the dataMap object and the second closes the event object.
    	jsonGen.writeEndObject();
    	jsonGen.writeEndObject();
    }
}
