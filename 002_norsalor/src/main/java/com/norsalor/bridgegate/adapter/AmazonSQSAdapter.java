/*
 * Links a workflow to one Amazon SQS queue. A read receives at most one message, records
 * DATA_FOUND and DATA_SIZE, deletes the message from the queue and returns its body. A write sends
 * the whole data as one message. Both go through client, which builds one SDK client per queue URL
 * and caches it in the workflow session.
 */
package com.norsalor.bridgegate.adapter;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one message from, or sends the data as one message to, the Amazon SQS queue at URL, signed with
 * ACCESS_KEY_ID/SECRET_KEY_ID. TIMEOUT (seconds) is the long-poll wait of a read. MESSAGE_GROUP_ID and
 * MESSAGE_DEDUPLICATION_ID are set on a send when given (FIFO queues).
 */
public class AmazonSQSAdapter extends DataVarsAdapter
{private static final long serialVersionUID=1L;
 /**
  * This is the upper bound that waitSeconds puts on TIMEOUT.
  */
 static final int MAX_WAIT_SECONDS=20;

public AmazonSQSAdapter()
{}

@Override
public String getAdapterType()
{return("AmazonSQS");}

private String queueUrl() throws BridgeGateException
{String url=attr("URL");
 // An empty URL setting stops both reads and writes before any client is built.
 if(url.length()==0) throw new BridgeGateException(LocalizedText.encodeKey("ERR_PROPERTIES_NOT_SET"));
 return(url);
}

/** One client per queue URL, kept in the workflow session. */
private AmazonSQS client(String url)
{AmazonSQS sqs=wfSession.getAmazonSQS(url);
 // The cache is keyed by URL alone, so later calls for the same URL reuse the first client with
 // its credentials, whatever the keys say then.
 if(sqs==null)
 {URI uri=URI.create(url);
  // The endpoint keeps only the scheme and authority of the queue URL, dropping the path; the
  // region is taken from the host.
  sqs=AmazonSQSClientBuilder.standard()
      .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(attr("ACCESS_KEY_ID"), attr("SECRET_KEY_ID"))))
      .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(uri.getScheme()+"://"+uri.getAuthority(), regionOf(uri.getHost())))
      .build();
  wfSession.setAmazonSQS(url, sqs);
 }
 return(sqs);
}

/** The region of a "sqs.REGION.amazonaws.com" host, us-east-1 for any other host. */
static String regionOf(String host)
{String[] parts=(host==null ? new String[0] : host.split("\\."));
 // The host needs at least three dot-separated parts with sqs first. For example,
 // sqs.eu-west-1.amazonaws.com splits into four parts and gives eu-west-1; a null host gives an
 // empty array and falls back to us-east-1.
 return(parts.length>=3 && "sqs".equals(parts[0]) ? parts[1] : "us-east-1");
}

/** The long-poll wait: TIMEOUT seconds, capped at what SQS allows, 0 when unset. */
static int waitSeconds(String timeout)
{if(timeout==null || timeout.trim().length()==0) return(0);
 // The value is clamped to 0..20: 30 gives 20, -5 gives 0 and 7 gives 7. A non-numeric value makes
 // Integer.parseInt throw out of the read.
 return(Math.max(0, Math.min(MAX_WAIT_SECONDS, Integer.parseInt(timeout.trim()))));
}

@Override
public DataStream readDataFromAdapter() throws Exception
{String url=queueUrl();
 AmazonSQS sqs=client(url);
 List<Message> msgs=sqs.receiveMessage(new ReceiveMessageRequest(url).withMaxNumberOfMessages(1)
     .withWaitTimeSeconds(waitSeconds(attr("TIMEOUT")))).getMessages();
 // More data is reported while each receive yields a message; the first empty receive turns it
 // off.
 setHasMoreData(!msgs.isEmpty());
 wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", (msgs.isEmpty() ? "FALSE" : "TRUE"));
 // DATA_SIZE starts at 0 so that an empty receive still reports it. Below it is overwritten with
 // the body length in characters.
 wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
 if(msgs.isEmpty()) return(null);
 Message msg=msgs.get(0);
 // The message is deleted before its body is returned, so it leaves the queue whatever later
 // workflow steps do.
 sqs.deleteMessage(url, msg.getReceiptHandle());
 wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", ""+msg.getBody().length());
 return(new DataStream(new StringBuffer(msg.getBody())));
}

@Override
public boolean writeDataToAdapter(DataStream dataStream) throws Exception
{String url=queueUrl();
 // The body is the whole data as a string in the session's encoding.
 SendMessageRequest req=new SendMessageRequest(url, dataStream.getAsString(wfSession.getEncoding()));
 String groupId=attr("MESSAGE_GROUP_ID");
 String dedupId=attr("MESSAGE_DEDUPLICATION_ID");
 // Empty settings are left off the request.
 if(groupId.length()>0) req.setMessageGroupId(groupId);
 if(dedupId.length()>0) req.setMessageDeduplicationId(dedupId);
 String msgId=client(url).sendMessage(req).getMessageId();
 wfItem.appendStatusMessage("SQS message id: "+msgId);
 // True follows every completed send; a client failure propagates as an exception instead.
 return(true);
}

@Override
public ArrayList<String> getInboundSpecificKeys()
{ArrayList<String> retVal=new ArrayList<String>();
 retVal.add("URL");
 retVal.add("ACCESS_KEY_ID");
 retVal.add("SECRET_KEY_ID");
 retVal.add("TIMEOUT");
 return(retVal);
}

@Override
public ArrayList<String> getOutboundSpecificKeys()
{ArrayList<String> retVal=getInboundSpecificKeys();
 retVal.add("MESSAGE_GROUP_ID");
 retVal.add("MESSAGE_DEDUPLICATION_ID");
 return(retVal);
}
}
