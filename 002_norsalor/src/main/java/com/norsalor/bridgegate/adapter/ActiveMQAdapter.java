package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The JMS adapter on an ActiveMQ broker: INIT_URL is the broker URL (e.g. tcp://host:61616) and no
 * JNDI lookup is made. Reads and sends as JMSAdapter does.
 */
public class ActiveMQAdapter extends JMSAdapter
{private static final long serialVersionUID=1L;

public ActiveMQAdapter()
{}

@Override
public String getAdapterType()
{return("ActiveMQ");}

@Override
protected ConnectionFactory createConnectionFactory() throws Exception
{String url=attr("INIT_URL");
 // An empty INIT_URL is refused before any connection factory is made.
 if(url.length()==0) throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));
 return(new ActiveMQConnectionFactory(url));
}

@Override
public ArrayList<String> getOutboundSpecificKeys()
{ArrayList<String> retVal=new ArrayList<String>();
 // No JNDI keys are listed, since the broker URL is used directly.
 retVal.add("INIT_URL");
 retVal.add("QUEUE_OR_TOPIC_NAME");
 retVal.add("DESTINATION_TYPE");
 return(retVal);
}
}
