/*
 * Sends and receives single messages through JMS, building a fresh connection for every read or
 * write and closing it in a finally block. It builds a JNDI InitialContext from CTX_FACTORY and
 * INIT_URL, looks up the factory, and connects with USERNAME and PASSWORD or the default identity.
 * Because nothing stays open between calls, the no-op close and transaction methods inherited from
 * DataVarsAdapter fit. A read sets DATA_FOUND and DATA_SIZE. A write sends the data as a text
 * message and appends the message id to the item's status.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Reads one message from, or sends the data as one text message to, the JMS queue or topic
 * QUEUE_OR_TOPIC_NAME (DESTINATION_TYPE QUEUE or TOPIC). The connection factory is looked up by
 * CONNECTION_FACTORY_LOOKUP in the JNDI context CTX_FACTORY at INIT_URL. A topic read with
 * DURABLE_SUBSCRIPTION_CLIENT_ID set uses a durable subscription of that client id. A read waits
 * TIMEOUT seconds, or 1 second when unset.
 */
public class JMSAdapter extends DataVarsAdapter
{private static final long serialVersionUID=1L;

public JMSAdapter()
{}

@Override
public String getAdapterType()
{return("JMS");}

protected ConnectionFactory createConnectionFactory() throws Exception
{Hashtable<String, String> env=new Hashtable<String, String>();
 // Empty settings are left out, so InitialContext falls back to the defaults of its environment.
 if(attr("CTX_FACTORY").length()>0) env.put(Context.INITIAL_CONTEXT_FACTORY, attr("CTX_FACTORY"));
 if(attr("INIT_URL").length()>0) env.put(Context.PROVIDER_URL, attr("INIT_URL"));
 InitialContext ctx=new InitialContext(env);
 // Only the lookup needs the context; the returned factory is still used after the context is
 // closed.
 try
 {return((ConnectionFactory)ctx.lookup(attr("CONNECTION_FACTORY_LOOKUP")));}
 finally
 {ctx.close();}
}

protected Connection createConnection() throws Exception
{ConnectionFactory factory=createConnectionFactory();
 String user=attr("USERNAME");
 if(user.length()==0) return(factory.createConnection());
 // Without USERNAME the factory's default identity is used. The password comes from the attribute
 // map as stored, defaulting to "".
 return(factory.createConnection(user, (String)DataFormatter.nvl(attributeMap.get("PASSWORD"), "")));
}

private boolean isTopic()
{return("TOPIC".equalsIgnoreCase(attr("DESTINATION_TYPE")));}

private Destination destination(Session session) throws Exception
{String name=attr("QUEUE_OR_TOPIC_NAME");
 if(name.length()==0) throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));
 // Any DESTINATION_TYPE other than TOPIC in any case, blank included, gives a queue.
 return(isTopic() ? session.createTopic(name) : session.createQueue(name));
}

/** The read wait in milliseconds: TIMEOUT seconds, 1 second when unset. */
static long timeoutMillis(String timeout)
{if(timeout==null || timeout.trim().length()==0) return(1000);
 // Example: "5" gives 5000 ms and "-3" is clamped to 0. A result of 0 makes the read use
 // receiveNoWait, and a non-number throws NumberFormatException.
 return(Math.max(0, Long.parseLong(timeout.trim())*1000));
}

@Override
public DataStream readDataFromAdapter() throws Exception
{String clientId=attr("DURABLE_SUBSCRIPTION_CLIENT_ID");
 Connection conn=createConnection();
 try
 {boolean durable=isTopic() && clientId.length()>0;
  // JMS requires the client id to be set before the connection is otherwise used, hence before
  // createSession.
  if(durable) conn.setClientID(clientId);
  // With AUTO_ACKNOWLEDGE a message counts as consumed once receive returns it, before the
  // workflow processes it.
  Session session=conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
  Destination dest=destination(session);
  MessageConsumer consumer=(durable ? session.createDurableSubscriber((Topic)dest, clientId) : session.createConsumer(dest));
  // A connection delivers no messages until started, so receive would otherwise just wait out the
  // timeout.
  conn.start();
  long wait=timeoutMillis(attr("TIMEOUT"));
  Message msg=(wait>0 ? consumer.receive(wait) : consumer.receiveNoWait());
  String body=bodyOf(msg);
  // Any received message keeps hasMoreData true, so reading goes on until a receive times out
  // empty.
  setHasMoreData(msg!=null);
  wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (msg!=null ? "TRUE" : "FALSE"));
  wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
  if(msg==null) return(null);
  // The size is the body's character count, not its byte length.
  wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""+body.length());
  return(new DataStream(new StringBuffer(body)));
 }
 finally
 {conn.close();}
}

private String bodyOf(Message msg) throws Exception
{if(msg instanceof TextMessage) return((String)DataFormatter.nvl(((TextMessage)msg).getText(), ""));
 // Byte messages are decoded with the session encoding; any other message type falls back to its
 // string form.
 if(msg instanceof BytesMessage)
 {byte[] data=new byte[(int)((BytesMessage)msg).getBodyLength()];
  ((BytesMessage)msg).readBytes(data);
  return(new String(data, wfSession.getEncoding()));
 }
 return(msg==null ? "" : String.valueOf(msg));
}

@Override
public boolean writeDataToAdapter(DataStream dataStream) throws Exception
{Connection conn=createConnection();
 try
 {Session session=conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
  // The data is sent as text in the session encoding through a producer made for this one send.
  TextMessage msg=session.createTextMessage(dataStream.getAsString(wfSession.getEncoding()));
  session.createProducer(destination(session)).send(msg);
  wfItem.appendStatusMessage("JMS message id: "+msg.getJMSMessageID());
  return(true);
 }
 finally
 {conn.close();}
}

@Override
public ArrayList<String> getInboundSpecificKeys()
{ArrayList<String> retVal=getOutboundSpecificKeys();
 retVal.add("DURABLE_SUBSCRIPTION_CLIENT_ID");
 retVal.add("TIMEOUT");
 return(retVal);
}

@Override
public ArrayList<String> getOutboundSpecificKeys()
{ArrayList<String> retVal=new ArrayList<String>();
 retVal.add("CTX_FACTORY");
 retVal.add("INIT_URL");
 retVal.add("CONNECTION_FACTORY_LOOKUP");
 retVal.add("USERNAME");
 retVal.add("PASSWORD");
 retVal.add("QUEUE_OR_TOPIC_NAME");
 retVal.add("DESTINATION_TYPE");
 return(retVal);
}
}
