/*
 * Moves files between workflows and an AS2 server, which is either local or reached through a
 * proxy connection. For sending, writeDataToAdapter resolves the partner settings, may ask the
 * server to create a dynamic connection, and copies the file into the server outbox under a name
 * built from the transaction. It then polls AS2Connection for the sent and MDN-received states.
 * Meanwhile a SendDataEventConsumer, subscribed to SENDEVENTS_TOPIC, records each server event in
 * workflow item variables and reports failures back through eventError and eventErrorMsg. For
 * receiving, readDataFromAdapter takes a file from the inbox, fills session variables and searches
 * several event sources for the matching MDN; processEventMDNMessage is the shared step that
 * archives an MDN body and records its disposition.
 */
package com.norsalor.bridgegate.adapter;

import com.google.common.base.Joiner;
import com.norsalor.as2.GetDataEventConsumer;
import com.norsalor.as2.message.AS2Message;
import com.norsalor.as2.message.MessageMDN;
import com.norsalor.as2.util.DispositionType;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConnection;
import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.events.AS2ServerEvent;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.events.WorkflowCancelEvent;
import com.norsalor.bridgegate.events.consumer.BridgeGateRemoteEventConsumer;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.as2.AS2Manager;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.FileUtil;
import com.norsalor.util.FormatDescription;
import com.norsalor.util.FormatIdentification;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import javax.mail.internet.MimeBodyPart;

import org.apache.commons.io.IOUtils;

public class AS2Adapter extends AdapterBase implements IAdapter {

	private static final long serialVersionUID = 2L;
	
	/**
	 * Topic used both to publish the dynamic connection request and to subscribe the send-side
	 * event consumer, so server events for outbound messages arrive on the same channel the
	 * request went out on.
	 */
	public static final String SENDEVENTS_TOPIC = "topic/bridgegate/as2server/sendevents";
	public static final String MDN_IN_FILE_EXT = "MDN-IN.DAT";
	public static final String MDN_OUT_FILE_EXT = "MDN-OUT.DAT";
	
	/**
	 * Failure flag shared between the event consumer and writeDataToAdapter: the consumer sets it
	 * on failure events, the send path sets it on its own errors, and when it is true the send
	 * path rethrows and deletes the outbox copy.
	 */
	public boolean eventError = false;
	/**
	 * Text of the latest send failure reported by the consumer; writeDataToAdapter resets it to an
	 * empty string and appends it to the exceptions it throws.
	 */
	public String eventErrorMsg;
	/**
	 * Listens for AS2 server events about one outbound file and turns them into workflow status
	 * messages and item variables. It releases the two latches on success, failure or
	 * cancellation, and can also be driven directly through processEventMDNMessage when an MDN
	 * event is fetched by polling rather than published.
	 */
	private class SendDataEventConsumer implements BridgeGateRemoteEventConsumer
	{
		private final transient String myFileName;
		private CountDownLatch messageSent;
		private CountDownLatch mdnReceived;
		
		/**
		 * fileName is the outbox name built in writeDataToAdapter; events carrying another
		 * FILENAME are ignored unless they are marked as asynchronous MDNs.
		 */
		private SendDataEventConsumer(String fileName, CountDownLatch messageSent, CountDownLatch mdnReceived)
		{
			this.myFileName = fileName;
			this.messageSent = messageSent;
			this.mdnReceived = mdnReceived;
		}
		
