/*
 * Moves one text message between a workflow and a JMS queue or topic, building the MQ factory and
 * destination from attributes or looking them up through JNDI. Reading and writing both read the
 * same attribute map and expand session variables. They then call createConnectionFactory,
 * createConnection, createSession and createDestination in that order. Each step stores its result
 * in the factory, connection or session field, which the next step reads. A read takes one message
 * and writes its text to a temporary file returned as a DataStream. A write sends the stream's
 * text, with optional header properties, and both close connection and session when done.
 */
package com.norsalor.bridgegate.adapter.mq;

import com.ibm.mq.jms.MQDestination;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

public class JNDISupport extends AdapterBase implements IAdapter
{
	private static final long serialVersionUID=1L;
	/**
	 * Created by createConnection and read by createSession. It is transient, like the other two
	 * JMS fields, so it is left out of serialization and lives only for one read or write.
	 */
	private transient Connection connection;
	/**
	 * Created by createSession, then used to build the destination, consumer or producer and, for
	 * transacted work, to commit.
	 */
	private transient Session session;
	/**
	 * Set by createConnectionFactory, either to a new MQ factory configured from attributes or to
	 * the object found by a JNDI lookup, and then passed to createConnection.
	 */
	private transient ConnectionFactory factory;


	public JNDISupport()
	{
		super( );
	}

