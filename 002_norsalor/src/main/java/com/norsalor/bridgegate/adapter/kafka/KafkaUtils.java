/*
 * Maps a short Kafka serializer or deserializer class name to the fully qualified name of the
 * matching class in org.apache.kafka.common.serialization. Keys not in the table are returned
 * unchanged, so a fully qualified or custom class name given by the caller passes straight
 * through. A null key yields an empty string.
 */
package com.norsalor.bridgegate.adapter.kafka;

import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.ByteBufferDeserializer;
import org.apache.kafka.common.serialization.ByteBufferSerializer;
import org.apache.kafka.common.serialization.BytesDeserializer;
import org.apache.kafka.common.serialization.BytesSerializer;
import org.apache.kafka.common.serialization.DoubleDeserializer;
import org.apache.kafka.common.serialization.DoubleSerializer;
import org.apache.kafka.common.serialization.FloatDeserializer;
import org.apache.kafka.common.serialization.FloatSerializer;
import org.apache.kafka.common.serialization.IntegerDeserializer;
import org.apache.kafka.common.serialization.IntegerSerializer;
import org.apache.kafka.common.serialization.LongDeserializer;
import org.apache.kafka.common.serialization.LongSerializer;
import org.apache.kafka.common.serialization.ShortDeserializer;
import org.apache.kafka.common.serialization.ShortSerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.serialization.UUIDDeserializer;
import org.apache.kafka.common.serialization.UUIDSerializer;

public class KafkaUtils {

    /**
     * Matching is exact and case-sensitive through a string switch: "StringSerializer" gives
     * org.apache.kafka.common.serialization.StringSerializer, while "stringserializer" falls to
     * the default and comes back unchanged.
     */
    public static String getCLassName(String key) {
    	String retVal = "";
    	// A null key skips the switch and yields the empty string, not null.
    	if (key != null) {
		       switch (key) {
			        // The ten deserializer keys come first; the ten serializer keys below mirror
			        // them name for name.
			        case "ByteArrayDeserializer":	
			    	    retVal = ByteArrayDeserializer.class.getName();
			            break;
			        case "ByteBufferDeserializer":	
			    	    retVal = ByteBufferDeserializer.class.getName();
			            break;
			        case "BytesDeserializer":	
			    	    retVal = BytesDeserializer.class.getName();
			            break;
			        case "DoubleDeserializer":	
			    	    retVal = DoubleDeserializer.class.getName();
			            break;
			        case "FloatDeserializer":	
			    	    retVal = FloatDeserializer.class.getName();
			            break;
			        case "IntegerDeserializer":	
			    	    retVal = IntegerDeserializer.class.getName();
			            break;
			        case "LongDeserializer":	
			    	    retVal = LongDeserializer.class.getName();
			            break;
			        case "ShortDeserializer":	
			    	    retVal = ShortDeserializer.class.getName();
			            break;
			        case "StringDeserializer":	
			    	    retVal = StringDeserializer.class.getName();
			            break;
			        case "UUIDDeserializer":	
			    	    retVal = UUIDDeserializer.class.getName();
			            break;
			        // Serializer keys follow the same pattern as the deserializer keys above.
			        case "ByteArraySerializer":	
			    	    retVal = ByteArraySerializer.class.getName();
			            break;
			        case "ByteBufferSerializer":	
			    	    retVal = ByteBufferSerializer.class.getName();
			            break;
			        case "BytesSerializer":	
			    	    retVal = BytesSerializer.class.getName();
			            break;
			        case "DoubleSerializer":	
			    	    retVal = DoubleSerializer.class.getName();
			            break;
			        case "FloatSerializer":	
			    	    retVal = FloatSerializer.class.getName();
			            break;
			        case "IntegerSerializer":	
			    	    retVal = IntegerSerializer.class.getName();
			            break;
			        case "LongSerializer":	
			    	    retVal = LongSerializer.class.getName();
			            break;
			        case "ShortSerializer":	
			    	    retVal = ShortSerializer.class.getName();
			            break;
			        case "StringSerializer":	
			    	    retVal = StringSerializer.class.getName();
			            break;
			        case "UUIDSerializer":	
			    	    retVal = UUIDSerializer.class.getName();
			            break;
			        // Any other key is returned as given, so a name already fully qualified is
			        // left untouched.
			        default:
			    	   retVal = key;
		       }    		
    	}
        return retVal;
    }

    
}