		/**
		 * Builds the error text by joining the header and the event detail with a space, because
		 * Guava's Joiner rejects null parts, the event detail must not be null. Adds the message's
		 * Exception attribute when present, records a processing error, raises eventError and sets
		 * the given item variable to the localized FALSE, overriding the expected outcome written
		 * before sending.
		 */
		private void reportError(AS2ServerEvent event, String key, Supplier<String> header )
		{
		
			String message = Joiner.on(" ").join(header.get(), event.getDetail());
			if(event.getMessage() != null && event.getMessage().getAttributes() != null && event.getMessage().getAttributes().get("Exception") != null) {
				message += " Exception:" + event.getMessage().getAttributes().get("Exception");
			}
			Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), message);
			getStatusContainer().addProcessingError(message);
			eventError = true;
			wfSession.addWfItemVar(wfItem.getId(), key, LocalizedText.getLocalizedString("FALSE"));
		
		}
		
		/**
		 * Handles AS2ServerEvent and WorkflowCancelEvent and ignores any other event type. The
		 * event type is a bit mask, and the else-if chain below acts only on the first listed bit
		 * that is set, so an event carrying both a success and a processing bit is handled only as
		 * a success.
		 */
		@Override
		public void consumeEvent(BridgeGateEvent ev)
		{
			if(ev instanceof AS2ServerEvent)
			{
				AS2ServerEvent as2event = (AS2ServerEvent)ev;	
				Log.debug(getWfKey(), getClass(), "Event received: " + ev);				
				// An event is skipped when its FILENAME data differs from this consumer's file
				// name, unless that data is the literal "-ASYNC_MDN-". A null myFileName accepts
				// every event.
				if (myFileName != null &&  !myFileName.equals(as2event.getData("FILENAME")) 
						&& !"-ASYNC_MDN-".equals(as2event.getData("FILENAME"))) 
				{
					// Not my event
					Log.debug(getWfKey(), getClass(), "Disregarding event");
					return;
				}
				// The message ID is stored before the type dispatch, so every accepted event that
				// carries a message records it, whatever its type.
				if(as2event != null && as2event.getMessage() != null && getWorkFlowItem() != null && wfItem != null)
				{
					wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_ID", as2event.getMessage().getMessageID());		
				}
				Log.debug(getWfKey(), getClass(), "Consuming event!");		
				// Send success releases only messageSent; mdnReceived stays closed until an MDN or
				// a "no MDN requested" event arrives, and eventError is cleared so an earlier
				// transient error does not fail the send.
				if((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_SEND_SUCCESS) != 0 ) // message sent
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_SUCCESS"));
					if(as2event != null && as2event.getMessage() != null && getWorkFlowItem() != null && wfItem != null)
					{
						getWorkFlowItem().appendStatusMessage("MESSAGE_ID" + " " + as2event.getMessage().getMessageID());		
					}
					messageSent.countDown();
					eventError = false;
				}
				else if((as2event.getType() & AS2ServerEvent.AS2_MESSAGE_SEND_FAIL) != 0) // message send failed
				{
					// Send failure keeps the detail in eventErrorMsg and sets
					// ERROR_STOP_PROCESSING in the session map, which ends all three polling loops
					// in writeDataToAdapter before their attempt limits are reached.
					String errorMessage = LocalizedText.encodeKey("AS2_FAILED") + " " + as2event.getDetail();
					getWorkFlowItem().appendStatusMessage(errorMessage);
					if(as2event != null && as2event.getMessage() != null && getWorkFlowItem() != null && wfItem != null)
					{
						getWorkFlowItem().appendStatusMessage("MESSAGE_ID" + " " + as2event.getMessage().getMessageID());		
					}
					eventErrorMsg = errorMessage;
					countdown(messageSent, mdnReceived);
					eventError = true;
					wfSession.getMiscHashMap().put("ERROR_STOP_PROCESSING", "TRUE");
					messageSent.countDown();
				}
				else if((as2event.getType() & AS2ServerEvent.AS2_MDN_RECEIVED) != 0) // MDN received
				{
					// A missing message, or one whose FILENAME attribute is set and differs from
					// myFileName, is only logged here. In those cases neither mdnReceived nor
					// FOUND_MDN is set.
					if (as2event.getMessage() != null) {
						// Accepts an MDN event only when this consumer has a file name and the
						// message's FILENAME attribute is absent or equal to it.
						// processEventMDNMessage then archives the MDN, and the FOUND_MDN mark is
						// read by the two-argument processEventMDNMessage to report success to its
						// caller.
						String eventFileName = as2event.getMessage().getAttribute("FILENAME");
						if (myFileName != null && (eventFileName == null || myFileName.equals(eventFileName))) {
							if (processEventMDNMessage(as2event))
							{
								getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_MDN_RECEIVED"));
								wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_RECEIVED", LocalizedText.getLocalizedString("TRUE"));
								mdnReceived.countDown();
								as2event.setData("FOUND_MDN", true);
								Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 MDN received");
							} else {
								Log.warn(wfSession.getTransaction().getTransactionId(), this.getClass(), 
										"AS2 MDN received processEventMDNMessage() failed to find MDN");
							}
						} else {
							Log.warn(wfSession.getTransaction().getTransactionId(), this.getClass(), 
									"AS2_MDN_RECEIVED event not mine, myFileName=" + myFileName + " eventFilename=" + as2event.getMessage().getAttribute
											("FILENAME"));
						}
					} else {
						Log.warn(wfSession.getTransaction().getTransactionId(), this.getClass(), 
								"AS2_MDN_RECEIVED event not mine, myFileName=" + myFileName + " eventFilename= missing or null");
					}

				}
				else if ((as2event.getType() & AS2ServerEvent.AS2_NO_MDN_IS_REQUESTED) != 0) { // no MDN requested
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_NO_MDN_IS_REQUESTED"));
					wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_RECEIVED", LocalizedText.getLocalizedString("FALSE"));
					mdnReceived.countDown();
				}
				else if((as2event.getType() & AS2ServerEvent.COMPRESSED_DATA) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_COMPRESSED_DATA"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully compressed");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_COMPRESSED_DATA", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.DECOMPRESSED_DATA) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_DECOMPRESSED_DATA"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully decompressed");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_DECOMPRESSED_DATA", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.DECRYPTED_DATA) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_DECRYPTED_DATA"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully decrypted");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_DECRYPTED_DATA", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.ENCRYPTED_DATA) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_ENCRYPTED_DATA"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully encrypted");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_ENCRYPTED_DATA", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.SIGNED_DATA) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_SIGNED_DATA"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully signed");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_SIGNED_DATA", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.VERIFIED_SIGNATURE) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_VERIFIED_SIGNATURE"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully verified signature");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_VERIFIED_SIGNATURE", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.AS2_MDN_VERIFIED_SIGNATURE) != 0)
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_MDN_VERIFIED_SIGNATURE"));
					Log.debug(wfSession.getTransaction().getTransactionId(), this.getClass(), () -> "AS2 message successfully verified MDN signature");	
					wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_VERIFIED_SIGNATURE", LocalizedText.getLocalizedString("TRUE"));
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_COMPRESS_DATA) != 0)
				{
					// Failures to compress, encrypt or sign affect the outgoing message, so these
					// branches release both latches after reporting; the decompress, decrypt and
					// verify failures below only report.
					reportError(as2event, "AS2_COMPRESSED_DATA", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_COMPRESS_DATA") );
					countdown(messageSent, mdnReceived);
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_DECOMPRESS_DATA) != 0)
				{
					reportError(as2event, "AS2_DECOMPRESSED_DATA", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_DECOMPRESS_DATA") );
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_DECRYPT_DATA) != 0)
				{
					reportError(as2event, "AS2_DECRYPTED_DATA", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_DECRYPT_DATA") );
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_ENCRYPT_DATA) != 0)
				{
					reportError(as2event, "AS2_ENCRYPTED_DATA", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_ENCRYPT_DATA") );
					countdown(messageSent, mdnReceived);
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_SIGN_DATA) != 0)
				{
					reportError(as2event, "AS2_SIGNED_DATA", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_SIGN_DATA") );
					countdown(messageSent, mdnReceived);
				}
				else if((as2event.getType() & AS2ServerEvent.UNABLE_TO_VERIFY_SIGNATURE) != 0)
				{
					// reportError has already set AS2_VERIFIED_SIGNATURE to FALSE; the second
					// write stores the same value.
					reportError(as2event, "AS2_VERIFIED_SIGNATURE", () -> LocalizedText.encodeKey("AS2_UNABLE_TO_VERIFY_SIGNATURE") );
					wfSession.addWfItemVar(wfItem.getId(), "AS2_VERIFIED_SIGNATURE", LocalizedText.getLocalizedString("FALSE"));
				}
			
			} else if (ev instanceof WorkflowCancelEvent) {
				// Reacts only when a session, transaction and transaction ID all exist and the
				// cancel event matches that ID. It sets the kill flag that the polling loops check
				// at the start of each attempt and releases both latches.
				WorkflowCancelEvent cancelEvent = (WorkflowCancelEvent)ev;
				Optional.ofNullable(wfSession)
					.flatMap(s -> Optional.ofNullable(s.getTransaction()))
					.flatMap(xaction -> Optional.ofNullable(xaction.getTransactionId()))
					.filter(cancelEvent::isCancelled)
					.ifPresent(id -> {
						Log.debug(AS2Adapter.this.getClass(), "Workflow got cancelled, stop processing");
						wfSession.setKillWorkflowFromWorkflowEvent(true);
						messageSent.countDown();
						mdnReceived.countDown();
					});
			}
			
		}
				
		/**
		 * Counts down each given latch once; a latch already at zero stays at zero.
		 */
		private void countdown(CountDownLatch ... latches)
		{
			for(CountDownLatch latch : latches)
			{
				latch.countDown();
			}
		}
	}
	
	@Override
	public String getAdapterType()
	{
		return "AS2";
	}
	
	/**
	 * The status argument is ignored; the collector is closed whenever it exists.
	 */
	@Override
	public void closeDataCollector(
			@SuppressWarnings("unused") boolean status)
	{
		if(dataCollector != null)
		{
			dataCollector.close();
		}
	}
	
	@Override
	public boolean isServiceSupported()
	{
		return true;
	}

	/**
	 * writeDataToAdapter retrieves the settings for the adapter (a predefined
	 * connection or a dynamically created one) and hands the file to the AS2
	 * server for sending to the AS2 end point.
	 * It then waits for the configured time until the AS2 server reports the
	 * message as sent and an MDN as received, archives a received MDN and
	 * exits with success or failure based on the MDN.
	 */
	
	@Override
	public boolean writeDataToAdapter(DataStream dc) throws Exception {
		boolean retVal = false;	
		BridgeGateController bc = BridgeGateController.getInstance();
		// Runs first so that a test workflow fails before any settings are read or files are
		// moved.
		checkTestWorkflow();
		eventError = false;
		eventErrorMsg = "";
		boolean messageSentStatus = false;
		boolean mdnReceivedStatus = false;
		try{
			// The ID attribute, or else the work item ID, is the key used to expand session
			// variables in each setting below.
			String id = (String) attributeMap.get("ID");
			if (id == null) {
				id = wfItem.getId();
			}
			// Each setting comes from the adapter attribute map with session variables expanded;
			// any of them may be null when not configured.
			String SENDER_AS2_ID = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("SENDER_AS2_ID"), "SENDER_AS2_ID");
			String AS2_ID = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_ID"), "AS2_ID");
			String X509_ALIAS_SIGNING = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("X509_ALIAS_SIGNING"), "X509_ALIAS_SIGNING");
			String X509_ALIAS_ENCRYPTION = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("X509_ALIAS_ENCRYPTION"), "X509_ALIAS_ENCRYPTION");
			String X509_ALIAS_HTTPS = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("X509_ALIAS_HTTPS"), "X509_ALIAS_HTTPS");
			String EMAIL = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("EMAIL"), "EMAIL");
			String AS2_URL = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_URL"), "AS2_URL");
			String AS2_TRANSPORT = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_TRANSPORT"), "AS2_TRANSPORT");
			String AS2_SECURITY = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_SECURITY"), "AS2_SECURITY");
			String AS2_ENC_ALG = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_ENC_ALG"), "AS2_ENC_ALG");
			String AS2_SIG_ALG = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_SIG_ALG"), "AS2_SIG_ALG");
			String AS2_COMPRESSION = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_COMPRESSION"), "AS2_COMPRESSION");
			String MDN_TRANSPORT = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_MDN_TRANSPORT"), "AS2_MDN_TRANSPORT");
			String AS2_MDN_URL = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_MDN_URL"), "AS2_MDN_URL");
			String AS2_MDN_SECURITY = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_MDN_SECURITY"), "AS2_MDN_SECURITY");
			String AS2_FILE_NAME = expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AS2_FILE_NAME"), "AS2_FILE_NAME");
			// Falls back to an empty string when the session, account or account ID is missing;
			// the value is part of the outbox file name and of the connection label.
			String accountID = (getSession() != null && getSession().getAccount() != null && getSession().getAccount().getAccountId() != null) ? getSession().getAccount().getAccountId() : "";
			String predefined;
			// An empty receiver AS2 ID means a connection configured ahead of time is used by
			// name; otherwise a dynamic connection is built from the settings above.
			if (TextUtil.isNullOrEmpty(AS2_ID)) {
				// not dynamic
				predefined = (String) getAdapterAttributeMap().get("PREDEFINED"); 
			} else {
				// The name is unique per transaction and millisecond, e.g. transaction T42 at 123
				// ms gives DYNAMIC_AS2_PDC_T42_123; the same name is used as the event detail and
				// ends up in the outbox file name.
				predefined = "DYNAMIC_AS2_PDC_" + wfSession.getTransaction().getTransactionId() + "_" + System.currentTimeMillis();			
				AS2ServerEvent e = new AS2ServerEvent(AS2ServerEvent.CREATE_DYNAMIC_PDC, predefined, new Date()); // request PDC creation
				e.setData("SENDER_AS2_ID", ((SENDER_AS2_ID != null) ? SENDER_AS2_ID : ""));
				e.setData("AS2_ID", ((AS2_ID != null) ? AS2_ID : ""));
				e.setData("X509_ALIAS_SIGNING", ((X509_ALIAS_SIGNING != null) ? X509_ALIAS_SIGNING : ""));
				e.setData("X509_ALIAS_ENCRYPTION", ((X509_ALIAS_ENCRYPTION != null) ? X509_ALIAS_ENCRYPTION : ""));
				e.setData("X509_ALIAS_HTTPS", ((X509_ALIAS_HTTPS != null) ? X509_ALIAS_HTTPS : ""));
				e.setData("EMAIL", ((EMAIL != null) ? EMAIL : ""));
				e.setData("AS2_URL", ((AS2_URL != null) ? AS2_URL : ""));
				e.setData("AS2_TRANSPORT", ((AS2_TRANSPORT != null) ? AS2_TRANSPORT : ""));
				e.setData("AS2_SECURITY", ((AS2_SECURITY != null) ? AS2_SECURITY : ""));
				// The encryption algorithm defaults to 3DES and the signing algorithm to SHA1 when
				// unset or empty. The other settings become empty strings, so the event map never
				// holds null values.
				e.setData("AS2_ENC_ALG", ((AS2_ENC_ALG != null && !AS2_ENC_ALG.isEmpty()) ? AS2_ENC_ALG : "3DES"));
				e.setData("AS2_SIG_ALG", ((AS2_SIG_ALG != null && !AS2_SIG_ALG.isEmpty()) ? AS2_SIG_ALG : "SHA1"));
				e.setData("AS2_COMPRESSION", ((AS2_COMPRESSION != null) ? AS2_COMPRESSION : ""));
				e.setData("MDN_TRANSPORT", ((MDN_TRANSPORT != null) ? MDN_TRANSPORT : ""));
				e.setData("AS2_MDN_URL", ((AS2_MDN_URL != null) ? AS2_MDN_URL : ""));
				e.setData("AS2_MDN_SECURITY", ((AS2_MDN_SECURITY != null) ? AS2_MDN_SECURITY : ""));
				e.setData("AS2_FILE_NAME", ((AS2_FILE_NAME != null) ? AS2_FILE_NAME : ""));
				e.setData("DIRECTION", "OUT");
				e.setData("ACCOUNT_ID", accountID);				
				Log.debug(getWfKey(), this.getClass(), "AS2 will use current connection " + predefined + " , here is props:" +  e.getDataMap().toString());
				
				// The same values, with the same defaults, are echoed as status messages so the
				// work item history shows which settings the dynamic connection was built with.
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("SENDER_AS2_ID") + ": " + ((SENDER_AS2_ID != null) ? SENDER_AS2_ID : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("RECEIVER_AS2_ID") + ": " + ((AS2_ID != null) ? AS2_ID : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("X509_ALIAS") + " Signing: " + ((X509_ALIAS_SIGNING != null) ? X509_ALIAS_SIGNING : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("X509_ALIAS") + " Encryption: " + ((X509_ALIAS_ENCRYPTION != null) ? X509_ALIAS_ENCRYPTION : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("X509_ALIAS") + " HTTPS: " + ((X509_ALIAS_HTTPS != null) ? X509_ALIAS_HTTPS : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("EMAIL") + ": " + ((EMAIL != null) ? EMAIL : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_URL") + ": " + ((AS2_URL != null) ? AS2_URL : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_TRANSPORT") + ": " + ((AS2_TRANSPORT != null) ? AS2_TRANSPORT : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_SECURITY") + ": " + ((AS2_SECURITY != null) ? AS2_SECURITY : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_ENC_ALG") + ": " + ((AS2_ENC_ALG != null && !AS2_ENC_ALG.isEmpty()) ? AS2_ENC_ALG : "3DES"));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_SIG_ALG") + ": " + ((AS2_SIG_ALG != null && !AS2_SIG_ALG.isEmpty()) ? AS2_SIG_ALG : "SHA1"));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_COMPRESSION") + ": " + ((AS2_COMPRESSION != null) ? AS2_COMPRESSION : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MDN_TRANSPORT") + ": " + ((MDN_TRANSPORT != null) ? MDN_TRANSPORT : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MDN_URL") + ": " + ((AS2_MDN_URL != null) ? AS2_MDN_URL : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MDN_SECURITY") + ": " + ((AS2_MDN_SECURITY != null) ? AS2_MDN_SECURITY : ""));
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_FILE_NAME") + ": " + ((AS2_FILE_NAME != null) ? AS2_FILE_NAME : ""));

				wfSession.addWfItemVar(wfItem.getId(), "AS2_SENDER_ID", SENDER_AS2_ID);//SENDER ID
				wfSession.addWfItemVar(wfItem.getId(), "AS2_RECEIVER_ID", AS2_ID);//RECIEVER ID
				
				try {
					// The identifier is "receiver,sender" with an empty side for a null ID, e.g.
					// receiver R and no sender gives "R,". A failure here is only logged.
					if (wfItem != null && ((AS2_ID != null ) || (SENDER_AS2_ID != null ))) {
						wfItem.setIdentifier (((AS2_ID != null) ? AS2_ID: "") + "," + ((SENDER_AS2_ID != null) ? SENDER_AS2_ID: ""));
					}
				} catch (Exception ex) {
					Log.debug(this.getClass(),"writeDataToAdapter() calling wfItem.setIdentifier() error: ", ex);
				}
				
				// The creation request is published on the topic first, then requested directly
				// through AS2Connection; only a false result from the direct request stops the
				// send with a communication error.
				BridgeGateRemoteEventPublisher.getInstance().publishEvent(e, SENDEVENTS_TOPIC);
				if(!AS2Connection.requestPDCCreation(e)) 
				{
					BridgeGateException error =  new BridgeGateException("Could not create AS2 communication channel. Verify AS2 Server is running.");
					getStatusContainer().addCommunicationError(error);
					eventError = true;
					throw error;
				}
			}
			
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("PREDEFINED_CONNECTION") + ": " + accountID + "-" + predefined);
			// Without a connection name nothing can be sent: setHasMoreData(false) is called
			// before the exception is thrown.
			if ((predefined == null) || (predefined.length() == 0))
			{
				//no predefined is set
				setHasMoreData(false);
				throw new BridgeGateException(LocalizedText.encodeKey("ERR_UNABLE_TO_SEND_AS2_NO_PDC_FOUND"));
			}
			// Expected-outcome variables are written before sending with the configured values;
			// reportError overwrites them with FALSE if the server reports the matching failure.
			wfSession.addWfItemVar(wfItem.getId(), "AS2_COMPRESSED_DATA", AS2_COMPRESSION); // expecting positive outcome
			if (attributeMap.get("AS2_SECURITY") != null) {
				wfSession.addWfItemVar(wfItem.getId(), "AS2_ENCRYPTED_DATA", AS2_SECURITY); // expecting positive outcome
				String sec = AS2_SECURITY;
				// Security values starting with Signed mark the data as signed.
				if (sec != null && sec.startsWith("Signed")) 
				{
					wfSession.addWfItemVar(wfItem.getId(), "AS2_SIGNED_DATA", "TRUE"); // expecting positive outcome
				}
				// Only a match of Encrypted after index 1 counts, e.g. SignedEncrypted has it at
				// index 6 and sets the flag, while a value that is just Encrypted has it at index
				// 0 and does not.
				if (sec != null && sec.indexOf("Encrypted") > 1)
				{
					wfSession.addWfItemVar(wfItem.getId(), "AS2_VERIFIED_SIGNATURE", "TRUE");
				}
			}
			wfSession.addWfItemVar(wfItem.getId(), "AS2_ENC_ALG", (AS2_ENC_ALG != null && !AS2_ENC_ALG.isEmpty()) ? AS2_ENC_ALG : "3DES");
			wfSession.addWfItemVar(wfItem.getId(), "AS2_SIG_ALG", (AS2_SIG_ALG != null && !AS2_SIG_ALG.isEmpty()) ? AS2_SIG_ALG : "SHA1");
			wfSession.addWfItemVar(wfItem.getId(), "AS2_TRANSPORT", AS2_TRANSPORT);
			// The MDN security setting is stored as the expected MDN signature outcome.
			wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_VERIFIED_SIGNATURE", AS2_MDN_SECURITY);
			wfSession.addWfItemVar(wfItem.getId(), "AS2_URL", AS2_URL);
			
			// Removes receive-side variables left in this item's status container so they are not
			// shown as results of this send.
			StatusContainer sc = wfSession.getStatusContainer(wfItem.getId());
			if (sc != null) {
				sc.getWfItemVariables().remove("AS2_MDN_RECEIVED");
				sc.getWfItemVariables().remove("AS2_DECOMPRESSED_DATA");
				sc.getWfItemVariables().remove("AS2_DECRYPTED_DATA");
			}
			// The outbox name links the consumer filter, the processed-event queries and the
			// cleanup, e.g. transaction T1, account A and connection P give
			// T1.AS2_FILE_FOR_PDC.A-P.
			String myFileName = wfSession.getTransaction().getTransactionId() + ".AS2_FILE_FOR_PDC." + accountID + "-" + predefined; 
			try {
				// A failure to record the archive location is printed and ignored, and the send
				// goes on.
				wfSession.addWfItemVar(wfItem.getId(), "AS2_ARCHIVE_LOCATION", bc.AS2Root + File.separator + "archive");
			} catch ( Exception ex) {ex.printStackTrace();}
				
			try {
				// Content type detection tries FormatIdentification first and falls back to the
				// Tika-based FileUtil helper; any exception is swallowed, so a file of unknown
				// type is still sent.
				FormatDescription fd = FormatIdentification.identify(dc.getFile());
				if ( fd != null ) { 
					wfSession.addWfItemVar(wfItem.getId(), "CONTENT_TYPE", fd.getMimeType());
					wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fd.getShortName() );
				} else  {
					String fileType = "";
	
					fileType = FileUtil.getFileTypeFromTika(dc.getFile());
					if( fileType != null)
					{
						wfSession.addWfItemVar(wfItem.getId(), "CONTENT_TYPE", fileType );
						// DATA_TYPE drops a leading application/ prefix, e.g. application/xml
						// becomes xml, while CONTENT_TYPE keeps the full value.
						if (fileType.indexOf("application/") == 0) {
							fileType = fileType.substring("application/".length());
						}
	
						wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fileType );
					}
				}							
			} catch (Exception e) { 
	
			}
	
			// Each latch opens at a count of one, so the first countDown opens it and later calls
			// change nothing.
			CountDownLatch messageSent = new CountDownLatch(1);
			CountDownLatch mdnReceived = new CountDownLatch(1);
			// The consumer is subscribed before the file reaches the outbox, so server events for
			// this file can reach it. The finally block further down always unsubscribes it.
			BridgeGateRemoteEventConsumer coordinator = new SendDataEventConsumer(myFileName, messageSent, mdnReceived);
			BridgeGateRemoteEventPublisher.getInstance().addEventConsumer(coordinator, SENDEVENTS_TOPIC);
			try {
				final long dataSize = dc.getDataStreamSize();
				if (wfSession != null) {
					wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);
					if (dc.getFile() != null) {
						wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(dc.getFile().lastModified()));
					}
					wfSession.addWfItemVar(wfItem.getId(), "FILENAME", myFileName);
					wfSession.addWfItemVar(wfItem.getId(), "AS2_FILE_NAME", (AS2_FILE_NAME != null) ? AS2_FILE_NAME : "");
				}
				if(wfItem != null)
				{
					// The final file name always points into the local AS2 outbox, even when the
					// file is sent through the proxy.
					wfItem.addFinalFileName(FileUtil.makePathConsistant(bc.AS2Root + File.separator + "outbox" + File.separator + myFileName));
				}
			
				// A local server gets a copy in its outbox directory. A remote server gets the
				// file through BGProxyConnection under its bare file name, and outfile there is
				// used only in the log line.
				if(BridgeGateController.getInstance().isAS2ServerLocal()) {
					if(dataSize == 0) {
						Log.warn(getWfKey(), this.getClass(), "Moving zero-k file to " +  bc.AS2Root + File.separator + "outbox" + File.separator + myFileName);
					}
					else {
						Log.debug(getWfKey(), this.getClass(),  () -> "Moving file to " +  bc.AS2Root + File.separator + "outbox" + File.separator + myFileName);
					}
					dc.copyFile(bc.AS2Root + File.separator + "outbox" + File.separator + myFileName, false, null, true);					
				} else {
					Path p = Paths.get(myFileName);
					String outfile = BGProxyConstants.LOCAL_AS2SERVER_OUTBOX_PATH + p.getFileName().toString();
					Log.debug(getWfKey(), this.getClass(), () -> "Moving file to " + BridgeGateController.bgProxyServerURL + " " + outfile);
					BGProxyConnection.putFileRemoteOutbox(p.getFileName().toString(), dc);
				}
				// The empty-file check runs after the copy; eventError is raised first, so the
				// finally block deletes the copy again.
				if(dataSize==0)
				{
					BridgeGateException error = new BridgeGateException("Found zero-k file: " + myFileName + " , AS2Adapter terminating attempt to send the file.");
					getStatusContainer().addCommunicationError(error);
					eventError = true;
					throw error;
				}
				try {
					// First polling loop: waits for the MESSAGE_SENT state of this file name. It
					// stops early when ERROR_STOP_PROCESSING is TRUE or the workflow is killed.
					boolean continueChecking = true;
					int attempt = 0;
					// an asynchronous error stops further checking
					while (continueChecking && (!"TRUE".equalsIgnoreCase(wfSession.getMiscHashMap().get("ERROR_STOP_PROCESSING")))) {
						try {
							attempt++;
							// A kill set by a cancel event returns false at once; the finally
							// blocks below still run, including the fallback MDN search and the
							// outbox cleanup.
							if (wfSession.isKillWorkflowFromWorkflowEvent()){
								Log.debug(getWfKey(), this.getClass(), "Killing workflow");
								retVal = false;
								return retVal;
							}
							try {
								messageSentStatus = AS2Connection.checkProcessedEvents(myFileName, "MESSAGE_SENT");
							} catch (BridgeGateException be) {
								Log.debug(this.getClass(), () -> " writeDataToAdapter1 error checking for Processed Events via AS2Connection: ", be);
								messageSentStatus =false;
								// A BridgeGateException whose message is "IOException need sleep"
								// adds the configured extra wait on top of the normal sleep; any
								// other message is only appended as an error.
								if ((be != null) && ("IOException need sleep".equalsIgnoreCase(be.getMessage()))) {
									getWorkFlowItem().appendErrorMessage("AS2 Server not responding (a), attempt " + attempt + ", waiting extra " + BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait() + " milliseconds.");
									Log.debug(getWfKey(), this.getClass(), "API Timing: " + "writeDataToAdapter1 (IOException): " + "Attempt "+attempt );
									Thread.sleep(BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait());
								} else  {
									getWorkFlowItem().appendErrorMessage("AS2 Server error (a), attempt " + attempt + ", " + ((be != null && be.getMessage() != null) ? be.getMessage(): "") );
								}
							}
							// Attempts are capped by AS2SendMsgSentWait, e.g. a limit of 10 with
							// AS2SendSleep 1000 ms allows 10 checks and 9 sleeps of about 9 s,
							// plus any IOException waits.
							if (!messageSentStatus && (attempt < BridgeGateController.getInstance().AS2SendMsgSentWait)) {
								Thread.sleep(BridgeGateController.getInstance().AS2SendSleep);
							} else {
								continueChecking = false;
							}
						} catch (Exception ex) {
							Log.debug(getWfKey(), this.getClass(), () -> " while (continueChecking) error checking for messageSentStatus. ", ex);
						}
					}
					if (false == messageSentStatus) {
						eventError = true;
						throw new BridgeGateException("Error sending AS2 file. " + eventErrorMsg);
					}
				} catch (Exception ex) {Log.debug(getWfKey(), this.getClass(), () -> " error checking for messageSentStatus. ", ex);}
							
				try {
					// The archive file name is recorded even if the sent state was never
					// confirmed.
					wfSession.addWfItemVar(wfItem.getId(), "AS2_ARCHIVE_FILENAME", myFileName);
				} catch ( Exception ex) {ex.printStackTrace();}
					
				Log.debug(getWfKey(), this.getClass(), () -> "--! as2 server sent notification complete, waiting for MDN receipt...");
						
				// Second polling loop: waits for the MDN_RCVD state, using the same stop rules as
				// the first loop and the limit AS2SendMDNRcvWait.
				boolean continueChecking = true;
				int attempt = 0;
				try {
					// an asynchronous error stops further checking
					while (continueChecking && (!"TRUE".equalsIgnoreCase(wfSession.getMiscHashMap().get("ERROR_STOP_PROCESSING")))) {
						attempt++;
						try {
							if (wfSession.isKillWorkflowFromWorkflowEvent()){
								Log.debug(getWfKey(), this.getClass(), "Killing workflow");
								retVal = false;
								return retVal;
							}
							try {
								mdnReceivedStatus = AS2Connection.checkProcessedEvents(myFileName, "MDN_RCVD");
								getWorkFlowItem().appendStatusMessage("Checking for MDN Receive. Status: " + mdnReceivedStatus);
							} catch (BridgeGateException be) {
								Log.debug(this.getClass(), () -> " writeDataToAdapter2 error checking for Processed Events via AS2Connection: ", be);
								mdnReceivedStatus =false;
								if ((be != null) && ("IOException need sleep".equalsIgnoreCase(be.getMessage()))) {
									getWorkFlowItem().appendErrorMessage("AS2 Server not responding (b), attempt " + attempt +", " + " waiting extra " + BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait() + " milliseconds.");
									Log.debug(getWfKey(), this.getClass(), "API Timing: " + "writeDataToAdapter2 (IOException): " + "Attempt "+attempt );
									Thread.sleep(BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait());
								} else  {
									getWorkFlowItem().appendErrorMessage("AS2 Server error (b), attempt " + attempt + ", " + ((be != null && be.getMessage() != null) ? be.getMessage(): "") );
								}
							}
						} catch (Exception ex) {
							Log.debug(getWfKey(), this.getClass(), () -> " while (continueChecking) error checking for messageSentStatus. ", ex);
						}
						// The sleep here lies outside the inner try, so an interrupt during it
						// reaches the outer catch and ends the loop; the finally block still runs.
						if (!mdnReceivedStatus && (attempt < BridgeGateController.getInstance().AS2SendMDNRcvWait)) {
							Thread.sleep(BridgeGateController.getInstance().AS2SendSleep);
						} else {
							continueChecking = false;
						}
					}
				} catch (Exception ex) {
					Log.debug(getWfKey(), this.getClass(), () -> " error checking for messageSentStatus. ", ex);
				} finally {
					// This block runs on every exit from the try above. If polling saw no MDN, a
					// third loop asks AS2Connection for the MDN event directly and feeds it
					// through the consumer.
					if (false == mdnReceivedStatus) {
						try {
							boolean continueChecking1 = true;
							int attempt1 = 0;
							while (continueChecking1 && (!"TRUE".equalsIgnoreCase(wfSession.getMiscHashMap().get("ERROR_STOP_PROCESSING")))) {
								attempt1++;
								try {
									// Stops as soon as an archived MDN file name is present, or
									// AS2_MDN_RECEIVED holds a value equal to FALSE ignoring case,
									// as set when no MDN was requested.
									if ((wfSession.getWfItemVar(wfItem.getId(), "MDN_FILENAME") != null && !((String) wfSession.getWfItemVar(wfItem.getId(), "MDN_FILENAME")).isEmpty())
											|| "FALSE".equalsIgnoreCase((String) wfSession.getWfItemVar(wfItem.getId(), "AS2_MDN_RECEIVED"))) {
										continueChecking1 = false;
									} else {
										try {
											// With the coordinator passed in, the event runs
											// through consumeEvent. Its MDN branch archives the
											// MDN and sets AS2_MDN_FILENAME, which the override
											// check after this loop reads.
											AS2ServerEvent as2event = AS2Connection.getMDNReceivedEvent(myFileName);
											if (as2event != null && processEventMDNMessage(as2event, coordinator))
											{
												getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_MDN_RECEIVED"));
												wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_RECEIVED", LocalizedText.getLocalizedString("TRUE"));
												continueChecking1 = false;
											}
										} catch (Exception ex) {
											Log.error(this.getClass(), " checking for MDN Received Event via AS2Connection  error: ", ex);
										}
									}
								} catch (Exception ex) {
									Log.error(getWfKey(), this.getClass(), " while (continueChecking) error checking for mdn received. ", ex);
								}
								// The fallback allows AS2SendMDNRcvWait times AS2SendMDNRcvRetry
								// attempts, e.g. 10 and 3 give up to 30 checks spaced by
								// AS2SendMDNRcvSleep.
								if (continueChecking1 && (attempt1 < BridgeGateController.getInstance().AS2SendMDNRcvWait * BridgeGateController.getInstance().AS2SendMDNRcvRetry)) {
									Thread.sleep(BridgeGateController.getInstance().AS2SendMDNRcvSleep);
								} else {
									continueChecking1 = false;
								}
							}
						} catch (Exception ex) {
							Log.error(getWfKey(), this.getClass(), " error checking for mdn received ", ex);
						}
					} else {
						try {
							// Polling reported the MDN but no consumer has recorded
							// AS2_MDN_RECEIVED yet, so the event is fetched once to archive the
							// MDN and fill the MDN variables.
							if (sc != null && sc.getWfItemVariables().get("AS2_MDN_RECEIVED") == null) {
								AS2ServerEvent as2event = AS2Connection.getMDNReceivedEvent(myFileName);
								if (as2event != null && processEventMDNMessage(as2event, coordinator))
								{
									getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("AS2_MDN_RECEIVED"));
									wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_RECEIVED", LocalizedText.getLocalizedString("TRUE"));
								}
							}
						} catch (Exception ex) {
							Log.error(getWfKey(), this.getClass(), " Exception checking for mdn received ", ex);
						}
					}
					try {
						// A recorded AS2_MDN_FILENAME other than empty or the text null counts as
						// proof of delivery and sets both the sent and received states to true.
						if (wfSession.getWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME") != null) {
							String mdnFilename = String.valueOf(wfSession.getWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME"));
							if (mdnFilename != null && !mdnFilename.isEmpty() && !"null".equalsIgnoreCase(mdnFilename)) {
								if (false == messageSentStatus) {
									messageSentStatus = true;
									Log.debug(this.getClass(),  () -> "Overrode messageSentStatus - set to true based on mdn filename exists.");
								}
								if (false == mdnReceivedStatus) {
									mdnReceivedStatus = true;
									Log.debug(this.getClass(),  () -> "Overrode mdnReceivedStatus - set to true based on mdn filename exists.");
								}
							}
						}
					} catch ( Exception ex) {ex.printStackTrace();}
				}
				// With no MDN, the error text depends on whether an asynchronous failure stopped
				// the loops or the wait simply ran out.
				if (false == mdnReceivedStatus) {
					eventError = true;
					if ("TRUE".equalsIgnoreCase(wfSession.getMiscHashMap().get("ERROR_STOP_PROCESSING")))
					{
						throw new BridgeGateException(eventErrorMsg);
					}  else {
						throw new BridgeGateException("Timeout waiting to receive AS2 MDN. " + eventErrorMsg);
					}
				}
				Log.debug(getWfKey(), this.getClass(), () -> "!-- as2 server MDN notification complete!");
				
			} catch (Exception e) {
				// Every failure is appended to the work item errors. Only failures marked by
				// eventError propagate to the caller; the rest return false.
				getWorkFlowItem().appendErrorMessage(LocalizedText.encodeKey("ERR_BG_AS2_FILE") + " " + ((AS2_URL != null) ? AS2_URL : "") + " " + e.getMessage());
				if (eventError) {
					throw e;
				}
				retVal = false;
				return retVal;
			} finally {
				// On error the copy placed in the outbox is removed, from the local directory or
				// through the proxy.
				if(eventError) {
					String outfile = bc.AS2Root + File.separator + "outbox" + File.separator + myFileName; 
					if(BridgeGateController.getInstance().isAS2ServerLocal()) {
						File f = new File(outfile);
						if(f.exists()) {
							f.delete();
						}
					} else {
						BGProxyConnection.deleteFileRemoteOutbox(outfile);
					}
				}
				// Unsubscribing here runs on every path, so the consumer does not keep updating
				// this session after the send ends.
				BridgeGateRemoteEventPublisher.getInstance().removeEventConsumer(coordinator, SENDEVENTS_TOPIC);
				try {
					// The REMOVE action for this file name is started asynchronously; the send
					// does not wait for it, and errors are ignored.
					ConcurrentUtil.async(() -> AS2Connection.checkProcessedEvents(myFileName, "REMOVE"));
				} catch (Exception e) {}
			}
			// An error seen only after the inner try, for example one set by a late consumer
			// event, is still turned into an exception here.
			if (eventError) {
				if (eventErrorMsg != null) {
					throw new BridgeGateException(eventErrorMsg);
				}
				retVal = false;
				return retVal;
			}
			retVal = true;
			return retVal;
		}
		finally {
			// In Java, changes made in this finally block do not alter a value already returned or
			// an exception already in flight. They only adjust the work item's error messages and
			// status, clearing the error messages and the processing failure when an archived MDN
			// proves delivery.
			try {
				if (wfSession.getWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME") != null) {
					try {
						String mdnFilename = String.valueOf(wfSession.getWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME"));
						if (mdnFilename != null && !mdnFilename.isEmpty() && !"null".equalsIgnoreCase(mdnFilename)) {
							if (false == messageSentStatus) {
								messageSentStatus = true;
								Log.debug(this.getClass(),  () -> "2 Overrode messageSentStatus - set to true based on mdn filename exists.");
							}
							if (false == mdnReceivedStatus) {
								mdnReceivedStatus = true;
								Log.debug(this.getClass(),  () -> "2 Overrode mdnReceivedStatus - set to true based on mdn filename exists.");
							}
						}
					} finally {
						if (mdnReceivedStatus) {
							getWorkFlowItem().getStatusContainer().removeErrorMsg(LocalizedText.encodeKey("ERR_BG_AS2_FILE"));
							getWorkFlowItem().getStatusContainer().removeErrorMsg("Timeout waiting to receive AS2 MDN");
							if (wfSession != null) {
								wfSession.setProcessingFailure(false);
							}
						}
					}
				}
				
			} catch ( Exception ex) {ex.printStackTrace();}
			// The sent state is checked first: an unsent message reports only "not sent", and the
			// MDN message is added only when the message was sent.
			if (false == messageSentStatus) {
				getWorkFlowItem().appendErrorMessage("AS2 Message not sent.");
				getWorkFlowItem().setStatus(IWorkflowStatus.STATUS_ERROR);
			} else if (false == mdnReceivedStatus) {
				getWorkFlowItem().appendErrorMessage("AS2 MDN not received or wait time exceeded.");
				getWorkFlowItem().setStatus(IWorkflowStatus.STATUS_ERROR);
			}
		}
	}
	
	/**
	 * Test workflows cannot use this adapter: the method writes a status message, then throws
	 * IllegalStateException.
	 */
	private void checkTestWorkflow() {
		if(this.wfSession.isTestWorkflow())
		{
			Log.info(this.getClass(), "AS2 Adapter is not supported in test workflow");
			this.wfSession.appendStatusMessage("Use of the AS2 Adapter is not supported in Test Workflow", wfItemId);
			throw new IllegalStateException("Use of the AS2 Adapter is not supported in Test Workflow");
		}
		
	}


	/**
	 * readDataFromAdapter logic shall be:
	 * - take the file name override of the session, or the oldest file in the AS2 inbox
	 *   (with a remote AS2 server, the overridden file is fetched from its inbox)
	 * - if none, return null to terminate
	 * - if data is found populate session variables and return for next adapter
	 * 
	 */
	
	@Override
	public DataStream readDataFromAdapter() throws Exception {
		BridgeGateController bc = BridgeGateController.getInstance();
		checkTestWorkflow();
		// The startup check of AS2Manager also takes the local-directory path, even when the
		// server is configured as remote.
		if(BridgeGateController.getInstance().isAS2ServerLocal() || AS2Manager.performingStartupCheck) {
			
			// A file name override on the session takes priority; otherwise the oldest regular
			// file in the inbox is chosen, because the list is sorted by modification time, oldest
			// first.
			File file = (wfSession.getFileNameOverride() != null) ? new File(wfSession.getFileNameOverride().toString()) : null;
	
			if (file == null) {
				Log.debug(getWfKey(), this.getClass(), "Checking " + bc.AS2Root + File.separator + "inbox");
				File[] files = getAs2InboxFileList();
				if(files != null)
				{
					for(File aFile : files) {
						if(aFile.exists() && aFile.isFile())
						{
							file = aFile;
							break;
						}
					}
				}
			}
			// processAS2FileReadFromAdapter fills the session variables and searches for the MDN
			// before the stream is handed to the next adapter.
			if (file != null &&  file.exists() && file.isFile()) {
				processAS2FileReadFromAdapter(wfSession, file);
				FileUtil.waitForFileToFinishWriting(file);
				return new DataStream(file);
			}
		}
		else {
			// With a remote server only an override can be read: the named file is fetched through
			// the proxy into the local AS2 inbox path and read from there.
			File file = null;
			if(wfSession.getFileNameOverride() != null) {
				FileProperties fp = wfSession.getFileNameOverride();
				Path p = Paths.get(fp.getFileName());
				String infile = BGProxyConstants.LOCAL_AS2SERVER_INBOX_PATH + p.getFileName().toString();
				if(BGProxyConnection.getFileRemoteInbox(p.getFileName().toString())) {
					Path path = Paths.get(infile);
					file = path.toFile();
					if(file.exists() && file.isFile()) {
						processAS2FileReadFromAdapter(wfSession, file);
						FileUtil.waitForFileToFinishWriting(file);
						return new DataStream(file);
					}
					else {
						Log.debug(getWfKey(), this.getClass(), "Remote file was successfully copied to local inbox, but could not be found, locally. file=" 
								+ (file != null ? file.getName() : "null"));
					}
						
				}
				else {
					// When the remote fetch fails, a File of the bare name is kept only so that
					// FILENAME and the final file name can be recorded below.
					file = new File(p.getFileName().toString());
					Log.debug(getWfKey(), this.getClass(), "File not found on remote AS2 server. FileName=" + (file != null ? file.getName() : "null"));
				}
			
			} else {
				Log.debug(getWfKey(), this.getClass(), "File name override not found on session. TransactionId=" 
						+ (wfSession != null && wfSession.getTransaction() != null ?wfSession.getTransaction().getTransactionId() : "null"));
			}
			// On the remote path these are recorded even when no data is returned; both branches
			// then fall through to the log line and return null.
			wfSession.addWfItemVar(wfItem.getId(), "FILENAME", file != null ? file.getName(): "");
			if(wfItem != null && file != null)
			{
				wfItem.addFinalFileName(FileUtil.makePathConsistant(file.getAbsolutePath()));
			}

		}
		Log.debug(getWfKey(), this.getClass(), "No files found in "
		+ bc.AS2Root + File.separator + "inbox, returning null for TransactionId=" 
		+ (wfSession != null && wfSession.getTransaction() != null ?wfSession.getTransaction().getTransactionId() : "null"));
		return null;
	}
	
	/**
	 * Fills the receive-side session variables for a picked inbox file, derives sender and
	 * receiver IDs from its name and searches for the MDN tied to it. Nothing happens if the file
	 * is missing or not a regular file.
	 */
	private void processAS2FileReadFromAdapter(WFSession wfSession, File file) 
	{
		long tm = System.currentTimeMillis();
		if (file.exists() && file.isFile()) {
			Log.debug(getWfKey(), this.getClass(), "Found file: " + file.getAbsolutePath() + ", will execute workflow using it.");
			wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + file.length());
			wfSession.addWfItemVar(wfItem.getId(), "FILE_DATE", new Date(file.lastModified()));
			wfSession.addWfItemVar(wfItem.getId(), "FILENAME", file.getName());
			
			if(wfItem != null && file != null)
			{
				wfItem.addFinalFileName(FileUtil.makePathConsistant(file.getAbsolutePath()));
			}

			// Writes the connection name into the inherited predefined field; a non-empty name is
			// passed to initPredefinedSettings with direction IN before the attribute map is read
			// below.
			predefined = (String) getAdapterAttributeMap().get("PREDEFINED");

			if ((predefined != null)  && (predefined.length() > 0)) {
				initPredefinedSettings(predefined, "IN");
			}
			// As on the send side, the configured values are stored as the expected decompression
			// and decryption outcomes. The signed and verified flags follow the same Signed prefix
			// rule and the Encrypted-after-index-1 rule.
			if (attributeMap.get("AS2_COMPRESSION") != null) wfSession.addWfItemVar(wfItem.getId(), "AS2_DECOMPRESSED_DATA", attributeMap.get("AS2_COMPRESSION")); // expecting positive outcome
			if (attributeMap.get("AS2_SECURITY") != null) {
				wfSession.addWfItemVar(wfItem.getId(), "AS2_DECRYPTED_DATA", attributeMap.get("AS2_SECURITY")); // expecting positive outcome
				String sec = (String)attributeMap.get("AS2_SECURITY");
				if (sec != null && sec.startsWith("Signed")) 
				{
					wfSession.addWfItemVar(wfItem.getId(), "AS2_SIGNED_DATA", "TRUE"); // expecting positive outcome
				}
				if (sec != null && sec.indexOf("Encrypted") > 1)
				{
					wfSession.addWfItemVar(wfItem.getId(), "AS2_VERIFIED_SIGNATURE", "TRUE");
				}
			}
			// The encryption and signing algorithms default to 3DES and SHA1 when unset or empty;
			// the transport, MDN and URL variables are written only when configured.
			wfSession.addWfItemVar(wfItem.getId(), "AS2_ENC_ALG", (attributeMap.get("AS2_ENC_ALG")!= null) && !((String)attributeMap.get("AS2_ENC_ALG")).isEmpty() ? attributeMap.get("AS2_ENC_ALG") : "3DES");
			wfSession.addWfItemVar(wfItem.getId(), "AS2_SIG_ALG", (attributeMap.get("AS2_SIG_ALG")!= null) && !((String)attributeMap.get("AS2_SIG_ALG")).isEmpty() ? attributeMap.get("AS2_SIG_ALG") : "SHA1");
			if (attributeMap.get("AS2_TRANSPORT") != null) 
				wfSession.addWfItemVar(wfItem.getId(), "AS2_TRANSPORT", attributeMap.get("AS2_TRANSPORT"));
			if (attributeMap.get("AS2_MDN_SECURITY") != null) 
				wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_VERIFIED_SIGNATURE", attributeMap.get("AS2_MDN_SECURITY")); // if requested
			if (attributeMap.get("AS2_MDN_TRANSPORT") != null) 
				wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_TRANSPORT", attributeMap.get("AS2_MDN_TRANSPORT")); // if requested
			if (attributeMap.get("AS2_URL") != null) 
				wfSession.addWfItemVar(wfItem.getId(), "AS2_URL", attributeMap.get("AS2_URL"));
			
			try {
				FormatDescription fd = FormatIdentification.identify(file);
				if ( fd != null ) { 
					wfSession.addWfItemVar(wfItem.getId(), "CONTENT_TYPE", fd.getMimeType());
					wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fd.getShortName() );
				} else {
					String fileType = "";
	
					fileType = FileUtil.getFileTypeFromTika(file);
					if(fileType!= null )
					{
						wfSession.addWfItemVar(wfItem.getId(), "CONTENT_TYPE", fileType);
						if (fileType.indexOf("application/") == 0) {
							fileType = fileType.substring("application/".length());
						}
	
						wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fileType);
					}
				}
					
			} catch (Exception e) { } // do nothing
			
			// The ID attribute, or else the work item ID, selects the status container whose
			// send-side variables are cleared.
			String id = (String) attributeMap.get("ID");
			if (id == null) {
				id = wfItem.getId();
			}
			StatusContainer sc = wfSession.getStatusContainer(id);
			if (sc != null) {
				sc.getWfItemVariables().remove("AS2_MDN_RECEIVED");
				sc.getWfItemVariables().remove("AS2_COMPRESSED_DATA");
				sc.getWfItemVariables().remove("AS2_ENCRYPTED_DATA");
				sc.getWfItemVariables().remove("AS2_FILE_NAME");
			}
			
			expandWithSessionVars(id, (String) getAdapterAttributeMap().get("SENDER_AS2_ID"), "SENDER_AS2_ID");
			
			// The configured delimiter is used when the name contains it, otherwise a dash. The
			// leading token is dropped when the delimiter is not at index 0, e.g.
			// ACC-SND-RCV-data.edi becomes SND-RCV-data.edi, which yields sender SND and receiver
			// RCV.
			String filenameNoAcc = file.getName();
			String delim = "-";
			if(filenameNoAcc.contains(BridgeGateController.getInstance().as2FilenameDelim)) {
				delim = BridgeGateController.getInstance().as2FilenameDelim;
			}
			
			int i = filenameNoAcc.indexOf(delim);
			if (i > 0) {
				filenameNoAcc = filenameNoAcc.substring(i+1);
			}
			Tuple2<String, String> ids = getSenderReceiverIds(filenameNoAcc, delim);
			wfSession.addWfItemVar(wfItem.getId(), "AS2_SENDER_ID", ids.getFirst()); 
			wfSession.addWfItemVar(wfItem.getId(), "AS2_RECEIVER_ID", ids.getSecond()); 
			try {
				// The identifier is "receiver,sender"; a name without a delimiter gives ","
				// because both IDs are empty strings.
				if (wfItem != null && ids != null && ((ids.getSecond() != null ) || (ids.getFirst() != null ))) 
					wfItem.setIdentifier (ids.getSecond() + "," + ids.getFirst());
			}
			catch (Exception ex) {
				Log.debug(this.getClass(),"processAS2FileReadFromAdapter() calling wfItem.setIdentifier() error: ", ex);
			}
				
			try {
				// The MDN search is skipped only when RVCSYNCRESP reads true ignoring case, as
				// parsed by Boolean.valueOf. Otherwise the saved-event search runs first, and the
				// MDN-event search runs only if it found nothing.
				if (!Boolean.valueOf(getSession().getMiscHashMap().getOrDefault("RVCSYNCRESP", "FALSE") )) {
					boolean foundMdn = checkGetDataEvents(file);
					
					// fall back to checking the MDN events
					if (!foundMdn) {
						foundMdn = checkMDNEvent(file);
					}
				
				}
			} catch (Exception ex) { 
				Log.debug(this.getClass(), () ->"readDataFromAdapter() error getting AS2_CONTENT_DISPOSITION: ", ex);
			} finally {
				try {
					// The REMOVE action for the inbox file name starts asynchronously, whether or
					// not the MDN search succeeded.
					ConcurrentUtil.async(() -> AS2Connection.checkProcessedEvents(file.getName(), "REMOVE"));
				} catch (Exception e) {}
				Log.debug(getWfKey(), this.getClass(), "API Timing: processAS2FileReadFromAdapter: " + (System.currentTimeMillis() - tm));
			}
		}
	
	}
	
	/**
	 * Retries up to AS2GetDataEventChkRetry times, sleeping AS2GetDataEventChkSleep between
	 * attempts, to obtain the received-message event for the file and the MDN tied to it. Returns
	 * whether an MDN was found.
	 */
	private boolean checkGetDataEvents(File file) {
		
		boolean foundMdn = false;
		int attempt = 0;

		try {
			boolean continueChecking = true;
			AS2ServerEvent as2event = null;
			while (continueChecking ) {
				long tm = System.currentTimeMillis();
				attempt++;
				try {
					// The event cached by GetDataEventConsumer under the file name is used only
					// when savedEventHasData shows that its MDN outcome is already cached;
					// otherwise the server is asked through AS2Connection.
					as2event = GetDataEventConsumer.getInstance().getEvent(file.getName());
					if (!savedEventHasData(as2event)) {
							try {
								as2event = AS2Connection.getMessageReceivedEvent(file.getName());
								if (as2event != null) {
									wfSession.addWfItemVar(wfItem.getId(), "AS2_CONTENT_DISPOSITION", as2event.getData("AS2_CONTENT_DISPOSITION")); 
									wfSession.addWfItemVar(wfItem.getId(), "AS2_URL", as2event.getData("AS2_URL")); 
									wfSession.appendStatusMessage("Using encryption alias " + as2event.getData("x509_alias_https"), wfItem.getId());
									wfSession.appendStatusMessage("Checking for MDN on AS2 Sending IP " + as2event.getData("source_ip"), wfItem.getId());
									if(as2event != null && as2event.getMessage() != null && getWorkFlowItem() != null && wfItem != null)
									{
										wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_ID", as2event.getMessage().getMessageID());		
										getWorkFlowItem().appendStatusMessage("MESSAGE_ID" + " " + as2event.getMessage().getMessageID());
									}
									// The MDN is looked for in the received-message event itself
									// first, then through checkRemoteMDNEvent.
									foundMdn = processEventMDNMessage(as2event);
									if (!foundMdn) {
										foundMdn = checkRemoteMDNEvent(file, as2event, attempt);		
									}	
								}
							} catch (BridgeGateException be) {
								Log.debug(this.getClass(), () -> " checkGetDataEvents error checking for Events via AS2Connection: ", be);
								foundMdn =false;
								// The event is cleared on a server error so that this attempt
								// cannot meet the stop condition.
								as2event = null;
								if ((be != null) && ("IOException need sleep".equalsIgnoreCase(be.getMessage()))) {
									getWorkFlowItem().appendErrorMessage("AS2 Server not responding (c)," + "attempt " + attempt + ", waiting extra " + BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait() + " milliseconds.");
									Log.debug(getWfKey(), this.getClass(), "API Timing: " + "checkGetDataEvents (IOException): "  + (System.currentTimeMillis() - tm) +" Attempt "+attempt );
									Thread.sleep(BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait());
								} else  {
									getWorkFlowItem().appendErrorMessage("AS2 Server error (c), attempt " + attempt + ", " + ((be != null && be.getMessage() != null) ? be.getMessage(): "") );
								}
							} catch (Exception ex) { 
								Log.debug(this.getClass(), () -> "readDataFromAdapter() calling getMessageReceivedEvent, error getting AS2_CONTENT_DISPOSITION: ", ex);
							}
							if (Log.isDebug(this.getClass())) Log.debug(getWfKey(), this.getClass(), " Transaction:" + wfSession.getTransaction().getTransactionId() + " filename=" + file.getName() + " via getMessageReceivedEvent() Found AS2ServerEvent: " + as2event); 
					} else {
						// The cached path reads the URL, alias and source IP from the message and
						// partnership. It then looks up the MDN event cached under the message ID.
						try {
							wfSession.addWfItemVar(wfItem.getId(), "AS2_CONTENT_DISPOSITION", as2event.getData("AS2_CONTENT_DISPOSITION")); 
							AS2Message as2M = as2event.getMessage();
							if (as2M != null) {
								wfSession.addWfItemVar(wfItem.getId(), "AS2_URL", as2M.getAttributes().get("AS2_URL")); 
								wfSession.appendStatusMessage("Using encryption alias " + as2M.getPartnership().getSenderIDs().get("x509_alias_https"), wfItem.getId());
								wfSession.appendStatusMessage("Checking for MDN on AS2 Sending IP " + as2M.getAttribute("source_ip"), wfItem.getId());
								if(as2event != null && as2event.getMessage() != null && getWorkFlowItem() != null && wfItem != null)
								{
									wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_ID", as2event.getMessage().getMessageID());		
								    getWorkFlowItem().appendStatusMessage("MESSAGE_ID" + " " + as2event.getMessage().getMessageID());
								}
							}
							try {
								AS2ServerEvent mdnEvent = GetDataEventConsumer.getInstance().getEvent(as2event.getMessage().getMessageID());
								foundMdn = processEventMDNMessage(mdnEvent);
								if (!foundMdn) {
									foundMdn = checkRemoteMDNEvent(file, as2event, attempt);		
								}	
							} catch(Exception e){
								e.printStackTrace();
							}
						} catch (Exception ex) { 
							Log.debug(this.getClass(), () -> "readDataFromAdapter() calling GetDataEventConsumer, error getting AS2_CONTENT_DISPOSITION: ", ex);
						} 
						if (Log.isDebug(this.getClass())) Log.debug(getWfKey(), this.getClass(), " Transaction:" + wfSession.getTransaction().getTransactionId() + " filename=" + file.getName() + " via GetDataEventConsumer() Found AS2ServerEvent: " + as2event); 
							
					}
				} catch (Exception ex) {
					Log.debug(getWfKey(), this.getClass(), () -> " while (continueChecking) error checking for AS2_CONTENT_DISPOSITION. ", ex);
				}
				// Stops once an event was obtained and an MDN found, or when the attempt count
				// reaches the retry limit; a limit of 1 gives a single attempt with no sleep.
				if ( ( as2event != null && foundMdn ) || attempt >= BridgeGateController.getInstance().AS2GetDataEventChkRetry) {
					continueChecking = false;
				} else {
					Thread.sleep(BridgeGateController.getInstance().AS2GetDataEventChkSleep);
				}
				Log.debug(getWfKey(), this.getClass(), "API Timing: " + "checkGetDataEvents: "  + (System.currentTimeMillis() - tm) +" Attempt "+attempt );

			} 
		} catch (Exception ex) {
			Log.debug(this.getClass(), () -> " checkGetDataEvents() error checking for GetData Events: ", ex);
		}
		return foundMdn;
	}
	
	/**
	 * Second MDN search, used after checkGetDataEvents fails: up to AS2CheckMDNEventRetry attempts
	 * spaced by AS2CheckMDNEventSleep. It goes to the remote server when the cached event lacks
	 * data, otherwise it tries the MDN cached under the message ID first.
	 */
	private boolean checkMDNEvent(File file) {
		boolean foundMdn = false;
		try {
			boolean continueChecking = true;
			int attempt = 0;
			AS2ServerEvent as2event = null;
			while (continueChecking ) {
				long tm = System.currentTimeMillis();
				attempt++;
				try {
					as2event = GetDataEventConsumer.getInstance().getEvent(file.getName());
					if (!savedEventHasData(as2event)) {
						try {
							// Try to check for MDN using remote server on received AS2 Server
							foundMdn = checkRemoteMDNEvent(file, as2event, attempt);
						} catch (Exception ex) {
							Log.debug(this.getClass(), () -> " checkMDNEvent()1 error checking for MDN Events via remote AS2Server: ", ex);
						}
					} else  {
						try {
							AS2ServerEvent mdnEvent = GetDataEventConsumer.getInstance().getEvent(as2event.getMessage().getMessageID());
							foundMdn = processEventMDNMessage(mdnEvent);
							
							if (!foundMdn) {
								try {
									// Try to check for MDN using remote server on received AS2 Server
									foundMdn = checkRemoteMDNEvent(file, as2event, attempt);
								} catch (Exception ex) {
									Log.debug(this.getClass(), () -> " checkMDNEvent()2 error checking for MDN Events via remote AS2Server after GetDataEventConsumer failed: ", ex);
								}
							}
						} catch (Exception ex) {
							Log.debug(this.getClass(), () -> " checkMDNEvent()3 error checking for MDN Events via GetDataEventConsumer: ", ex);
						}
					} 
				} catch (Exception ex) {
					Log.debug(this.getClass(), () -> " checkMDNEvent()4 error checking for MDN Events continueChecking : ", ex);
				}
				// The stop test reads the cached event variable, which checkRemoteMDNEvent cannot
				// change, so a search that begins with no cached event runs until the retry limit.
				if ( (as2event != null && foundMdn) || (attempt >= BridgeGateController.getInstance().AS2CheckMDNEventRetry)) {
					continueChecking = false;
				} else {
					Thread.sleep(BridgeGateController.getInstance().AS2CheckMDNEventSleep);
				}
				Log.debug(this.getClass(), () -> "API Timing: checkMDNEvent: "  + (System.currentTimeMillis() - tm));
			} 
		} catch (Exception ex) {
			Log.debug(this.getClass(), () -> " checkMDNEvent()5 error checking for MDN Events: ", ex);
		}
		return foundMdn;
	}
	
	/**
	 * Tries three server lookups in turn and stops at the first one that yields an MDN: the
	 * received-message event for the file name, the sent-MDN event for a message ID derived from
	 * the file name, then the sent-MDN event for the file name itself. Each failure is logged and
	 * the next lookup runs.
	 */
	private boolean checkRemoteMDNEvent(File file, AS2ServerEvent as2event, int attempt) {
		boolean foundMdn = false;
		long tm = System.currentTimeMillis();
		try {
			try {
				// Reassigns only the local parameter; the caller's event variable is unchanged.
				as2event = AS2Connection.getMessageReceivedEvent(file.getName());
				foundMdn = processEventMDNMessage(as2event);
			} catch (BridgeGateException be) {
				Log.debug(this.getClass(), () ->" checkRemoteMDNEvent() error checking for MDN Events via AS2Connection: ", be);
				foundMdn =false;
				if ((be != null) && ("IOException need sleep".equalsIgnoreCase(be.getMessage()))) {
					getWorkFlowItem().appendErrorMessage("AS2 Server not responding (d), attempt " + attempt + ", waiting extra " + BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait() + " milliseconds.");
					Log.debug(getWfKey(), this.getClass(), "API Timing: " + "checkRemoteMDNEvent (IOException): "  + (System.currentTimeMillis() - tm) +" Attempt "+attempt );
					Thread.sleep(BridgeGateController.getInstance().getAS2CheckProcessedEventsIOEWait());
				} else  {
					getWorkFlowItem().appendErrorMessage("AS2 Server error (d), attempt " + attempt + ", " + ((be != null && be.getMessage() != null) ? be.getMessage(): "") );
				}
			} catch (Exception ex) {
				Log.debug(this.getClass(), () -> " checkRemoteMDNEvent() error checking for MDN Events via AS2Connection: ", ex);
			}
			
			if (!foundMdn) {
				try {
					foundMdn = processEventMDNMessage(AS2Connection.getMDNSentEvent(getMessageIDFromFile(file.getName(), as2event)));
				} catch (Exception ex) {
					Log.debug(this.getClass(), () -> " checkRemoteMDNEvent() error checking for MDN Events via AS2Connection: ", ex);
				}
			}
			
			if (!foundMdn) {
				try {
					foundMdn = processEventMDNMessage(AS2Connection.getMDNSentEvent(file.getName()));
				} catch (Exception ex) {
					Log.debug(this.getClass(), () -> " checkRemoteMDNEvent() error checking for MDN Events via AS2Connection: ", ex);
				}
			}

		} catch (Exception ex) {
			Log.debug(this.getClass(), () ->" checkRemoteMDNEvent() error checking for MDN Events: ", ex);
		} finally  {
			Log.debug(getWfKey(), this.getClass(), "API Timing: " + "checkRemoteMDNEvent: "  + (System.currentTimeMillis() - tm) +" Attempt "+attempt );

		}
		return foundMdn;
	}
	
	/**
	 * True only when the event has a content disposition and the event cached under its message ID
	 * carries the MDN-sent or unable-to-send-MDN bit, meaning the MDN outcome is known locally.
	 * Any exception, for example from a missing message, gives false.
	 */
	private boolean savedEventHasData(AS2ServerEvent as2event) {
		boolean savedEventHasData = false;
		try {
			if (as2event != null && as2event.getData("AS2_CONTENT_DISPOSITION") != null) {
				AS2ServerEvent publishedEvent = GetDataEventConsumer.getInstance().getEvent(as2event.getMessage().getMessageID());
				if (publishedEvent != null && (((publishedEvent.getType() & AS2ServerEvent.AS2_MDN_SENT) != 0) || ((publishedEvent.getType() & AS2ServerEvent.AS2_UNABLE_TO_SEND_MDN) != 0)) ) {
					savedEventHasData = true;
				}
			}				
		} catch (Exception ex) { 
			Log.debug(this.getClass(), () -> " savedEventHasData() error checking for AS2_CONTENT_DISPOSITION: ", ex);
		}
		return savedEventHasData;
	}
	
	private Tuple2<String, String> getSenderReceiverIds (String name, String delim) {
		/**
		 * Expects a filename identifying the source and destination as follows:
		 * 
		 * SENDER_ID-RECEIVER_ID-file
		 * 
		 * where SENDER_ID is the Sender AS2 Id
		 * and RECEIVER_ID is the receiver AS2 Id
		 * The tokens are separated by the given delimiter
		 *  
		 */
		String splits[] = name.split(delim);
		if(splits.length > 1) {
			return new Tuple2<String,String>(splits[0], splits[1]);
		}
		return new Tuple2<String,String>("", "");
	}
	
	/**
	 * Returns the entries of AS2Root/inbox, oldest modification time first. A missing directory or
	 * a failed listing gives an empty array rather than null, and directories are included, so
	 * callers filter for regular files.
	 */
	public static File[] getAs2InboxFileList() throws Exception {
		File files[] = new File[0];
		BridgeGateController bc = BridgeGateController.getInstance();
		// First Check incoming by using "AS2Root/inbox"
		String path = bc.AS2Root + File.separator + "inbox";
		File as2Inbox = new File(path);
		if( as2Inbox.exists())
		{
			files = as2Inbox.listFiles();
			if(files != null )
			{
				Arrays.sort( files, Comparator.comparingLong(File::lastModified));
			}
			else
			{
				files = new File[0];
			}
		}

		return files;
	}
	
	@Override
	public ArrayList<FileProperties> getFileList() throws Exception
	{
		ArrayList<FileProperties> fileList;
		fileList= new ArrayList<FileProperties>();
		File[] files = getAs2InboxFileList();
		if(files != null )
		{
			// The list is sorted again by modification time, and only regular files are turned
			// into FileProperties.
			Arrays.sort( files, Comparator.comparingLong(File::lastModified));
			for(File file : files)
			{
				if(file.isFile())
				{
					final FileProperties fileProps = new FileProperties(file.getName(), file.getParent(), new Date(file.lastModified()), file.length());
					fileList.add(fileProps);
				}
			}
		}
		
		// The outstanding-file count is set to the number of regular files, excluding directories.
		setNumOfOutstandingFiles(fileList.size());
		
		return fileList;
	}
	
	/**
	 * Configuration keys accepted for receiving; the outbound list below is the same plus
	 * AS2_FILE_NAME.
	 */
	@Override
	public ArrayList<String> getInboundSpecificKeys()
	{
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("SENDER_AS2_ID");
		retVal.add("AS2_ID");
		retVal.add("AS2_RECEIVER_ID");
		retVal.add("NAME");
		retVal.add("X509_ALIAS_SIGNING");
		retVal.add("X509_ALIAS_ENCRYPTION");
		retVal.add("X509_ALIAS_HTTPS");
		retVal.add("EMAIL");
		retVal.add("AS2_URL");
		retVal.add("AS2_TRANSPORT");
		retVal.add("AS2_SECURITY");
		retVal.add("AS2_ENC_ALG");
		retVal.add("AS2_SIG_ALG");
		retVal.add("AS2_COMPRESSION");
		retVal.add("AS2_MDN_TRANSPORT");
		retVal.add("AS2_MDN_URL");
		retVal.add("AS2_MDN_SECURITY");

		return retVal;
	}
	
	@Override
	public ArrayList<String> getOutboundSpecificKeys()
	{
		ArrayList<String> retVal = new ArrayList<String>();
		retVal.add("SENDER_AS2_ID");
		retVal.add("AS2_ID");
		retVal.add("AS2_RECEIVER_ID");
		retVal.add("NAME");
		retVal.add("X509_ALIAS_SIGNING");
		retVal.add("X509_ALIAS_ENCRYPTION");
		retVal.add("X509_ALIAS_HTTPS");
		retVal.add("EMAIL");
		retVal.add("AS2_URL");
		retVal.add("AS2_TRANSPORT");
		retVal.add("AS2_SECURITY");
		retVal.add("AS2_ENC_ALG");
		retVal.add("AS2_SIG_ALG");
		retVal.add("AS2_COMPRESSION");
		retVal.add("AS2_MDN_TRANSPORT");
		retVal.add("AS2_MDN_URL");
		retVal.add("AS2_MDN_SECURITY");
		retVal.add("AS2_FILE_NAME");


		return retVal;
	}
	
	/**
	 * Localized display names of the session variables a receive fills in, in display order.
	 */
	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(LocalizedText.getLocalizedString("FILENAME"));
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		list.add(LocalizedText.getLocalizedString("FILE_DATE"));
		list.add(LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION"));
		list.add(LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME"));
		list.add(LocalizedText.getLocalizedString("AS2_SENDER_ID"));
		list.add(LocalizedText.getLocalizedString("AS2_RECEIVER_ID"));
		list.add(LocalizedText.getLocalizedString("CONTENT_TYPE"));
		list.add(LocalizedText.getLocalizedString("AS2_DECOMPRESSED_DATA"));
		list.add(LocalizedText.getLocalizedString("AS2_DECRYPTED_DATA"));
		list.add(LocalizedText.getLocalizedString("AS2_VERIFIED_SIGNATURE"));
		list.add(LocalizedText.getLocalizedString("AS2_FILE_NAME"));
		list.add(LocalizedText.getLocalizedString("AS2_CONTENT_DISPOSITION"));
		list.add(LocalizedText.getLocalizedString("MDN_DISPOSITION"));
		list.add(LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID"));
		list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
		list.add(LocalizedText.getLocalizedString("MDN_FILENAME"));
		list.add(LocalizedText.getLocalizedString("MDN_BODY"));
		return list;
	}
	
	/**
	 * Localized display names of the session variables a send fills in; the initial capacity of 3
	 * only sizes the list before it grows.
	 */
	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars()
	{
		ArrayList<String> list = new ArrayList<String>(3);
		list.add(LocalizedText.getLocalizedString("FILENAME"));
		list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
		list.add(LocalizedText.getLocalizedString("CONTENT_TYPE"));
		list.add(LocalizedText.getLocalizedString("FILE_DATE"));
		list.add(LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION"));
		list.add(LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME"));
		list.add(LocalizedText.getLocalizedString("AS2_MDN_FILENAME"));
		list.add(LocalizedText.getLocalizedString("AS2_SENDER_ID"));
		list.add(LocalizedText.getLocalizedString("AS2_RECEIVER_ID"));
		list.add(LocalizedText.getLocalizedString("AS2_COMPRESSED_DATA"));
		list.add(LocalizedText.getLocalizedString("AS2_SIGNED_DATA"));
		list.add(LocalizedText.getLocalizedString("AS2_ENCRYPTED_DATA"));
		list.add(LocalizedText.getLocalizedString("AS2_MDN_RECEIVED"));
		list.add(LocalizedText.getLocalizedString("AS2_MDN_VERIFIED_SIGNATURE"));
		list.add(LocalizedText.getLocalizedString("AS2_FILE_NAME"));
		list.add(LocalizedText.getLocalizedString("MDN_DISPOSITION"));
		list.add(LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID"));
		list.add(LocalizedText.getLocalizedString("MDN_MESSAGE_ID"));
		list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
		list.add(LocalizedText.getLocalizedString("MDN_FILENAME"));
		list.add(LocalizedText.getLocalizedString("MDN_BODY"));
		return list;
	}
	
	/**
	 * Defaults shown before a transfer runs: processing flags start as the localized NOT_REQUIRED,
	 * DATA_SIZE starts as 0 and the rest start empty.
	 */
	@Override
	public HashMap<String, String> getDefaultSessionVarValues()
	{
		
		HashMap<String,String> map = new HashMap<String,String>();

		map.put("FILENAME", "");
		map.put("FILE_DATE", "");
		map.put("DATA_SIZE", "0");
		map.put("CONTENT_TYPE", "");
		map.put("AS2_SENDER_ID", "");
		map.put("AS2_RECEIVER_ID", "");
		map.put("AS2_DECOMPRESSED_DATA", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_DECRYPTED_DATA", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_VERIFIED_SIGNATURE", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_ENCRYPTED_DATA", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_SIGNED_DATA", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_COMPRESSED_DATA", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_MDN_RECEIVED", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_MDN_VERIFIED_SIGNATURE", LocalizedText.getLocalizedString("NOT_REQUIRED"));
		map.put("AS2_FILE_NAME", "");
		map.put("MDN_DISPOSITION", "");
		map.put("MDN_ORIG_MSG_ID", "");
		map.put("MDN_MESSAGE_ID", "");
		map.put("MESSAGE_ID", "");
		map.put("MDN_FILENAME", "");
		
		return map;
	}
	
	/**
	 * Maps a localized display name back to its core variable name by comparing against each
	 * localized string in turn. Unknown names are returned unchanged.
	 */
	@Override
	public String getInboundCoreSessionVar(String varName)
	{
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("FILENAME")))
		{
			coreVal = "FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE")))
		{
			coreVal = "FILE_DATE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
		{
			coreVal = "DATA_SIZE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("CONTENT_TYPE")))
		{
			coreVal = "CONTENT_TYPE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION")))
		{
			coreVal = "AS2_ARCHIVE_LOCATION";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_SENDER_ID")))
		{
			coreVal = "AS2_SENDER_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_RECEIVER_ID")))
		{
			coreVal = "AS2_RECEIVER_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME")))
		{
			coreVal = "AS2_ARCHIVE_FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_DECOMPRESSED_DATA")))
		{
			coreVal = "AS2_DECOMPRESSED_DATA";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_DECRYPTED_DATA")))
		{
			coreVal = "AS2_DECRYPTED_DATA";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_VERIFIED_SIGNATURE")))
		{
			coreVal = "AS2_VERIFIED_SIGNATURE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_FILE_NAME")))
		{
			coreVal = "AS2_FILE_NAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_CONTENT_DISPOSITION")))
		{
			coreVal = "AS2_CONTENT_DISPOSITION";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_DISPOSITION")))
		{
			coreVal = "MDN_DISPOSITION";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID")))
		{
			coreVal = "MDN_ORIG_MSG_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_FILENAME")))
		{
			coreVal = "MDN_FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_BODY")))
		{
			coreVal = "MDN_BODY";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_MESSAGE_ID")))
		{
			coreVal = "MDN_MESSAGE_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MESSAGE_ID")))
		{
			coreVal = "MESSAGE_ID";
		}

		return coreVal;
	}
	
	/**
	 * Same reverse mapping for send-side variables, which adds AS2_MDN_FILENAME and the send-side
	 * processing flags; unknown names are returned unchanged.
	 */
	@Override
	public String getOutboundCoreSessionVar(String varName)
	{
		String coreVal = varName;
		if (varName.equals(LocalizedText.getLocalizedString("FILENAME")))
		{
			coreVal = "FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("FILE_DATE")))
		{
			coreVal = "FILE_DATE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
		{
			coreVal = "DATA_SIZE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("CONTENT_TYPE")))
		{
			coreVal = "CONTENT_TYPE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION")))
		{
			coreVal = "AS2_ARCHIVE_LOCATION";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME")))
		{
			coreVal = "AS2_ARCHIVE_FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_MDN_FILENAME")))
		{
			coreVal = "AS2_MDN_FILENAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_RECEIVER_ID")))
		{
			coreVal = "AS2_RECEIVER_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_SENDER_ID")))
		{
			coreVal = "AS2_SENDER_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_COMPRESSED_DATA")))
		{
			coreVal = "AS2_COMPRESSED_DATA";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_ENCRYPTED_DATA")))
		{
			coreVal = "AS2_ENCRYPTED_DATA";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_SIGNED_DATA")))
		{
			coreVal = "AS2_SIGNED_DATA";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_MDN_RECEIVED")))
		{
			coreVal = "AS2_MDN_RECEIVED";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_MDN_VERIFIED_SIGNATURE")))
		{
			coreVal = "AS2_MDN_VERIFIED_SIGNATURE";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("AS2_FILE_NAME")))
		{
			coreVal = "AS2_FILE_NAME";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_DISPOSITION")))
		{
			coreVal = "MDN_DISPOSITION";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID")))
		{
			coreVal = "MDN_ORIG_MSG_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_FILENAME")))
		{
			coreVal = "MDN_FILENAME";
		}		
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_BODY")))
		{
			coreVal = "MDN_BODY";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MDN_MESSAGE_ID")))
		{
			coreVal = "MDN_MESSAGE_ID";
		}
		else if (varName.equals(LocalizedText.getLocalizedString("MESSAGE_ID")))
		{
			coreVal = "MESSAGE_ID";
		}
		return coreVal;
	}
	
	/**
	 * Maps a core variable name to its localized display name; FILE_LOCATION is handled although
	 * it is not in the inbound list, and unknown names are returned unchanged.
	 */
	@Override
	public String getInboundLocalizedSessionVar(String varName) 
	{
		String locVal = varName;
		if (varName.equals("FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("FILENAME");
		}
		else if (varName.equals("FILE_LOCATION"))
		{
			locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
		}
		else if (varName.equals("FILE_DATE"))
		{
			locVal = LocalizedText.getLocalizedString("FILE_DATE");
		}
		else if (varName.equals("CONTENT_TYPE"))
		{
			locVal = LocalizedText.getLocalizedString("CONTENT_TYPE");
		}
		else if (varName.equals("AS2_ARCHIVE_LOCATION"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION");
		}
		else if (varName.equals("AS2_ARCHIVE_FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME");
		}
		else if (varName.equals("AS2_RECEIVER_ID"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_RECEIVER_ID");
		}
		else if (varName.equals("AS2_SENDER_ID"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_SENDER_ID");
		}
		else if (varName.equals("AS2_DECOMPRESSED_DATA"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_DECOMPRESSED_DATA");
		}
		else if (varName.equals("AS2_DECRYPTED_DATA"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_DECRYPTED_DATA");
		}
		else if (varName.equals("AS2_VERIFIED_SIGNATURE"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_VERIFIED_SIGNATURE");
		}
		else if (varName.equals("AS2_FILE_NAME"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_FILE_NAME");
		}
		else if (varName.equals("AS2_CONTENT_DISPOSITION"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_CONTENT_DISPOSITION");
		} 
		else if (varName.equals("MDN_DISPOSITION"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_DISPOSITION");
		} 
		else if (varName.equals("MDN_ORIG_MSG_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID");
		} 
		else if (varName.equals("MDN_FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_FILENAME");
		} 		
		else if (varName.equals("MDN_BODY"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_BODY");
		} 
		else if (varName.equals("MDN_MESSAGE_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_MESSAGE_ID");
		} 
		else if (varName.equals("MESSAGE_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MESSAGE_ID");
		}
		return locVal;
	}
	
	/**
	 * Send-side counterpart of the mapping above, with the same rule that unknown names pass
	 * through unchanged.
	 */
	@Override
	public String getOutboundLocalizedSessionVar(String varName) 
	{
		String locVal = varName;
		if (varName.equals("FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("FILENAME");
		}
		else if (varName.equals("FILE_LOCATION"))
		{
			locVal = LocalizedText.getLocalizedString("FILE_LOCATION");
		}
		else if (varName.equals("FILE_DATE"))
		{
			locVal = LocalizedText.getLocalizedString("FILE_DATE");
		}
		else if (varName.equals("CONTENT_TYPE"))
		{
			locVal = LocalizedText.getLocalizedString("CONTENT_TYPE");
		}
		else if (varName.equals("AS2_ARCHIVE_LOCATION"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_ARCHIVE_LOCATION");
		}
		else if (varName.equals("AS2_ARCHIVE_FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_ARCHIVE_FILENAME");
		}
		else if (varName.equals("AS2_MDN_FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_MDN_FILENAME");
		}
		else if (varName.equals("AS2_RECEIVER_ID"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_RECEIVER_ID");
		}
		else if (varName.equals("AS2_SENDER_ID"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_SENDER_ID");
		}
		else if (varName.equals("AS2_COMPRESSED_DATA"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_COMPRESSED_DATA");
		}
		else if (varName.equals("AS2_ENCRYPTED_DATA"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_ENCRYPTED_DATA");
		}
		else if (varName.equals("AS2_SIGNED_DATA"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_SIGNED_DATA");
		}
		else if (varName.equals("AS2_MDN_RECEIVED"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_MDN_RECEIVED");
		}
		else if (varName.equals("AS2_MDN_VERIFIED_SIGNATURE"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_MDN_VERIFIED_SIGNATURE");
		}
		else if (varName.equals("AS2_FILE_NAME"))
		{
			locVal = LocalizedText.getLocalizedString("AS2_FILE_NAME");
		}
		else if (varName.equals("MDN_DISPOSITION"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_DISPOSITION");
		} 
		else if (varName.equals("MDN_ORIG_MSG_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID");
		} 
		else if (varName.equals("MDN_FILENAME"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_FILENAME");
		} 
		else if (varName.equals("MDN_BODY"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_BODY");
		} 
		else if (varName.equals("MDN_MESSAGE_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_MESSAGE_ID");
		} 
		else if (varName.equals("MDN_ORIG_MSG_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MDN_ORIG_MSG_ID");
		}
		else if (varName.equals("MESSAGE_ID"))
		{
			locVal = LocalizedText.getLocalizedString("MESSAGE_ID");
		}
		
		return locVal;
	}
	
	/**
	 * Returns false unconditionally, as do rollback and finalizeAction below.
	 */
	@Override
	public boolean commit() {
		return false;
	}
	
	@Override
	public boolean rollback() {
		return false;
	}
	
	@Override
	public boolean finalizeAction() {
		return false;
	}
	
	/**
	 * Builds the configuration fields shared by both directions. Only the labels of the two AS2 ID
	 * fields differ: IN shows SENDER_AS2_ID as the local identifier and AS2_ID as the sender's,
	 * and OUT the reverse. Any other direction adds neither field.
	 */
	private List<AdapterArg> commonArgumentNames(final String direction) {
		
		List<AdapterArg> commonArgs = new ArrayList<AdapterArg>();
		
		List<String> aliasList = BridgeGateController.getX509Aliases();
		String[] aliases = aliasList.toArray(new String[aliasList.size()]);
		
		if ("IN".equalsIgnoreCase(direction)) {
			commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AS2_IDENTIFIER"), "SENDER_AS2_ID", new String[] {"SENDER_AS2_ID"}, new String[] {""}, "", ""));
			commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SENDER_AS2_IDENTIFIER"), "AS2_ID", new String[] {"AS2_ID"}, new String[] {""}, "", ""));
		
		} else if ("OUT".equalsIgnoreCase(direction)) {
			commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SENDER_AS2_IDENTIFIER"), "SENDER_AS2_ID", new String[] {"SENDER_AS2_ID"}, new String[] {""}, "", ""));
			commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AS2_IDENTIFIER"), "AS2_ID", new String[] {"AS2_ID"}, new String[] {""}, "", ""));
		}
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_X509_ALIAS_SIGNING"), "X509_ALIAS_SIGNING", new String[] {"X509_ALIAS_SIGNING"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_X509_ALIAS_ENCRYPTION"), "X509_ALIAS_ENCRYPTION", new String[] {"X509_ALIAS_ENCRYPTION"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_X509_ALIAS_HTTPS"), "X509_ALIAS_HTTPS", new String[] {"X509_ALIAS_HTTPS"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_EMAIL_ADDR"), "EMAIL", new String[] {"EMAIL"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AS2_URL"), "AS2_URL", new String[] {"AS2_URL"}, new String[] {""}, "", ""));
		// SELECT fields list localized choices; the first entry, such as SELECT or FALSE, is the
		// initial choice shown.
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_TRANSPORT"), "AS2_TRANSPORT", new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("HTTP"), LocalizedText.getLocalizedString("HTTPS")}, new String[] {"AS2_TRANSPORT"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_SECURITY"), "AS2_SECURITY", new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("SIGNED"), LocalizedText.getLocalizedString("ENCRYPTED"),LocalizedText.getLocalizedString("SIGNED_ENCRYPTED")}, new String[] {"AS2_SECURITY"}, new String[] {""}, "", ""));		
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_ENC_ALG"), "AS2_ENC_ALG", new String[] {LocalizedText.getLocalizedString("3DES"), LocalizedText.getLocalizedString("AES128-CBC"), LocalizedText.getLocalizedString("AES256-CBC"), LocalizedText.getLocalizedString("AES128-GCM"), LocalizedText.getLocalizedString("AES256-GCM")}, new String[] {"AS2_ENC_ALG"}, new String[] {""}, "", ""));		
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_SIG_ALG"), "AS2_SIG_ALG", new String[] {LocalizedText.getLocalizedString("SHA1"), LocalizedText.getLocalizedString("SHA224"), LocalizedText.getLocalizedString("SHA256"), LocalizedText.getLocalizedString("SHA384"), LocalizedText.getLocalizedString("SHA512"), LocalizedText.getLocalizedString("MD5")}, new String[] {"AS2_SIG_ALG"}, new String[] {""}, "", ""));		
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_COMPRESSION"), "AS2_COMPRESSION", new String[] {LocalizedText.getLocalizedString("FALSE"), LocalizedText.getLocalizedString("TRUE")}, new String[] {"AS2_COMPRESSION"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_MDN_TRANSPORT"), "AS2_MDN_TRANSPORT", new String[] {LocalizedText.getLocalizedString("SELECT"), LocalizedText.getLocalizedString("ASYNCHRONOUS"), LocalizedText.getLocalizedString("SYNCHRONOUS")}, new String[] {"AS2_MDN_TRANSPORT"}, new String[] {""}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AS2_MDN_URL"), "AS2_MDN_URL", new String[] {"AS2_MDN_URL"}, new String[] {""}, "", ""));
		// The MDN security field pairs each localized choice with an OptionArg that writes a value
		// into AS2_MDN_SECURITY.
		commonArgs.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AS2_MDN_SECURITY"), "AS2_MDN_SECURITY", new String[] {
				LocalizedText.getLocalizedString("SELECT")
				, LocalizedText.getLocalizedString("SIGNEDSHA1")
				, LocalizedText.getLocalizedString("SIGNEDSHA224")
				, LocalizedText.getLocalizedString("SIGNEDSHA256")
				, LocalizedText.getLocalizedString("SIGNEDSHA384")
				, LocalizedText.getLocalizedString("SIGNEDSHA512")
				, LocalizedText.getLocalizedString("SIGNEDMD5")
				, LocalizedText.getLocalizedString("UNSIGNED")
				}, new AdapterArg.OptionArg[] 
						{ new AdapterArg()
							.new OptionArg(LocalizedText.getLocalizedString("SELECT"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SELECT") })
						, new AdapterArg()
							.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA1"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNED") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA1"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDSHA1") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA224"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDSHA224") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA256"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDSHA256") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA384"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDSHA384") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDSHA512"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDSHA512") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("SIGNEDMD5"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("SIGNEDMD5") })
						, new AdapterArg()
						.new OptionArg(LocalizedText.getLocalizedString("UNSIGNED"), new String[] { "AS2_MDN_SECURITY" }, new String[] { LocalizedText.getLocalizedString("UNSIGNED") })
						}, "", ""));
		commonArgs.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_AS2_FILE_NAME"), "AS2_FILE_NAME", new String[] {"AS2_FILE_NAME"}, new String[] {""}, "", ""));
		
		return commonArgs;
	}
	
	/**
	 * Returns a fresh list, so callers may change it without affecting other calls; the outbound
	 * method does the same.
	 */
	@Override
	public List<AdapterArg> getInboundArgumentNames()
	{
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
		inboundArgumentNames.addAll(commonArgumentNames("IN"));
		return inboundArgumentNames;
	}
	
	@Override
	public List<AdapterArg> getOutboundArgumentNames()
	{
		List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();
		outboundArgumentNames.addAll(commonArgumentNames("OUT"));
		return outboundArgumentNames;
	}

	/**
	 * Without a coordinator the MDN is archived and recorded here instead of going through the
	 * event consumer.
	 */
	private boolean processEventMDNMessage(AS2ServerEvent mdnEvent)
	{
		return processEventMDNMessage(mdnEvent, null);
	}
	
	/**
	 * Returns whether an MDN was found in the event. An event of type 0 with an embedded MDN_EVENT
	 * first takes that event's type and, where its own are missing, the message, MDN file name and
	 * MDN. With a coordinator the event is passed to consumeEvent and the FOUND_MDN mark decides
	 * the result; without one the MDN is archived and its attributes are stored in item variables.
	 */
	private boolean processEventMDNMessage(AS2ServerEvent mdnEvent, BridgeGateRemoteEventConsumer coordinator)
	{
		boolean foundMdn = false;
		try {
			if (mdnEvent != null) {
				try {
					// Fill in missing data from an embedded MDN_EVENT, if present
					if (mdnEvent.getType() == 0 &&  mdnEvent.getData("MDN_EVENT") != null) {
						AS2ServerEvent altMdnEvent = (AS2ServerEvent) mdnEvent.getData("MDN_EVENT");
						if (altMdnEvent != null) {
							Log.info(this.getClass(), " using altMdnEvent altMdnEvent=" + altMdnEvent.toString());
							mdnEvent.setType(altMdnEvent.getType());
							
							if((mdnEvent.getMessage() == null) && (altMdnEvent.getMessage() != null)) {
								// use message from altMdnEvent
								mdnEvent.setMessage(altMdnEvent.getMessage());
							}
							String mdnFileName = (mdnEvent.getData("MDN_FILENAME") != null) ? String.valueOf(mdnEvent.getData("MDN_FILENAME")) : null; 
							if(mdnFileName == null || mdnFileName.isEmpty()) {
								// use MDN_FILENAME from altMdnEvent
								if(altMdnEvent.getData("MDN_FILENAME") != null) {
									mdnEvent.setData("MDN_FILENAME", String.valueOf(altMdnEvent.getData("MDN_FILENAME")));
								}
							} 
							// The embedded MDN is used when there is no MDN or the present MDN has
							// no body part.
							if ((mdnEvent.getMdn() == null) || (mdnEvent.getMdn() != null && mdnEvent.getMdn().getData() == null)) {
								// use mdn from altMdnEvent
								if(altMdnEvent.getMdn() != null) {
									mdnEvent.setMdn(altMdnEvent.getMdn());
								}
							}
						}
					}
				} catch ( Exception ex) {ex.printStackTrace();}
				
				if(coordinator != null) {
					coordinator.consumeEvent(mdnEvent);
					// FOUND_MDN is set only by the consumer's MDN branch, so an event it skips or
					// handles as another type gives false.
					if (mdnEvent != null && mdnEvent.getData("FOUND_MDN") != null) {
						foundMdn = Boolean.parseBoolean(String.valueOf(mdnEvent.getData("FOUND_MDN")));
					}
				} else {
					// Any MDN object counts as found, even when it has no body or the archive
					// write fails; the disposition variables are still recorded below.
					if(mdnEvent.getMdn() != null) {
						MessageMDN mdn = mdnEvent.getMdn();
						if(mdn != null) {
							foundMdn = true;
							MimeBodyPart part = mdn.getData();
							if (part != null) {
								String mdnFileName = (mdnEvent.getData("MDN_FILENAME") != null) ? String.valueOf(mdnEvent.getData("MDN_FILENAME")) : null; 
								if (mdnFileName != null) {
									try {
										wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME", mdnEvent.getData("MDN_FILENAME"));
										String dtFmt = FileUtil.getArchiveDateString(wfSession.getArchiveDate());
										Transaction txn = wfSession.getTransaction();
										if (txn != null) {
											// Archive path is account name, workflow group,
											// archive date string and MDN file name under the file
											// helper's base, e.g. ACME/Orders/<date>/m1 followed
											// by the MDN suffix.
											String archiveMdnFilename = txn.getAccountName() + File.separator + txn.getWorkflowGroupName() + File.separator + dtFmt + File.separator + mdnFileName;
											String archiveMdnFilenameExt = ".MDN-IN.DAT";
											// The OUT suffix marks an MDN this server sent, taken
											// from the event's own type or from its embedded
											// event; any other MDN gets the IN suffix.
											if ( (mdnEvent.getType() & AS2ServerEvent.AS2_MDN_SENT) != 0 ) { // outgoing
												archiveMdnFilenameExt = ".MDN-OUT.DAT";
											} else {
												if(mdnEvent.getData("MDN_EVENT") != null) {
													AS2ServerEvent altMdnEvent = (AS2ServerEvent) mdnEvent.getData("MDN_EVENT");
													if ( (altMdnEvent.getType() & AS2ServerEvent.AS2_MDN_SENT) != 0 ) { // outgoing
														archiveMdnFilenameExt = ".MDN-OUT.DAT";
													}
												}
											}			
											// Try-with-resources closes the body stream after it
											// is read into memory and written out.
											try (InputStream is = part.getInputStream()) {
												File mdnFile = FileUtil.writeFile(IOUtils.toByteArray(is), archiveMdnFilename + "." + archiveMdnFilenameExt, 2);
												// When the work item does not archive transaction
												// data, the written MDN file is registered for
												// deletion together with the encryption and
												// decryption files.
												if (wfItem != null && !wfItem.archiveTransactionData()) {
													wfSession.addFileListToDeleteEncryptionDecryption(mdnFile.getAbsolutePath());
												}
												// Recording MDN_FILENAME and AS2_MDN_FILENAME here
												// is what makes the send path's override checks and
												// fallback loop treat the MDN as delivered.
												if (mdnFile != null && mdnFile.exists()) {
														wfItem.addFileName(mdnFile.getName());
														wfSession.addWfItemVar(wfItem.getId(), "MDN_FILENAME", mdnFile.getAbsolutePath());
														foundMdn = true;
														wfSession.addWfItemVar(wfItem.getId(), "AS2_MDN_FILENAME", mdnEvent.getData("MDN_FILENAME"));
												}
											}
										} else {
											//should not occur
											Log.error(this.getClass(), " wfSession.getTransaction() null for MDN with MessageID="+mdn.getMessageID());
										}
									} catch ( Exception e) {
										e.printStackTrace();
									}
								} else {
									//should not occur
									Log.error(this.getClass(), " Missing MDN_FILENAME for MDN with MessageID="+mdn.getMessageID());
								}
							} else {
								if (Log.isDebug(this.getClass())) Log.debug(this.getClass(), " Missing MimeBodyPart for MDN with MessageID="+mdn.getMessageID());
							}
							wfSession.addWfItemVar(wfItem.getId(), "MDN_DISPOSITION", mdn.getAttributes().get("DISPOSITION"));
							wfSession.addWfItemVar(wfItem.getId(), "MDN_ORIG_MSG_ID", mdn.getAttributes().get("ORIGINAL_MESSAGE_ID"));
							// The original message ID fills MESSAGE_ID only when it is still unset
							// or empty, so an ID recorded from the sent message is kept.
							if (wfSession.getWfItemVar(wfItem.getId(), "MESSAGE_ID") == null || String.valueOf(wfSession.getWfItemVar(wfItem.getId(), "MESSAGE_ID")).isEmpty()) {
								wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_ID", mdn.getAttributes().get("ORIGINAL_MESSAGE_ID"));
								getWorkFlowItem().appendStatusMessage("MESSAGE_ID" + " " + mdn.getAttributes().get("ORIGINAL_MESSAGE_ID"));
							}
							wfSession.addWfItemVar(wfItem.getId(), "MDN_MESSAGE_ID", mdn.getMessageID());

							try {  // append wf error status for unsuccesful disposition
								String disposition = mdn.getAttribute("DISPOSITION");
								if (disposition != null && !disposition.isEmpty()) {
									// A parsed disposition whose text contains "error" marks the
									// work item as failed, even though the MDN itself was found.
									DispositionType dispType = DispositionType.parseDisposition(disposition);
									if (dispType != null && dispType.toString().contains("error")) {
										wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_BG_AS2_DISPOSITION") + " " + dispType.toString());
										wfItem.setStatus(IWorkflowStatus.STATUS_ERROR);
									}
								}
							} catch ( Exception ex) {ex.printStackTrace();}
						}
						
					} else {
						Log.warn(this.getClass(), " mdnEvent Missing MDN mdnEvent="+mdnEvent.toString());
					}
				}
					
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return foundMdn;
	}
	
	/**
	 * Derives a bracketed message ID from a file name: takes the text after the last delimiter and
	 * drops its final character, e.g. S-R-abc1 with a dash gives <abc>. With no delimiter, or only
	 * one at index 0, the name is returned unchanged and without brackets.
	 */
	private static String getMessageIDFromFile(String filename, AS2ServerEvent as2Event)
    {
        String messageIDFromFile = filename;

        try
        {
            String messageId = filename;
            String delim = "-";
    		// The configured delimiter is used only when the name contains it; otherwise a dash is
    		// searched for.
    		if(messageId.contains(BridgeGateController.getInstance().as2FilenameDelim)) {
    			delim = BridgeGateController.getInstance().as2FilenameDelim;
    		}
    		int i = messageId.lastIndexOf(delim);
            if (i > 0)
            {
            	messageId = messageId.substring(i + 1, messageId.length() - 1);
            	messageIDFromFile = "<" + messageId + ">";
            }
        }
        catch (Exception ex)
        {
        	Log.debug(AS2Adapter.class,  () ->" getMessageIDFromFile() error: " , ex);
        }
        return messageIDFromFile;
    }
	
}