	// TEST METHOD
	public static void main(java.lang.String[] args)
	 {

		// One attribute map serves both runs: a queue destination, no JNDI, bindings mode
		// (CLIENT_MODE off) and acknowledge mode 1, which is Session.AUTO_ACKNOWLEDGE.
		HashMap hm = new HashMap();
		hm.put( "DESTINATION_TYPE", "QUEUE" );
		hm.put( "USE_JNDI", "FALSE" );
		hm.put( "CLIENT_MODE", "FALSE" );
		hm.put( "CONNECTION_FACTORY_LOOKUP", "QM_sausage_assault" );
		hm.put( "DESTINATION_LOOKUP", "postcard" );
		hm.put( "QUEUE_OR_TOPIC_NAME", "postcard" );
		hm.put( "SESSION_ACK_TYPE", "1" );

		try
		{
			// First run: a fresh adapter with a new WFSession sends the contents of a local file
			// as one text message.
			JNDISupport adapter = new JNDISupport();
			adapter.setSession( new WFSession() );
			adapter.attributeMap = hm;
			File file = new File( "C:\\testuser\\jmsQueueData.xml" );
			DataStream ds = new DataStream( file );
			adapter.writeDataToAdapter( ds );
			System.out.println( "Sent message to queue" );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		try
		{
			// Second run: a separate adapter with the same map takes one message back from the
			// queue and prints where its temporary file was written.
			JNDISupport adapter = new JNDISupport();
			adapter.setSession( new WFSession() );
			adapter.attributeMap = hm;
			DataStream ds = adapter.readDataFromAdapter();
			System.out.println( "Read from queue, file is at: " + ds.getFile().getAbsolutePath() );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public String getAdapterType()
	{
		// Adapter type name reported to the framework.
		return "JNDISupport";
	}

	/**
	 * Receives at most one message and returns its text as a file-backed DataStream. It returns
	 * null when no message is available or when the message is not a TextMessage, because only
	 * text sets data. Any failure in setup, receive or file writing surfaces as a
	 * BridgeGateException.
	 */
	@Override
	public DataStream readDataFromAdapter() throws Exception
	{
		Destination destination = null;

        log( "MQAdapter.readDataFromAdapter() - Start" );

        try
        {
	        // The adapter ID keys every expandWithSessionVars call below.
	        String id = (String) getAdapterAttributeMap().get("ID");
        	String destinationType = (String)attributeMap.get( "DESTINATION_TYPE" );
    		String intialContextFactory = (String)attributeMap.get( "INITIAL_CONTEXT_FACTORY" );
    		String providerUrl = (String)attributeMap.get( "PROVIDER_URL" );


    		// These flags are true only for the exact upper-case string "TRUE". Any other spelling
    		// or a missing key means false.
    		boolean useJNDI = "TRUE".equals( (String) attributeMap.get( "USE_JNDI" ) );

    		boolean clientMode = "TRUE".equals( (String) attributeMap.get( "CLIENT_MODE" ) );
    		// Host, port and channel get defaults when absent: empty host, port "1414" and channel
    		// SYSTEM.DEF.SVRCONN. createConnectionFactory reads them only in client mode.
    		String hostName = attributeMap.get( "HOST_NAME" ) != null ? (String)attributeMap.get( "HOST_NAME" ) : "";
    		String port = attributeMap.get( "PORT" ) != null ? (String) attributeMap.get( "PORT" ) : "1414";
    		String channel = attributeMap.get( "CHANNEL" ) != null ? (String)attributeMap.get( "CHANNEL" ) : "SYSTEM.DEF.SVRCONN";


    		String brokerQMgrName = (String) attributeMap.get( "BROKER_QMGR_NAME" );

    		String userName = (String) attributeMap.get( "USERNAME" );
    		String password = (String) attributeMap.get( "PASSWORD" );

    		String connectionFactoryLookup = (String) attributeMap.get( "CONNECTION_FACTORY_LOOKUP" );
    		String destinationLookup = ((String) attributeMap.get( "DESTINATION_LOOKUP"));

    		String queueMgrName = (String) attributeMap.get( "QMGR_NAME" );
    		String queueOrTopicName = (String) attributeMap.get( "QUEUE_OR_TOPIC_NAME" );

    		// When non-empty, this value becomes the connection's client ID and also the durable
    		// subscription name in retrieveMessage.
    		String durableSubscriptionClientId = (String) attributeMap.get( "DURABLE_SUBSCRIPTION_CLIENT_ID" );
    		String messageSelector = (String) attributeMap.get( "MESSAGE_SELECTOR" );

    		// Defaults to "1" (auto-acknowledge). It is parsed with Integer.parseInt before
    		// createSession, so a non-numeric value fails there and is wrapped by the catch below.
    		String sessionAckType = ((String) attributeMap.get( "SESSION_ACK_TYPE" )) != null ? ((String) attributeMap.get( "SESSION_ACK_TYPE" )) : "1"; // default Auto Acknowledgement

    		String localAddress = ((String) attributeMap.get( "LOCAL_ADDRESS" ));

    		// With TRANSACTIONAL set, the receive is committed only after the file has been
    		// written.
    		boolean transacted = "TRUE".equals( (String) attributeMap.get( "TRANSACTIONAL" ) );


    		// Expand any session vars in inputs
    		intialContextFactory = expandWithSessionVars( id, intialContextFactory, "INITIAL_CONTEXT_FACTORY" );
    		// Every connection input is expanded before use. The third argument is a label passed
    		// with the value.
    		providerUrl = expandWithSessionVars( id, providerUrl, "PROVIDER_URL" );
    		hostName = expandWithSessionVars( id, hostName, "HOST_NAME" );
    		port = expandWithSessionVars( id, port, "PORT" );
    		channel = expandWithSessionVars( id, channel, "CHANNEL" );
    		brokerQMgrName = expandWithSessionVars( id, brokerQMgrName, "BROKER_QUEUE_MANAGER" );
    		userName = expandWithSessionVars( id, userName, "USERNAME" );
    		password = expandWithSessionVars( id, password, "PASSWORD" );
    		connectionFactoryLookup = expandWithSessionVars( id, connectionFactoryLookup, "CONNECTION_FACTORY_LOOKUP" );
    		destinationLookup = expandWithSessionVars( id, destinationLookup, "DESTINATION_LOOKUP" );
    		queueMgrName = expandWithSessionVars( id, queueMgrName, "QUEUE_MANAGER" );
    		queueOrTopicName = expandWithSessionVars( id, queueOrTopicName, "QUEUE_OR_TOPIC_NAME" );
    		durableSubscriptionClientId = expandWithSessionVars( id, durableSubscriptionClientId, "DURABLE_SUBSCRIPTION_CLIENT_ID" );
    		localAddress = expandWithSessionVars( id, localAddress, "LOCAL_ADDRESS" );

			// Log some status messages
			if ( clientMode )
			{
				// Status lines record which mode is used, for example "host:1414" in client mode
				// or "factory:destination" names under JNDI.
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_USING_CLIENT_MODE") + ": " + hostName + ":" + port);
			}
			
			if ( useJNDI )
			{
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_USING_JNDI") + ": " + connectionFactoryLookup + ":" + destinationLookup);
			}
			


            // The JNDI environment is built on every call but used only in the JNDI branches.
            // Nulls become empty strings because Hashtable rejects null values. REFERRAL "throw"
            // makes a directory referral raise an exception instead of being followed.
            Hashtable environment = new Hashtable();
            environment.put( Context.INITIAL_CONTEXT_FACTORY, intialContextFactory != null ? intialContextFactory : "" );
            environment.put( Context.PROVIDER_URL, providerUrl != null ? providerUrl : "" );
            environment.put( Context.SECURITY_PRINCIPAL, userName != null ? userName : "" );
            environment.put( Context.SECURITY_CREDENTIALS, password != null ? password : "" );
            environment.put( Context.REFERRAL, "throw" );


			// Order matters: each of the next calls reads the field that the previous one set
			// (factory, then connection, then session).
			createConnectionFactory( destinationType, useJNDI, environment, connectionFactoryLookup, queueMgrName, brokerQMgrName, clientMode, hostName, port, channel, localAddress  );


			// Create connection
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION"));

			// The durable client ID is passed here so that a topic connection gets its client ID
			// right after it is created and before start.
			createConnection( destinationType, useJNDI, factory, durableSubscriptionClientId, userName, password );



			// Create Session
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_SESSION"));

			// When transacted is true, JMS ignores the acknowledge mode.
			createSession( destinationType, useJNDI, connection, transacted, Integer.parseInt(sessionAckType) );



			// Create the destination
			destination = createDestination( destinationType, useJNDI, environment, destinationLookup, queueOrTopicName, session, attributeMap );



			// Retrieve message
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_RETRIEVING_MESSAGE") + "  " + (messageSelector != null ? messageSelector : ""));

			// May be null when nothing is waiting: queues use receiveNoWait and topics wait at
			// most 1 ms.
			Message message = retrieveMessage( session, destination, destinationType, messageSelector, durableSubscriptionClientId  );
			String data = null;

			// check the message type
			if ( message != null )
			{
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_RETRIEVING_MESSAGE_COMPLETE"));

				// Only a TextMessage sets data. For every other message type data stays null, so
				// the method falls through and returns null.
				if ( message instanceof javax.jms.TextMessage )
				{
					TextMessage tm = (TextMessage) message;
					data = tm.getText();
				}
				else if ( message instanceof javax.jms.BytesMessage )
				{
					BytesMessage bm = (BytesMessage) message;
					// TODO process BytesMessage
				}
				else if ( message instanceof javax.jms.MapMessage )
				{
					MapMessage mm = (MapMessage) message;
					// TODO process MapMessage
				}
				else if ( message instanceof javax.jms.ObjectMessage )
				{
					ObjectMessage om = (ObjectMessage) message;
					// TODO process ObjectMessage
				}
				else if ( message instanceof javax.jms.StreamMessage )
				{
					StreamMessage sm = (StreamMessage) message;
					// TODO process StreamMessage

				}
			}

			// A null here means no usable text, so no file is made and no item variables are set.
			if ( data != null )
			{
				// DATA_SIZE counts characters, not encoded bytes. For example, "héllo" gives 5
				// whatever the encoding. An empty text message yields DATA_FOUND FALSE but still
				// produces an empty file.
				long dataSize = data.length();
		        // Item variables are only recorded when a workflow item is attached.
		        if (wfItem != null)
		        {
		        	wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", dataSize + "" );

		        	if ( dataSize > 0 )
		        		wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE" );
		        	else
		        		wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE" );

		        }

				// The file name comes from the time of day down to the millisecond. For example,
				// 14:03:07.250 gives "JMS_140307250" under the transaction's temp folder.
				java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("HHmmssSSS");
				String dtFmt = formatter.format(new java.util.Date()).toString();
		        String localTempFile = FileUtil.getComGroupIOTemp( wfSession.getTransaction() ) + "/JMS_" + dtFmt;
		        File file = new File(localTempFile);
		        // The parent folders are created first so that createNewFile and the stream below
		        // do not fail on a missing path.
		        file.getParentFile().mkdirs();
		        file.createNewFile();

	            try(FileOutputStream fos = new FileOutputStream(file))
	            {
	        		// The text is encoded with the session's configured encoding.
	        		fos.write(data.getBytes(wfSession.getEncoding()));
	            	fos.flush();
	            }

			    // The commit comes after the file is on disk. If writing throws, the commit is
			    // skipped, and closing a transacted session in the finally block rolls back the
			    // receive.
			    if ( transacted )
			    {
			    	session.commit();
			    }

			    return new DataStream(file);
			}

        }
    	catch(Exception e)
		{
			// The original exception is logged and kept as the cause. The wrapper adds a localized
			// prefix to its message.
			Log.debug( this.getClass(), e );
			throw new BridgeGateException( LocalizedText.encodeKey("ERR_READING_FROM_MQ") + ": " + e.getMessage(), e );
		}
        finally
        {
        	// This block runs on success, on early return and on error, closing whatever part of
        	// the chain was opened.
        	if ( connection != null )
        	{
        		connection.close();
        	}

        	if ( session != null )
        	{
        		session.close();
        	}
        }

        log( "MQAdapter.readDataFromAdapter() - End" );

	 	// Reached only when no text data was received.
	 	return null;
	}

    /**
     * Sends the whole DataStream as a single text message to the configured queue or topic. It
     * returns true once the send, and any commit, has completed; every failure is thrown as a
     * BridgeGateException rather than returned as false.
     */
    @Override
    public boolean writeDataToAdapter( DataStream dc ) throws Exception
    {
        Destination destination = null;

        log( "MQAdapter.writeDataToAdapter() - Start" );

        try
        {

	        // The payload is decoded with the workflow session's encoding before anything
	        // connects, so a decoding failure happens before any JMS work.
	        String data = dc.getAsString(wfSession.getEncoding());
	        String id = (String) getAdapterAttributeMap().get("ID");

        	String destinationType = (String)attributeMap.get( "DESTINATION_TYPE" );
    		String intialContextFactory = (String)attributeMap.get( "INITIAL_CONTEXT_FACTORY" );
    		String providerUrl = (String)attributeMap.get( "PROVIDER_URL" );

    		String userName = (String)attributeMap.get( "USERNAME" );
    		String password = (String)attributeMap.get( "PASSWORD" );

    		boolean useJNDI = "TRUE".equals( (String) attributeMap.get( "USE_JNDI" ) );

    		boolean clientMode = "TRUE".equals( (String) attributeMap.get( "CLIENT_MODE" ) );
    		String hostName = attributeMap.get( "HOST_NAME" ) != null ? (String)attributeMap.get( "HOST_NAME" ) : "";
    		String port = attributeMap.get( "PORT" ) != null ? (String) attributeMap.get( "PORT" ) : "1414";
    		String channel = attributeMap.get( "CHANNEL" ) != null ? (String)attributeMap.get( "CHANNEL" ) : "SYSTEM.DEF.SVRCONN";


    		String brokerQMgrName = (String) attributeMap.get( "BROKER_QMGR_NAME" );

    		String connectionFactoryLookup = (String) attributeMap.get( "CONNECTION_FACTORY_LOOKUP" );
    		String destinationLookup = ((String) attributeMap.get( "DESTINATION_LOOKUP" ));

    		String queueMgrName = (String) attributeMap.get( "QMGR_NAME" );
    		String queueOrTopicName = (String) attributeMap.get( "QUEUE_OR_TOPIC_NAME" );

    		// An optional string of key/value pairs set as string properties on the message.
    		// getAppDefinedHeaderValues describes the format.
    		String appDefinedHeaderValues = (String) attributeMap.get( "APP_DEFINED_HEADER_FIELDS" );

    		// Parsed with Integer.parseInt before createSession. Defaults to auto-acknowledge when
    		// absent.
    		String sessionAckType = ((String) attributeMap.get( "SESSION_ACK_TYPE" )) != null ? ((String) attributeMap.get( "SESSION_ACK_TYPE" )) : "1"; // default Auto Acknowledgement

    		String localAddress = ((String) attributeMap.get( "LOCAL_ADDRESS" ));

    		boolean transacted = "TRUE".equals( (String) attributeMap.get( "TRANSACTIONAL" ) );

    		// Expand any session vars in inputs
    		intialContextFactory = expandWithSessionVars( id, intialContextFactory, "INITIAL_CONTEXT_FACTORY" );
    		providerUrl = expandWithSessionVars( id, providerUrl, "PROVIDER_URL" );
    		hostName = expandWithSessionVars( id, hostName, "HOST_NAME" );
    		port = expandWithSessionVars( id, port, "PORT" );
    		channel = expandWithSessionVars( id, channel, "CHANNEL" );
    		brokerQMgrName = expandWithSessionVars( id, brokerQMgrName, "BROKER_QUEUE_MANAGER" );
    		userName = expandWithSessionVars( id, userName, "USERNAME" );
    		password = expandWithSessionVars( id, password, "PASSWORD" );
    		connectionFactoryLookup = expandWithSessionVars( id, connectionFactoryLookup, "CONNECTION_FACTORY_LOOKUP" );
    		destinationLookup = expandWithSessionVars( id, destinationLookup, "DESTINATION_LOOKUP" );
    		queueMgrName = expandWithSessionVars( id, queueMgrName, "QUEUE_MANAGER" );
    		queueOrTopicName = expandWithSessionVars( id, queueOrTopicName, "QUEUE_OR_TOPIC_NAME" );
    		localAddress = expandWithSessionVars( id, localAddress, "LOCAL_ADDRESS" );

			// Log some status messages
			if ( clientMode )
			{
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_USING_CLIENT_MODE") + ": " + hostName + ":" + port);
			}
			
			if ( useJNDI )
			{
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_USING_JNDI") + ": " + connectionFactoryLookup + ":" + destinationLookup);
			}
			

            // The same environment rules apply as in readDataFromAdapter: nulls become empty
            // strings and referrals raise an exception.
            Hashtable environment = new Hashtable();
            environment.put( Context.INITIAL_CONTEXT_FACTORY, intialContextFactory != null ? intialContextFactory : "" );
            environment.put( Context.PROVIDER_URL, providerUrl != null ? providerUrl : "" );
            environment.put( Context.SECURITY_PRINCIPAL, userName != null ? userName : "" );
            environment.put( Context.SECURITY_CREDENTIALS, password != null ? password : "" );
            environment.put( Context.REFERRAL, "throw" );




			createConnectionFactory( destinationType, useJNDI, environment, connectionFactoryLookup, queueMgrName, brokerQMgrName, clientMode, hostName, port, channel, localAddress );


			// Create connection
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION"));

			// Client ID null: a writer never sets a connection client ID, since only durable
			// subscribers need one.
			createConnection( destinationType, useJNDI, factory, null, userName, password );



			// Create Session
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_SESSION"));

			createSession( destinationType, useJNDI, connection, transacted, Integer.parseInt(sessionAckType) );



			// Create the destination
			destination = createDestination( destinationType, useJNDI, environment, destinationLookup, queueOrTopicName, session, attributeMap );


			// Send the message
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SENDING_MESSAGE"));

			// Header values are expanded per key inside sendMessage, not here.
			sendMessage( data, session, destination, destinationType, appDefinedHeaderValues );

			// In a transacted session the message becomes visible to consumers only after this
			// commit.
			if ( transacted )
			{
				session.commit();
			}

			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SENDING_MESSAGE_COMPLETE"));

        }
    	catch(Exception e)
		{
			Log.debug( this.getClass(), e );
			throw new BridgeGateException( LocalizedText.encodeKey("ERR_WRITING_TO_MQ") + ": " + e.getMessage(), e );
		}
        finally
        {
        	// As with reading, the connection and session are closed whether the send succeeded or
        	// threw.
        	if ( connection != null )
        	{
        		connection.close();
        	}

        	if ( session != null )
        	{
        		session.close();
        	}

        }

        log( "MQAdapter.writeDataToAdapter() - End" );

        return true;
    }

    /**
     * Creates a producer for the destination type, sets the text and header properties, and sends
     * one message. A destinationType other than TOPIC or QUEUE sends nothing and returns normally.
     */
    private void sendMessage( String data, Session session, Destination destination, String destinationType, String appDefinedHeaderValues ) throws Exception
    {
        String id = (String) getAdapterAttributeMap().get("ID");

    	// Determine which adapter type to use
    	if ( "TOPIC".equals( destinationType ) )
    	{
			// The session must be a TopicSession, which createSession makes when the type is
			// TOPIC.
			TopicSession topicSession = (TopicSession) session;
			TopicPublisher topicPublisher = topicSession.createPublisher( (Topic) destination );
			TextMessage message = session.createTextMessage();
			message.setText( data );

			// Set any application defined header fields
			HashMap appValues = getAppDefinedHeaderValues( appDefinedHeaderValues );
			Iterator it = appValues.keySet().iterator();

			while( it.hasNext() )
			{
				String key = (String) it.next();
				String value = (String) appValues.get(key);
				value = expandWithSessionVars( id, value, key );

				message.setStringProperty( key, value );
			}

			topicPublisher.publish( message );
    	}
    	else if ( "QUEUE".equals( destinationType ) )
    	{
    		// The session must be a QueueSession, which createSession makes when the type is
    		// QUEUE.
    		QueueSession queueSession = (QueueSession) session;
			QueueSender queueSender = queueSession.createSender( (Queue) destination );
			// This builds the same text message as the topic branch, using the constructor form
			// that takes the text directly.
			Message message = session.createTextMessage( data );

			// Set any application defined header fields
			HashMap appValues = getAppDefinedHeaderValues( appDefinedHeaderValues );
			Iterator it = appValues.keySet().iterator();

			while( it.hasNext() )
			{
				String key = (String) it.next();
				String value = (String) appValues.get(key);
				value = expandWithSessionVars( id, value, key );

				message.setStringProperty( key, value );
			}

			queueSender.send( message );
    	}
    }

    /**
     * Opens a consumer and makes one receive, closing the consumer right after so that only a
     * single message is taken. A selector is applied only when non-empty. It returns null when
     * nothing is available or when the type is neither TOPIC nor QUEUE.
     */
    private Message retrieveMessage( Session session, Destination destination, String destinationType, String messageSelector, String durableSubscriptionClientId ) throws Exception
    {
    	if ( "TOPIC".equals( destinationType ) )
    	{
			TopicSession topicSession = (TopicSession) session;

			if ( messageSelector != null && messageSelector.length() > 0 )
			{
				TopicSubscriber topicSubscriber = null;

				// A non-empty ID makes a durable subscriber named by that ID. noLocal false means
				// messages published on this same connection are also delivered.
				if ( durableSubscriptionClientId != null && durableSubscriptionClientId.length() > 0 )
				{
					topicSubscriber = topicSession.createDurableSubscriber( (Topic) destination, durableSubscriptionClientId, messageSelector, false );
				}
				else
				{
					topicSubscriber = topicSession.createSubscriber( (Topic) destination, messageSelector, false );
				}

				// This waits at most 1 millisecond for a topic message.
				Message message = topicSubscriber.receive(1L);
				topicSubscriber.close();

				return message;
			}
			else
			{
				TopicSubscriber topicSubscriber = null;

				if ( durableSubscriptionClientId != null && durableSubscriptionClientId.length() > 0 )
				{
					// A null selector means every message on the topic matches.
					topicSubscriber = topicSession.createDurableSubscriber( (Topic) destination, durableSubscriptionClientId, null, false );
				}
				else
				{
					topicSubscriber = topicSession.createSubscriber( (Topic) destination, null, false );
				}

				Message message = topicSubscriber.receive(1L);
				topicSubscriber.close();

				return message;
			}
    	}
    	else if ( "QUEUE".equals( destinationType ) )
    	{
    		QueueSession queueSession = (QueueSession) session;

			if ( messageSelector != null && messageSelector.length() > 0 )
			{
				QueueReceiver queueReceiver = queueSession.createReceiver( (Queue) destination, messageSelector );
				// receiveNoWait returns at once with null when the queue has no matching message.
				Message message = queueReceiver.receiveNoWait();
				queueReceiver.close();

				return message;
			}
			else
			{
				QueueReceiver queueReceiver = queueSession.createReceiver( (Queue) destination );
				Message message = queueReceiver.receiveNoWait();
				queueReceiver.close();

				return message;
			}
    	}

		return null;
    }

    private String createURI( HashMap attributeMap )
    {
		String URI = "";
		String destinationType = (String)attributeMap.get( "DESTINATION_TYPE" );
		String queueMgrName = (String) attributeMap.get( "QMGR_NAME" );
		String queueName = (String) attributeMap.get( "QUEUE_OR_TOPIC_NAME" );

		String id = (String) getAdapterAttributeMap().get("ID");
		queueMgrName = expandWithSessionVars( id, queueMgrName, "QUEUE_MANAGER" );
		queueName = expandWithSessionVars( id, queueName, "QUEUE_OR_TOPIC_NAME" );
		if ( queueMgrName == null )
			queueMgrName = "";

		if ( "QUEUE".equals( destinationType ) )
		{
			URI = "queue://" + queueMgrName + "/" + queueName;
		}
		else
		{
			URI = "topic://" + queueMgrName + "/" + queueName;
		}


		// add any advanced parameters to the URI
		HashMap params = generateParamsMap( attributeMap );

		// Parameters are joined in HashMap iteration order, which is unspecified. The first one
		// follows "?" and the rest are joined with "&".
		if ( params.size() > 0 )
		{
			URI += "?";

			Iterator it = params.keySet().iterator();

			while( it.hasNext() )
			{
				String key = (String) it.next();
				String value = (String) params.get(key);

				// Pairs with an empty key or value are skipped. Values are never null here because
				// generateParamsMap stores only non-null ones.
				if ( key.length() > 0 && value.length() > 0 )
				{
					if ( URI.endsWith( "?" ) )
						URI = URI + key + "=" + value;
					else
						URI = URI + "&" + key + "=" + value;
				}
			}

			// if every property was empty, we may be left with ? at the end of the URI so clean it up
			if ( URI.endsWith("?") )
			{
				URI = URI.substring( 0, URI.length()-1 );
			}

		}

		return URI;
    }


    /**
     * Returns the destination, either made by the session from an MQ URI or found through JNDI. A
     * JNDI result is cast to the requested Topic or Queue and then given the advanced properties.
     * For other types it returns null.
     */
    private Destination createDestination( String destinationType, boolean useJNDI, Hashtable environment, String destinationLookup, String queueOrTopicName, Session session, HashMap attributeMap ) throws Exception
    {
    	if ( "TOPIC".equals( destinationType ) )
    	{
    		if ( ! useJNDI )
    		{
    			String URI = createURI( attributeMap );
    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " " + URI );

    			// In the non-JNDI path the advanced properties are carried in the URI query string
    			// instead of being set on the object.
    			return session.createTopic( URI );
    		}
    		else
    		{

				// A directory context is opened with the shared environment for this lookup.
				Context ctx = new InitialDirContext(environment);
				Topic ioTopic = null;

				try
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " " + destinationLookup);
					ioTopic = (Topic) ctx.lookup(destinationLookup);
				}
				catch ( NamingException e )
				{
					// When the plain name fails, the lookup is retried as "cn=" plus the name, for
					// directories whose entries are named by common name. A second NamingException
					// propagates.
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " cn=" + destinationLookup);
					ioTopic = (Topic) ctx.lookup("cn=" + destinationLookup);
				}

				// This requires the looked-up object to be an MQDestination;
				// appendAdvancedPropertiesToDestination casts it.
				appendAdvancedPropertiesToDestination( ioTopic, attributeMap );

				return ioTopic;
    		}
    	}
    	else if ( "QUEUE".equals( destinationType ) )
    	{
    		if ( ! useJNDI )
    		{
    			String URI = createURI( attributeMap );
    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " " + URI);

    			return session.createQueue( URI );
    		}
    		else
    		{
				Context ctx = new InitialDirContext(environment);
				Queue ioQueue = null;

				try
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " " + destinationLookup);
					ioQueue = (Queue) ctx.lookup(destinationLookup);
				}
				catch ( NamingException e )
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_DESTINATION") + " cn=" + destinationLookup);
					// This is the same "cn=" retry as for topics. The cast to Queue fails if the
					// entry is some other object.
					ioQueue = (Queue) ctx.lookup("cn=" + destinationLookup);
				}

				appendAdvancedPropertiesToDestination( ioQueue, attributeMap );

				return ioQueue;
    		}
    	}

		return null;
    }

    /**
     * Maps the advanced attributes to URI parameter names, for example MQ_ENCODING to "encoding"
     * and TARGET_CLIENT to "targetClient". Null attributes are left out, but empty strings are
     * kept here and dropped later by createURI.
     */
    private HashMap generateParamsMap( HashMap attributeMap )
    {
		String ccsid = (String) attributeMap.get( "CCSID" );
		String encoding = (String) attributeMap.get( "MQ_ENCODING" );
		String expiry = (String) attributeMap.get( "EXPIRY" );
		String persistence = (String) attributeMap.get( "PERSISTENCE" );
		String priority = (String) attributeMap.get( "PRIORITY" );
		String targetClient = (String) attributeMap.get( "TARGET_CLIENT" );

		HashMap params = new HashMap();

		if ( ccsid != null )
		{
			params.put( "CCSID", ccsid );
		}

		if ( encoding != null )
		{
			params.put( "encoding", encoding );
		}

		if ( expiry != null )
		{
			params.put( "expiry", expiry );
		}

		if ( persistence != null )
		{
			params.put( "persistence", persistence );
		}

		if ( priority != null )
		{
			params.put( "priority", priority );
		}

		if ( targetClient != null )
		{
			params.put( "targetClient", targetClient );
		}

		return params;
    }


    /**
     * Sets CCSID, encoding, expiry, persistence, priority and target client on an MQ destination
     * found through JNDI. Only non-empty attributes are applied. A non-numeric value throws a
     * BridgeGateException naming the field; for example, PRIORITY "high" gives "... [PRIORITY] -
     * high - ...". Settings applied before a failing one stay set.
     */
    private void appendAdvancedPropertiesToDestination( Destination destination, HashMap attributeMap ) throws Exception
    {
		MQDestination mqDest = (MQDestination) destination;

		String ccsid = (String) attributeMap.get( "CCSID" );
		String encoding = (String) attributeMap.get( "MQ_ENCODING" );
		String expiry = (String) attributeMap.get( "EXPIRY" );
		String persistence = (String) attributeMap.get( "PERSISTENCE" );
		String priority = (String) attributeMap.get( "PRIORITY" );
		String targetClient = (String) attributeMap.get( "TARGET_CLIENT" );

		if ( ccsid != null && ccsid.length() > 0 )
		{
			try
			{
				mqDest.setCCSID( Integer.parseInt( ccsid )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [CCSID] - " + ccsid + " - " + e.getMessage(), e );
			}
		}
		if ( encoding != null && encoding.length() > 0 )
		{
			try
			{
				mqDest.setEncoding( Integer.parseInt( encoding )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [ENCODING] - " + encoding + " - " + e.getMessage(), e );
			}
		}
		if ( expiry != null && expiry.length() > 0 )
		{
			try
			{
				// Expiry is the only one parsed as a long; the rest are ints.
				mqDest.setExpiry( Long.parseLong( expiry )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [EXPIRY] - " + expiry + " - " + e.getMessage(), e );
			}
		}
		if ( persistence != null && persistence.length() > 0 )
		{
			try
			{
				mqDest.setPersistence( Integer.parseInt( persistence )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [PERSISTENCE] - " + persistence + " - " + e.getMessage(), e );
			}
		}
		if ( priority != null && priority.length() > 0 )
		{
			try
			{
				mqDest.setPriority( Integer.parseInt( priority )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [PRIORITY] - " + priority + " - " + e.getMessage(), e );
			}
		}
		if ( targetClient != null && targetClient.length() > 0 )
		{
			try
			{
				mqDest.setTargetClient( Integer.parseInt( targetClient )  );
			}
			catch( NumberFormatException e )
			{
				throw new BridgeGateException( LocalizedText.encodeKey("ERR_NOT_A_VALID_NUMBER") + " [TARGET CLIENT] - " + targetClient + " - " + e.getMessage(), e );
			}
		}
    }



    /**
     * Replaces the session field with a new topic or queue session on the given connection. Any
     * earlier session is closed first. For an unknown type no new session is made, so the field
     * keeps its earlier value.
     */
    private void createSession( String destinationType, boolean useJNDI, Connection connection, boolean transacted, int sessionAckType ) throws Exception
    {
        if ( session != null )
        {
        	session.close();  // close any pre-opened session
        }

        // determine which type of session to make
    	if ( "TOPIC".equals( destinationType ) )
    	{
    		if ( ! useJNDI )
    		{
            	// Both branches do the same thing: the cast needs a TopicConnection, which
            	// createConnection makes for TOPIC.
            	TopicConnection narrow = (TopicConnection) connection;
        		session = narrow.createTopicSession( transacted, sessionAckType );
    		}
    		else
    		{
            	TopicConnection narrow = (TopicConnection) connection;


        		session = narrow.createTopicSession( transacted, sessionAckType );
    		}
    	}
    	else if ( "QUEUE".equals( destinationType ) )
    	{
    		if ( ! useJNDI )
    		{
            	// This cast needs a QueueConnection, which createConnection makes for QUEUE.
            	QueueConnection narrow = (QueueConnection) connection;
        		session = narrow.createQueueSession( transacted, sessionAckType );
    		}
    		else
    		{
            	QueueConnection narrow = (QueueConnection) connection;
        		session = narrow.createQueueSession( transacted, sessionAckType );
    		}
    	}
    }

   /**
    * Opens a topic or queue connection from the factory field, closing any earlier one first.
    * Credentials are passed only in JNDI mode with a non-empty user name; in bindings mode none
    * are used. Even JNDI results are cast to the MQ factory classes, so the lookup must yield MQ
    * factories.
    */
   private void createConnection( String destinationType, boolean useJNDI, ConnectionFactory factory, String durableSubscriptionClientId, String username, String password ) throws Exception
   {
	    if ( connection != null )
	    {
	    	connection.close();  // close any pre-opened connection
	    }

	    // determine which type of connection to make
		if ( "TOPIC".equals( destinationType ) )
		{
			if ( ! useJNDI )
			{
				MQTopicConnectionFactory narrow = (MQTopicConnectionFactory) factory;
				connection = narrow.createTopicConnection();

				// check for durable subscriber and client id; set it if needed
				if ( durableSubscriptionClientId != null && durableSubscriptionClientId.length() > 0 )
				{
					// The client ID is set immediately after creation and before start, as JMS
					// requires, so the durable subscriber can be named.
					TopicConnection con = (TopicConnection) connection;
					con.setClientID( durableSubscriptionClientId );
				}
			}
			else
			{
				MQTopicConnectionFactory narrow = (MQTopicConnectionFactory) factory;

				if ( username != null && username.length() > 0 )
				{
					connection = narrow.createTopicConnection( username, password );
				}
				else
				{
					connection = narrow.createTopicConnection();
				}

				// check for durable subscriber and client id; set it if needed
				if ( durableSubscriptionClientId != null && durableSubscriptionClientId.length() > 0 )
				{
					TopicConnection con = (TopicConnection) connection;
					con.setClientID( durableSubscriptionClientId );
				}
			}
		}
		else if ( "QUEUE".equals( destinationType ) )
		{
			if ( ! useJNDI )
			{
				MQQueueConnectionFactory narrow = (MQQueueConnectionFactory) factory;
				connection = narrow.createQueueConnection();
			}
			else
			{
				MQQueueConnectionFactory narrow = (MQQueueConnectionFactory) factory;

				if ( username != null && username.length() > 0 )
				{
					connection = narrow.createQueueConnection( username, password );
				}
				else
				{
					connection = narrow.createQueueConnection();
				}
			}
		}

		// start is needed for the receivers in retrieveMessage to get any message; sending does
		// not depend on it.
		connection.start();
   }

    /**
     * Sets the factory field for the destination type: either a new MQ factory configured with the
     * queue manager and, in client mode, host, port and channel, or an object found by JNDI name
     * with a "cn=" retry. Client-mode port parsing throws on a non-numeric port.
     */
    private void createConnectionFactory( String destinationType, boolean useJNDI, Hashtable environment,
    		String connectionFactoryLookup, String queueMgrName, String brokerQueueMgrName, boolean clientMode, String hostName,
    		String port, String channel, String localAddress ) throws Exception
    {
        log( "MQAdapter.createConnectionFactory() - Start" );

    	if ( "TOPIC".equals( destinationType ) )
    	{
    		log( "MQAdapter.createConnectionFactory() - Connection is for Topic" );

    		if ( ! useJNDI )
    		{
    			log( "MQAdapter.createConnectionFactory() - Connection is for Bindings Mode" );

    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION_FACTORY") + ": " + queueMgrName);
    			factory = new MQTopicConnectionFactory();
        		((MQTopicConnectionFactory) factory).setQueueManager( queueMgrName );
        		((MQTopicConnectionFactory) factory).setBrokerQueueManager( brokerQueueMgrName != null ? brokerQueueMgrName : queueMgrName );

        		if ( clientMode )
        		{
        			log( "MQAdapter.createConnectionFactory() - Connection is for Client Mode" );

        			((MQTopicConnectionFactory) factory).setTransportType(1); // client transport
        			((MQTopicConnectionFactory) factory).setHostName( hostName );
        			((MQTopicConnectionFactory) factory).setPort( Integer.parseInt(port) );
        			((MQTopicConnectionFactory) factory).setChannel( channel );
        		}
    		}
    		else
    		{
    			log( "MQAdapter.createConnectionFactory() - Connection is for JNDI Mode" );

    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION_FACTORY") + ": " + connectionFactoryLookup);
    			// The JNDI path ignores queue manager, host, port and channel; the looked-up
    			// factory must already carry them.
    			Context ctx = new InitialDirContext(environment);

    			try
    			{
    				// The cast to TopicConnectionFactory makes a wrongly typed entry fail here
    				// rather than later.
    				factory = (TopicConnectionFactory) ctx.lookup( connectionFactoryLookup );
    			}
    			catch ( NamingException e )
    			{
    				factory = (TopicConnectionFactory) ctx.lookup( "cn=" + connectionFactoryLookup );
    			}
    		}
    	}
    	else if ( "QUEUE".equals( destinationType ) )
    	{
    		log( "MQAdapter.createConnectionFactory() - Connection is for Queue" );

    		if ( ! useJNDI )
    		{
    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION_FACTORY") + ": " + queueMgrName);
    			log( "MQAdapter.createConnectionFactory() - Connection is for Bindings Mode" );

    			// Queue factories set no broker queue manager; only the topic branch uses one.
    			factory = new MQQueueConnectionFactory();
        		((MQQueueConnectionFactory) factory).setQueueManager( queueMgrName );

        		if ( clientMode )
        		{
        			log( "MQAdapter.createConnectionFactory() - Connection is for Client Mode" );

        			((MQQueueConnectionFactory) factory).setTransportType(1); // client transport
        			((MQQueueConnectionFactory) factory).setHostName( hostName );
        			((MQQueueConnectionFactory) factory).setPort( Integer.parseInt(port) );
        			((MQQueueConnectionFactory) factory).setChannel( channel );
        		}
    		}
    		else
    		{
    			log( "MQAdapter.createConnectionFactory() - Connection is for JNDI Mode" );

    			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CREATING_CONNECTION_FACTORY") + ": " + connectionFactoryLookup);
    			Context ctx = new InitialDirContext(environment);

    			try
    			{
    				// Same lookup with "cn=" fallback as for topics, cast to
    				// QueueConnectionFactory.
    				factory = (QueueConnectionFactory) ctx.lookup( connectionFactoryLookup );
    			}
    			catch ( NamingException e )
    			{
    				factory = (QueueConnectionFactory) ctx.lookup( "cn=" + connectionFactoryLookup );
    			}
    		}
    	}

        log( "MQAdapter.createConnectionFactory() - End" );
    }


	@Override
	public void closeDataCollector(boolean successful) {}

	@Override
	public ArrayList<String> getInboundSpecificKeys() {
		// The inbound and outbound lists hold the same eight keys.
		ArrayList retVal = new ArrayList();
		retVal.add("USE_JNDI");
		retVal.add("QUEUE_OR_TOPIC_NAME");
		retVal.add("CONNECTION_FACTORY_LOOKUP");
		retVal.add("CTX_FACTORY");
		retVal.add("INIT_URL");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		retVal.add("QUEUE_MANAGER");

		return retVal;
	}

	@Override
	public ArrayList<String> getOutboundSpecificKeys() {
		ArrayList retVal = new ArrayList();
		retVal.add("USE_JNDI");
		retVal.add("QUEUE_OR_TOPIC_NAME");
		retVal.add("CONNECTION_FACTORY_LOOKUP");
		retVal.add("CTX_FACTORY");
		retVal.add("INIT_URL");
		retVal.add("USERNAME");
		retVal.add("PASSWORD");
		retVal.add("QUEUE_MANAGER");

		return retVal;
	}

	@Override
	public void setAdapterAttributeMap(HashMap adapterMap) {
		// Replaces the whole attribute map that every read and write takes its settings from.
		this.attributeMap = adapterMap;

	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		// DATA_SIZE is the only session variable exposed, shown under its localized name.
		ArrayList list = new ArrayList(1);
		list.add(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("DATA_SIZE"));
		return list;
	}

	@Override
	public HashMap getDefaultSessionVarValues() {
		// DATA_SIZE starts at "0" until a read records the actual size.
		HashMap map = new HashMap();
		map.put("DATA_SIZE", "0");
		return map;
	}

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() {
		ArrayList list = new ArrayList(1);
		list.add(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("DATA_SIZE"));
		return list;
	}

	@Override
	public String getInboundCoreSessionVar(String varName) {
		// Maps the localized DATA_SIZE label back to the core name. Any other name is returned
		// unchanged.
		String coreVal = varName;
		if (varName.equals(com.norsalor.bridgegate.localization.LocalizedText
				.getLocalizedString("DATA_SIZE"))) {
			coreVal = "DATA_SIZE";
		}
		return coreVal;
	}

	@Override
	public String getOutboundCoreSessionVar(String varName) {
		String coreVal = varName;
		if (varName.equals(com.norsalor.bridgegate.localization.LocalizedText
				.getLocalizedString("DATA_SIZE"))) {
			coreVal = "DATA_SIZE";
		}
		return coreVal;
	}

	@Override
	public String getInboundLocalizedSessionVar(String varName) {
		// This is the reverse of getInboundCoreSessionVar: the core DATA_SIZE becomes its
		// localized label, and other names pass through.
		String locVal = varName;
		if (varName.equals("DATA_SIZE")) {
			locVal = com.norsalor.bridgegate.localization.LocalizedText
					.getLocalizedString("DATA_SIZE");
		}
		return locVal;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName) {
		String locVal = varName;
		if (varName.equals("DATA_SIZE")) {
			locVal = com.norsalor.bridgegate.localization.LocalizedText
					.getLocalizedString("DATA_SIZE");
		}
		return locVal;
	}


    /**
     * Debug logging tagged with this class.
     */
    private void  log(String s)
    {
        Log.debug(this.getClass(), s);
    }

    /**
     * Returns the value of the first pair whose key equals keyToFind, using the same format as
     * getAppDefinedHeaderValues. A pair with no separator gives "". It returns null when the input
     * is null or the key is absent.
     */
    private String getAppDefinedHeaderValueByName(String keyToFind, String appDefinedHeaderValueByName )
    {
        if ( appDefinedHeaderValueByName == null )
            return null;

        // Character 30 separates pairs and 31 separates a key from its value. These are the ASCII
        // record and unit separators.
        final String RS = String.valueOf( (char)30 );
        final String US = String.valueOf( (char)31 );

        String[] pairs = appDefinedHeaderValueByName.split( RS );

        if ( pairs != null )
        {
            for ( int i = 0; i < pairs.length; i++ )
            {
                String thisPair = pairs[i];
                String[] keyValue = thisPair.split( US );

                String key = "";
                if ( keyValue.length > 0 )
                {
                    key = keyValue[ 0 ];
                }

                String value = "";

                if ( keyValue.length > 1 )
                {
                    value = keyValue[ 1 ];
                }

                if ( key.equals( keyToFind ) )
                {
                    return value;
                }
            }
        }

        return null; // keyToFind was not found
    }

    /**
     * Parses the header string into a key-to-value map. For example, "A" US "1" RS "B" US "2"
     * gives {A=1, B=2}. Only the first two parts of a pair are used, so "A" US "1" US "x" gives
     * A=1. A null input yields an empty map.
     */
    private HashMap getAppDefinedHeaderValues( String appDefinedHeaderValueByName )
    {
        HashMap retVal = new HashMap();

        if ( appDefinedHeaderValueByName == null )
            return retVal;

        final String RS = String.valueOf( (char)30 );
        final String US = String.valueOf( (char)31 );

        String[] pairs = appDefinedHeaderValueByName.split( RS );

        if ( pairs != null )
        {
            for ( int i = 0; i < pairs.length; i++ )
            {
                String thisPair = pairs[i];
                String[] keyValue = thisPair.split( US );

                String key = "";
                if ( keyValue.length > 0 )
                {
                    key = keyValue[ 0 ];
                }

                String value = "";

                if ( keyValue.length > 1 )
                {
                    value = keyValue[ 1 ];
                }

                // Pairs with an empty key are dropped. A repeated key keeps its last value,
                // because put replaces the earlier entry.
                if ( key.length() > 0 )
                {
                    retVal.put( key, value );
                }
            }
        }

        return retVal;
    }

    /**
     * A transacted read or write is already committed within those methods, so this hook does no
     * work and reports false.
     */
    @Override
    public boolean commit()
    {
        // nothing to commit
        return false;
    }

    /**
     * A rollback of uncommitted transacted work happens when the session is closed inside read or
     * write, not here.
     */
    @Override
    public boolean rollback()
    {
        // nothing to rollback
        return false;
    }

    /**
     * Reports false; all connection state is closed before read or write returns.
     */
    @Override
    public boolean finalizeAction()
    {
        // nothing to finalize
        return false;
    }

}
