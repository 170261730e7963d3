/*
 * Moves email between a mail server and the workflow in both directions. readDataFromAdapter
 * connects when the shared client is not yet connected, fetching an OAuth2 token first when
 * configured. It then walks messages until one has a subject-plus-headers key new to the session,
 * turns its body or attachments into files and a DataStream, and records sender, recipients,
 * subject and date as workflow item variables. writeDataToAdapter fills an Email model from
 * session-expanded attributes, puts the data inline or as an attachment, and sends it through the
 * client's writer. The other methods translate between core and localized variable names and
 * describe the configuration form and its checkbox handling.
 */
package com.norsalor.bridgegate.adapter;

import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.email.Email;
import com.norsalor.email.EmailClient;
import com.norsalor.email.EmailReader;
import com.norsalor.email.EmailResponse;
import com.norsalor.email.EmailWriter;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * A email implementation of the adapter base
 */
public class EmailAdapter extends AdapterBase implements IAdapter {
    private static final long serialVersionUID = 1L;
    //Hold the information pulled from the adapter
    private transient DataStream dataStream = null;
    /**
     * Created on first use by either the read or the write path and reused afterwards; being
     * transient, it is skipped by Java serialization along with the reader, writer and response.
     */
    private transient EmailClient emailClient; //Connection
    /**
     * Reader for the message chosen by the fetch loop; after the loop it supplies the body, the
     * attachments and the delete or flag action for that same message.
     */
    private transient EmailReader emailReader;
    /**
     * Writer taken from the client on each write call and used for sending and for reading back
     * the send response.
     */
    private transient EmailWriter emailOut;
    /**
     * Last response seen, either from connect on the read path or from the writer after a send.
     */
    private transient EmailResponse emailResponse;
    private boolean asAttachment = false;
    private String protocol;
    private String mailServer;
    private String userName;
    /**
     * Password after session-variable expansion, passed to connect together with the token that is
     * fetched when OAuth2 is configured.
     */
    private String pwd;
    /**
     * Localized after-read setting; a value starting with "SEEN" is cut down to exactly "SEEN",
     * and DELETED, null or empty all lead to deleting the message.
     */
    private String afterReadAction;
    /**
     * Message selector passed to getNextMessage for protocols other than POP3; when unset it
     * defaults to RECENT if messages will be marked seen, else ALL.
     */
    private String emailStatusType;
    private transient ArrayList dataStreamList = null;
    /**
     * Only the value "OUTLOOK_OAUTH2" makes the read path request a token; for any other value the
     * token passed to connect stays null.
     */
    private String authType;
    /**
     * Tenant, client id and secret are read from attributes on each new connection and used only
     * to request the OAuth2 token.
     */
    private String tenantId;
    private String clientId;
    private String clientSecret;
    private List<String> scopes = Arrays.asList("https://graph.microsoft.com/.default");


    public EmailAdapter()
    {
    }

    /**
     * Gets the adapter type
     *
     * @return the adapter type
     */
    public String getAdapterType()
    {
        // Type key returned to callers that ask which kind of adapter this is.
        return "EMAIL";
    }

    private ArrayList messageList = null;
    @Override
    @SuppressWarnings("rawtypes")
    public ArrayList getInboundLocalizedSessionVars()
    {
        // The capacity of 3 is only an initial size; the list grows to hold all thirteen localized
        // names added below, in this order.
        ArrayList list = new ArrayList(3);
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("TO_EMAIL"));
        list.add(LocalizedText.getLocalizedString("FROM_EMAIL"));
        list.add(LocalizedText.getLocalizedString("CC_DISPLAY_EMAIL"));
        list.add(LocalizedText.getLocalizedString("FROM_DISPLAY_EMAIL"));
        list.add(LocalizedText.getLocalizedString("CC_EMAIL"));
        list.add(LocalizedText.getLocalizedString("SUBJECT"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        list.add(LocalizedText.getLocalizedString("EMAIL_DATE"));
        list.add(LocalizedText.getLocalizedString("REMAINING_FILES"));
        list.add(LocalizedText.getLocalizedString("FILE_TYPE"));
        list.add(LocalizedText.getLocalizedString("MESSAGE_ID"));
        list.add(LocalizedText.getLocalizedString("EMAIL_ATTACHMENT_FOLDER"));
        return list;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public ArrayList getOutboundLocalizedSessionVars()
    {
        ArrayList list = new ArrayList(3);
        list.add(LocalizedText.getLocalizedString("FILENAME"));
        list.add(LocalizedText.getLocalizedString("TO_EMAIL"));
        list.add(LocalizedText.getLocalizedString("FROM_EMAIL"));
        list.add(LocalizedText.getLocalizedString("CC_EMAIL"));
        list.add(LocalizedText.getLocalizedString("BCC_EMAIL"));
        list.add(LocalizedText.getLocalizedString("DATA_SIZE"));
        return list;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public HashMap getDefaultSessionVarValues()
    {
        // Values used before a read or write sets them: DATA_SIZE and REMAINING_FILES start at "0"
        // and every other key at an empty string.
        HashMap map = new HashMap();
        map.put("FILENAME", "");
        map.put("TO_EMAIL", "");
        map.put("CC_EMAIL", "");
        map.put("FROM_DISPLAY_EMAIL", "");
        map.put("CC_DISPLAY_EMAIL", "");
        map.put("FROM_EMAIL", "");
        map.put("BCC_EMAIL", "");
        map.put("EMAIL_DATE", "");
        map.put("SUBJECT", "");
        map.put("DATA_SIZE", "0");
        map.put("REMAINING_FILES", "0");
        map.put("FILE_TYPE", "");
        map.put("MESSAGE_ID", "");
        return map;
    }

    @Override
    public String getInboundCoreSessionVar(String varName)
    {
        // Maps a localized display name back to its core key by exact, case-sensitive comparison,
        // first match winning; a name matching none is returned unchanged. For example, if
        // FILENAME localizes to "File name", that input yields "FILENAME" and any other text comes
        // back as given. varName must not be null, since equals is called on it.
        String coreVal = varName;
        if(varName.equals(LocalizedText.getLocalizedString("FILENAME")))
            coreVal = "FILENAME";
        else
        if(varName.equals(LocalizedText.getLocalizedString("TO_EMAIL")))
            coreVal = "TO_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("FROM_EMAIL")))
            coreVal = "FROM_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("CC_EMAIL")))
            coreVal = "CC_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("FROM_DISPLAY_EMAIL")))
            coreVal = "FROM_DISPLAY_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("CC_DISPLAY_EMAIL")))
            coreVal = "CC_DISPLAY_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("EMAIL_DATE")))
            coreVal = "EMAIL_DATE";
        else
        if(varName.equals(LocalizedText.getLocalizedString("SUBJECT")))
            coreVal = "SUBJECT";
        else
        if(varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
            coreVal = "DATA_SIZE";
        else
        if(varName.equals(LocalizedText.getLocalizedString("REMAINING_FILES")))
            coreVal = "REMAINING_FILES";
        else
        if(varName.equals(LocalizedText.getLocalizedString("FILE_TYPE")))
            coreVal = "FILE_TYPE";
        else
        if(varName.equals(LocalizedText.getLocalizedString("EMAIL_ATTACHMENT_FOLDER")))
            coreVal = "EMAIL_ATTACHMENT_FOLDER";
        return coreVal;
    }

    @Override
    public String getOutboundCoreSessionVar(String varName)
    {
        // Outbound counterpart of the mapping above, covering the keys a send sets, including
        // BCC_EMAIL and MESSAGE_ID; unknown names pass through unchanged.
        String coreVal = varName;
        if(varName.equals(LocalizedText.getLocalizedString("FILENAME")))
            coreVal = "FILENAME";
        else
        if(varName.equals(LocalizedText.getLocalizedString("TO_EMAIL")))
            coreVal = "TO_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("FROM_EMAIL")))
            coreVal = "FROM_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("CC_EMAIL")))
            coreVal = "CC_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("BCC_EMAIL")))
            coreVal = "BCC_EMAIL";
        else
        if(varName.equals(LocalizedText.getLocalizedString("DATA_SIZE")))
            coreVal = "DATA_SIZE";
        else
        if(varName.equals(LocalizedText.getLocalizedString("MESSAGE_ID")))
            coreVal = "MESSAGE_ID";
        return coreVal;
    }

    @Override
    public String getInboundLocalizedSessionVar(String varName)
    {
        // Reverse of getInboundCoreSessionVar: a core key becomes its localized text, and anything
        // else, including keys not listed here, is returned as given.
        String locVal = varName;
        if(varName.equals("FILENAME"))
            locVal = LocalizedText.getLocalizedString("FILENAME");
        else
        if(varName.equals("TO_EMAIL"))
            locVal = LocalizedText.getLocalizedString("TO_EMAIL");
        else
        if(varName.equals("FROM_DISPLAY_EMAIL"))
            locVal = LocalizedText.getLocalizedString("FROM_DISPLAY_EMAIL");
        else
        if(varName.equals("CC_DISPLAY_EMAIL"))
            locVal = LocalizedText.getLocalizedString("CC_DISPLAY_EMAIL");
        else
        if(varName.equals("FROM_EMAIL"))
            locVal = LocalizedText.getLocalizedString("FROM_EMAIL");
        else
        if(varName.equals("CC_EMAIL"))
            locVal = LocalizedText.getLocalizedString("CC_EMAIL");
        else
        if(varName.equals("SUBJECT"))
            locVal = LocalizedText.getLocalizedString("SUBJECT");
        else
        if(varName.equals("EMAIL_DATE"))
            locVal = LocalizedText.getLocalizedString("EMAIL_DATE");
        else
        if(varName.equals("DATA_SIZE"))
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        else
        if(varName.equals("REMAINING_FILES"))
            locVal = LocalizedText.getLocalizedString("REMAINING_FILES");
        else
        if(varName.equals("FILE_TYPE"))
            locVal = LocalizedText.getLocalizedString("FILE_TYPE");
        else
        if(varName.equals("EMAIL_ATTACHMENT_FOLDER"))
            locVal = LocalizedText.getLocalizedString("EMAIL_ATTACHMENT_FOLDER");
        return locVal;
    }

    @Override
    public String getOutboundLocalizedSessionVar(String varName)
    {
        // Reverse mapping for the outbound keys; unmatched names are returned unchanged.
        String locVal = varName;
        if(varName.equals("FILENAME"))
            locVal = LocalizedText.getLocalizedString("FILENAME");
        else
        if(varName.equals("TO_EMAIL"))
            locVal = LocalizedText.getLocalizedString("TO_EMAIL");
        else
        if(varName.equals("FROM_EMAIL"))
            locVal = LocalizedText.getLocalizedString("FROM_EMAIL");
        else
        if(varName.equals("CC_EMAIL"))
            locVal = LocalizedText.getLocalizedString("CC_EMAIL");
        else
        if(varName.equals("BCC_EMAIL"))
            locVal = LocalizedText.getLocalizedString("BCC_EMAIL");
        else
        if(varName.equals("DATA_SIZE"))
            locVal = LocalizedText.getLocalizedString("DATA_SIZE");
        else
        if(varName.equals("MESSAGE_ID"))
            locVal = LocalizedText.getLocalizedString("MESSAGE_ID");
        return locVal;
    }

    /**
     * Left empty because readDataFromAdapter does its own setup on each call whenever the client
     * is not connected.
     */
    protected void initAdapterForRead()
    {
    }

    /**
     * Left empty because writeDataToAdapter builds its model and writer on every call.
     */
    protected void initAdapterForWrite()
    {
    }

    /**
     * Chosen by getReadType from the READ_FROM_ATTACHMENT attribute. SAVE_ATTACHMENTS runs both
     * read branches: every attachment is saved to disk and the body still becomes the data stream.
     */
    public static enum Action{
        /**
         * Use The email body as the output
         */
        FROM_BODY,
        /**
         * The first attachment is to be read
         */
        FROM_FIRST_ATTACHMENT,
        /**
         * Save all of the attachments
         */
        SAVE_ATTACHMENTS}

    /**
     * Determines if the first attachment should be read from or the
     * body.  Defaults to FROM_BODY
     */
    public Action readAs = Action.FROM_BODY;


    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.adapter.IAdapter#readDataFromAdapter()
     */
    public DataStream readDataFromAdapter() throws Exception
    {
        // Returns one new message per call, or null when none is left. Configuration is read and
        // the connection made only while the client is not connected, so later attribute changes
        // take effect only on a new connection. The chosen message's data lands in the dataStream
        // field, its metadata in workflow item variables, and the message is then deleted or
        // flagged.
        Date receivedDate = null;
        
        Log.debug(getWfKey(), this.getClass(), "<EmailAdapter> Getting next Data Stream");
        try
        {
            Message message = null;
            // Starts each call at zero remaining so that a failure or an empty mailbox reports no
            // outstanding files.
            setNumOfOutstandingFiles(0L);
            // Keys of messages already handled for this item; the fetch loop adds each message's
            // key here and skips any message whose key is already present.
            Set processedFiles = wfSession.getProcessedFiles(wfItemId);
            
            // Created lazily, so the write path and the read path can both use one client
            // instance.
            if (emailClient == null) {
                emailClient = new EmailClient();
            }
            
            // Reset first so that a call which finds no message does not leave the previous
            // message's size behind.
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "0");
            
            int messageCount = 0;

            // Everything up to the end of this block runs only when a new connection is needed; on
            // later calls messageCount stays 0.
            if (!emailClient.isConnected())
            {
                String id = wfItem.getId();
                // The protocol is taken as stored, while the server, user name, password and
                // OAuth2 values go through session-variable expansion.
                protocol = (String) getAdapterAttributeMap().get("MAIL_TYPE");
                
                //ConnectionString could have the usual substitutable vars $userdir, etc.
                mailServer = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CONNECTIONSTRING"), "CONNECTIONSTRING");
                userName = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("USERNAME"), "USERNAME");
                pwd = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("PASSWORD"), "PASSWORD");
                //Also accepts the deprecated boolean true/false values
                String readType = (String) getAdapterAttributeMap().get("READ_FROM_ATTACHMENT") ;
                // Updates the readAs field; an unrecognised value leaves readAs as it was,
                // FROM_BODY unless an earlier call changed it.
                getReadType(readType);
                authType = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("AUTH_TYPE"), "AUTH_TYPE");
                tenantId = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("TENANT_ID"), "TENANT_ID");
                clientId = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CLIENT_ID"), "CLIENT_ID");
                clientSecret = this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CLIENT_SECRET"), "CLIENT_SECRET");
                // Stays null unless an OAuth2 token is obtained, and connect receives it either
                // way.
                String authToken  = null;

                // A failure while getting the token is printed and not rethrown, so connect is
                // still attempted with a null token and its response decides the outcome.
                try
                {
                	if("OUTLOOK_OAUTH2".equals(authType) ) {
                		authToken = getAuthTokenOutlook(tenantId,clientId  , clientSecret );
                	}
                }
                catch(Exception e) {
                	e.printStackTrace();
                }

                // Only whether a token was obtained is logged, never the token itself.
                if (Log.isDebug(getClass())) 
                {
                	Log.debug(getClass(), "authToken="+(authToken != null ? "<obtained>" : "null"));
                }

                //This is used to determine what the action after read
                //should be.  Needed in the following lines
                afterReadAction = LocalizedText.getLocalizedString((String) getAdapterAttributeMap().get("AFTER_READ_ACTION"));
                // StringUtils.substring is null-safe, so a missing setting stays null; a value
                // such as "SEENX" becomes "SEEN", while "SEE" is left as it is.
                if("SEEN".equals(StringUtils.substring(afterReadAction, 0, 4)))
                    afterReadAction = StringUtils.substring(afterReadAction, 0, 4);
                //GetEmailType selects which messages are retrieved
                //Get type
                emailStatusType = LocalizedText.getLocalizedString((String) getAdapterAttributeMap().get("GET_EMAIL_TYPE"));
                //make sure not null
                if(emailStatusType == null || ((emailStatusType != null) && emailStatusType.length() == 0)){
                    if("SEEN".equals(afterReadAction))
                        emailStatusType = "RECENT";//if we are going to be seening the email - default to recent mail
                    else
                        emailStatusType = "ALL";
                }

                if(readAs.equals("TRUE"))
                    asAttachment = true;

                // The status line names the protocol, server and user only when all three are set;
                // otherwise it carries the not-set error key. The password is never included.
                StringBuffer connectionBuffer = new StringBuffer();
                
                if (protocol != null && mailServer != null && userName != null)
                {
                    connectionBuffer.append(LocalizedText.encodeKey("FRG_CONNECTING_"));
                    connectionBuffer.append(protocol);
                    connectionBuffer.append(LocalizedText.encodeKey("_SERVER_"));
                    connectionBuffer.append(mailServer);
                    connectionBuffer.append(" "+LocalizedText.encodeKey("USERNAME"));
                    connectionBuffer.append(" " + userName);
                }
                else
                {
                    connectionBuffer.append(LocalizedText.encodeKey("ERR_EMAIL_NOT_SET"));
                }
                getWorkFlowItem().appendStatusMessage(connectionBuffer.toString());
                
                // SSL and TLS are enabled only by the text "TRUE" in any letter case; a missing
                // attribute means off.
                boolean useSsl = "TRUE".equalsIgnoreCase((String) getAdapterAttributeMap().get("SSL"));
                boolean useTls = "TRUE".equalsIgnoreCase((String) getAdapterAttributeMap().get("TLS"));

                emailClient.connect(protocol, mailServer, userName, pwd, useSsl, useTls, authType, authToken);

                // The message count is taken once, right after connecting, and seeds the
                // outstanding-files figure that the loop later lowers by one.
                emailResponse = emailClient.getResponse();
                messageCount = emailClient.getMessageCount();
                setNumOfOutstandingFiles(emailClient.getMessageCount());
                // A null or non-positive response stops further reads and throws. If the reason
                // mentions "connect" or "timed" in any case, a hint key about checking the address
                // and port is appended; with no server configured or no reason text, the not-set
                // error is thrown instead.
                if (emailResponse == null || !emailResponse.isPositiveCompletion())
                {
                    String status = "";
                    if (emailResponse != null) status = emailResponse.getMessage();
                    setHasMoreData(false);
                    if (mailServer != null && status != null)
                    {
                        if (status.toLowerCase().indexOf("connect") != -1 || status.toLowerCase().indexOf("timed") != -1)
                            status = status + "\n\n" + LocalizedText.encodeKey("ERR_CHK_EMAIL_ADDRPORT");
                        throw new BridgeGateException(LocalizedText.encodeKey("ERR_EMAIL_UNABLE_TO_CONNECT_")+ " " + mailServer + "\n" + LocalizedText.encodeKey("_REASON_") + " " + status);
                    }
                    else
                    {
                        throw new BridgeGateException(LocalizedText.encodeKey("ERR_EMAIL_NOT_SET"));
                    }
                }
            }
            // Fetches messages until one has a key not yet processed, the mailbox runs out, or the
            // examined-message cap is passed.
            boolean checkNextEmail = true;
            int checkedEmailCount = 0;
            
            while (checkNextEmail) {
            	//Hacky - POP3 doesn't support message flags
                if ("POP3".equalsIgnoreCase(protocol)) 
                {
                	emailReader = emailClient.getNextMessage();
                }
                else 
                {
                	emailReader = emailClient.getNextMessage(emailStatusType);
                }
                // checkedEmailCount rises only after this test, so up to 10001 messages are
                // examined. If all of them were already processed, the next pass returns null
                // exactly as an empty mailbox would, clearing hasMoreData and the outstanding
                // count.
                if (emailReader == null || checkedEmailCount > 10000) 
                {
                    Log.debug(getWfKey(), this.getClass(), LocalizedText.encodeKey("MSG_EMAIL_NO_MSG"));
                    setHasMoreData(false);
                    setNumOfOutstandingFiles(0L);
                    return null;
                }
                
                // Uses the count taken at connect time in this call, so 5 messages at connect give
                // 4 remaining; on calls that reuse an open connection messageCount is 0 and the
                // value stays at the 0 set earlier.
                if(messageCount > 0)
                {
                    setNumOfOutstandingFiles(messageCount - 1);
                }
                checkedEmailCount++;
                
                // message is available
                message = emailReader.getMessage();	
                //Key built from subject and headers, used to skip already processed messages
                Enumeration headers = message.getAllHeaders();
                // Each header is also stored as a workflow item variable under its own header
                // name, and this happens before the duplicate check, so skipped messages still
                // write their headers.
                StringBuilder sb = new StringBuilder();
                // A null subject is appended as the text "null" by StringBuilder, so such messages
                // still get a key.
                sb.append(message.getSubject());
                while (headers.hasMoreElements()) {
                	Object obj = headers.nextElement();
                	if(obj != null && obj instanceof Header) {
                		Header h = (Header) obj;
                		sb.append(h.getValue());
                		wfSession.addWfItemVar(wfItem.getId(), h.getName(), h.getValue());
                	}
                }
                // Set.add returns true only for a key not seen before, which ends the loop on a
                // new message; a known key sends the loop round for the next one.
                if(processedFiles.add(sb.toString()))
                {
                	break;
                }
            }
            
            // Stays empty when only attachments are read; the body is fetched only in the
            // FROM_BODY and SAVE_ATTACHMENTS branch below.
            String body = "";

            // Both attachment modes save every attachment to disk first. FROM_FIRST_ATTACHMENT
            // then wraps the first saved file as the data stream, while SAVE_ATTACHMENTS only
            // records whether any file was saved.
            if(readAs == Action.FROM_FIRST_ATTACHMENT ||readAs == Action.SAVE_ATTACHMENTS){
                ArrayList<Part>attachments = emailReader.getAllAttachments();
                getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_EMAIL_SEARCH_ATTACH"));
                Log.debug(getWfKey(), this.getClass(), LocalizedText.encodeKey("_FRG_EMAIL_PROCESS_ATTACH"));
                List tempInFiles = processAttachments(attachments);
                if(readAs == Action.FROM_FIRST_ATTACHMENT){
                   // Also records DATA_SIZE from the first file and sets the field to null when no
                   // attachment was saved.
                   dataStream = getAttachmentToProcess(tempInFiles);
                }else if (tempInFiles.size() > 0){
                    wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE");
                }else{
                    wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
                }
            }

            // For SAVE_ATTACHMENTS this branch runs after the one above, so the body, not an
            // attachment, becomes the data stream.
            if(readAs == Action.FROM_BODY || readAs == Action.SAVE_ATTACHMENTS){
               Log.debug(getWfKey(), this.getClass(), "MSG_EMAIL_FROM_BODY");
               getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_EMAIL_SEARCH_PROCESS"));
               // The plain-text part is preferred; the HTML part is used only when no plain-text
               // part is returned.
               body = emailReader.getNextPlainBodyPart();
               ArrayList<Part>attachments = emailReader.getAllAttachments();
               // Attachments are not read in this branch, so their presence is only reported as a
               // warning with their count.
               if (attachments != null && attachments.size() > 0)
               {
                   getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("WRN_EXTRA_ATTACHMENTS") + " = ("+attachments.size()+")");
               }
               if(body == null){
                  //Get first html part if it exists
                  body = emailReader.getNextHTMLBodyPart();
               }
               // Writes the chosen text to a temporary file and sets dataStream to it; if neither
               // part exists the body is null and processBody fails with a RuntimeException.
               processBody(body);
            }
            // javax.mail returns null for a recipient type with no addresses; the string helpers
            // turn a null array into an empty string.
            Address[] addressFromArr = message.getFrom();
            Address[] addressToArr = message.getRecipients(Message.RecipientType.TO);
            Address[] addressCCArr = message.getRecipients(Message.RecipientType.CC);
            //used to catch last file processed.
            wfSession.addWfItemVar(wfItem.getId(), "REMAINING_FILES", "" + this.getNumOfOutstandingFiles());
            // A message without a received date is stamped with the current time so EMAIL_DATE is
            // always filled.
            receivedDate = message.getReceivedDate();
            if (receivedDate == null)
            {
                receivedDate = new Date();
            }
            wfSession.addWfItemVar(wfItem.getId(), "SUBJECT", message.getSubject());
            wfSession.addWfItemVar(wfItem.getId(), "EMAIL_DATE", DateUtil.formatDateMMddyyyyHHmm(receivedDate));
            wfSession.addWfItemVar(wfItem.getId(), "FROM_EMAIL", createEmailStringFromAddressArray(addressFromArr));
            wfSession.addWfItemVar(wfItem.getId(), "FROM_DISPLAY_EMAIL", createDisplayEmailStringFromAddressArray(addressFromArr));
            wfSession.addWfItemVar(wfItem.getId(), "TO_EMAIL", createEmailStringFromAddressArray(addressToArr));
            
            try
            {
                // The identifier is the bare sender and To addresses joined by a comma; a failure
                // here is logged and does not stop the read.
                if(wfItem != null)
                    wfItem.setIdentifier(createEmailStringFromAddressArray(addressFromArr) + "," + createEmailStringFromAddressArray(addressToArr));
            }
            catch(Exception ex)
            {
                Log.debug(getClass(), "getConnection() calling wfItem.setIdentifier() error: ", ex);
            }
            // Inbound reads never set BCC_EMAIL, so any value already present is removed from the
            // item's variable map.
            StatusContainer sc = wfItem.getStatusContainer();
            Map hm = sc.getWfItemVariables();
            hm.remove("BCC_EMAIL");

            // The Cc variables are written only when the message has Cc addresses; otherwise
            // whatever values they held are left in place.
            if (addressCCArr != null && addressCCArr.length > 0)
            {
                wfSession.addWfItemVar(wfItem.getId(), "CC_EMAIL", createEmailStringFromAddressArray(addressCCArr));
                wfSession.addWfItemVar(wfItem.getId(), "CC_DISPLAY_EMAIL", createDisplayEmailStringFromAddressArray(addressCCArr));
            }
            
            // DELETED, null or empty all delete the message; "SEEN" sets the seen flag; any other
            // value leaves the message untouched on the server.
            if ("DELETED".equals(afterReadAction) || afterReadAction == null || (afterReadAction != null && afterReadAction.length() == 0))
            {
                emailReader.deleteMessage();
            }
            else if ("SEEN".equals(afterReadAction))
            {
                // A flag failure is wrapped in BridgeGateException, which the handler below logs
                // and rethrows unchanged.
                try
                {
                    emailReader.setFlag(Flags.Flag.SEEN, true);
                }catch(Exception e)
                {
                    throw new BridgeGateException(LocalizedText.encodeKey("ERR_EMAIL_SET_FLAG"), e);
                }
            }
            
            // dataStream is a field and is not cleared at the start of a call. Each read mode above
            // sets it for this message, or leaves it null when no attachment was found.
            if(dataStream != null)
            {
                // The size drives both DATA_SIZE and DATA_FOUND; for SAVE_ATTACHMENTS the body
                // stream is set, so this replaces the DATA_FOUND value chosen from the attachment
                // count.
                long dataSize = dataStream.getDataStreamSize();
                if(wfItem != null)
                {
                    wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dataSize);
                    if(dataSize > 0L)
                        wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "TRUE");
                    else
                        wfSession.addWfItemVar(wfItem.getId(), "DATA_FOUND", "FALSE");
                }
            }
        }
        catch (BridgeGateException be)
        {
            // Exceptions already in the adapter's own type are logged and rethrown as they are,
            // after stopping further reads.
            Log.error(getWfKey(), this.getClass(), be.getMessage(), be);
            setHasMoreData(false);
            throw be;
        }
        catch (Exception e)
        {
            // Other exceptions are wrapped with the server name, or the not-set key when no server
            // was read, followed by the original message; a server "srv" failing with "boom" gives
            // the prepare-translate key followed by "srv boom".
            Log.error(getWfKey(), this.getClass(), e.getMessage(), e);
            setHasMoreData(false);
            String mailMsg = mailServer;
            if (mailMsg == null) mailMsg = LocalizedText.encodeKey("ERR_EMAIL_NOT_SET");
            if (e.getMessage() != null) mailMsg = mailMsg + " " + e.getMessage();
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_PREP_TRANSLATE_") + mailMsg, e);
        }
        return dataStream;
    }

    /**
     * Sets te readType accordingly
     * @param readType
     */
    private void getReadType(String readType) {
        // Comparison ignores case; "TRUE" and "FALSE" are older values for first attachment and
        // body. Any other value leaves readAs unchanged.
        if(readType == null || readType.equalsIgnoreCase("FROM_EMAIL")){
            readAs = Action.FROM_BODY;
         }else if (readType.equalsIgnoreCase("FROM_FIRST_ATTACHMENT")){
            readAs = Action.FROM_FIRST_ATTACHMENT;
         }else if(readType.equalsIgnoreCase("SAVE_ATTACHMENTS")){
            readAs = Action.SAVE_ATTACHMENTS;
         //backward compatibility
         }else if(readType.equalsIgnoreCase("TRUE")){
            readAs = Action.FROM_FIRST_ATTACHMENT;
         }else if(readType.equalsIgnoreCase("FALSE")){
             readAs = Action.FROM_BODY;
         }
    }

    /**
     * @param attachments
     * @throws Exception
     */
    private List processAttachments(ArrayList<Part> attachments) throws Exception {
        // Saves every part under account/workflow group/archive date/"attachments"/transaction id,
        // built with FileUtil.makeFilePath, and returns the File objects in attachment order. It
        // also records the first attachment's name as FILENAME, the folder, and the attachment
        // count; an empty list leaves the folder variable empty and the count at 0.
        Transaction trans = null;
        List fileList = new ArrayList();
        String attachmentDirectory = null;
        String fileName = null;
        int attachNum = 0;
        try
        {
            Iterator itr = attachments.iterator();

            while(itr.hasNext()){
            	attachNum++;
            	Part part = (Part)itr.next();
            	// FILENAME takes the first attachment's name exactly as sent, before the path part
            	// is stripped.
            	if (attachNum == 1) {
            	   String sentFileName = part.getFileName();
            	   wfSession.addWfItemVar(wfItem.getId(), "FILENAME", sentFileName);
                }
            	// The folder is worked out once, on the first attachment, and reused for the rest;
            	// with no attachments it stays null.
            	if (attachmentDirectory == null) {
                	trans = wfSession.getTransaction();
                    StringBuilder path =  new StringBuilder();
                    path.append(trans.getAccountName()).append("/")
                    	.append(trans.getWorkflowGroupName()).append("/")
                    	.append(FileUtil.getArchiveDateString(wfSession.getArchiveDate())).append("/")
                    	.append("attachments").append("/")
                    	.append(trans.getTransactionId());
                    attachmentDirectory = FileUtil.makeFilePath(path.toString());
            	}
            	// Stripping the sender's path keeps every file inside the attachment folder; two
            	// attachments with the same base name map to one path, and the later
            	// FileOutputStream truncates and rewrites that file.
            	fileName = attachmentBaseName(part.getFileName());
            	// A part with no file name gives a null base name, which string concatenation
            	// turns into the text "null" at the end of the path.
            	String attachmentPath = attachmentDirectory + "/" + fileName;
                // The whole path is passed through session-variable expansion, and the expanded
                // text is the name the file is written under.
                fileName = expandWithSessionVars(wfItemId, attachmentPath, "FILENAME");
                FileUtil.checkDirectoryPath(fileName);
                File file = new File(fileName);
                // The file is listed before its bytes are copied; a failed copy aborts the whole
                // method, so the list is then never returned.
                fileList.add(file);
                // try-with-resources closes both streams even when the copy fails; the copy goes
                // byte by byte through the buffers until read returns -1.
                try(BufferedInputStream partStream = new BufferedInputStream(part.getInputStream());
                		BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
                    int dataByte = -1;
                    while ((dataByte = partStream.read()) != -1)
                    {
                       fileOut.write((byte)dataByte);
                    }
                    fileOut.flush();
                } 
            }
        }
        catch (Exception e)
        {
            // Any failure, including one in path building, becomes a BridgeGateException; the
            // folder and count variables are then not written.
            throw new BridgeGateException(LocalizedText.encodeKey("ERR_EMAIL_PROCESS_ATTACH"),e);
        }
        if(attachmentDirectory != null && !attachmentDirectory.isEmpty()){
            wfSession.addWfItemVar(wfItem.getId(), "EMAIL_ATTACHMENT_FOLDER", attachmentDirectory);
        }else{
            wfSession.addWfItemVar(wfItem.getId(), "EMAIL_ATTACHMENT_FOLDER", "");
        }
        // The count covers every attachment processed, including ones whose names collided.
        wfSession.addWfItemVar(wfItem.getId(), "EMAIL_NUMBER_OF_ATTACHMENTS", attachNum);
        return fileList;
    }
    
    /**
     * Returns the last path element of an attachment name, dropping any
     * directory part given by the sender.
     * @param name
     * @return
     */
    private static String attachmentBaseName(String name) {
        // Null passes through. Otherwise the text after the last slash or backslash is kept, so
        // "dir\\sub/x.pdf" gives "x.pdf", "x.pdf" stays whole, and a trailing separator gives an
        // empty string.
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return idx >= 0 ? name.substring(idx + 1) : name;
    }

    /**
     * @param fileList
     * @return
     */
    private DataStream getAttachmentToProcess(List fileList){
        // Clears the shared field first, so an empty list leaves dataStream null. One or more
        // files make the first the stream and its length DATA_SIZE, and more than one also adds
        // the extra-attachments warning.
        File file = null;
        dataStream = null;
        if (fileList.size() > 0)
        {
           file = (File) fileList.get(0);
           dataStream = new DataStream(file);
           wfSession.addWfItemVar(wfItemId, "DATA_SIZE", "" + file.length());
        }
        if (fileList.size() > 1)
        {
            wfSession.appendStatusMessage(LocalizedText.encodeKey("WRN_EXTRA_ATTACHMENTS"), wfItemId);
        }
        return dataStream;
    }

    /**
     * @param body
     * @return
     */
    private boolean processBody(String body){
        // Writes the body in the session encoding to a file in the group temp folder and points
        // the dataStream field at it; it returns true or throws RuntimeException, never false.
        BufferedWriter fo = null;
        try
        {
            // The time stamp runs to milliseconds and a random suffix is added, so each body
            // gets its own file name.
            SimpleDateFormat sdformatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            // Name is yyyyMMddHHmmssSSS, an underscore, a random UUID and ".txt", so two bodies
            // written in the same millisecond still get different files.
            String unftime = sdformatter.format(new java.util.Date()).toString();
            String fileName = unftime + "_" + java.util.UUID.randomUUID().toString() + ".txt";
            String id = (String) getAdapterAttributeMap().get("ID");
            // Expansion uses the adapter's ID attribute as the item key, unlike the attachment
            // path, which uses wfItemId.
            fileName = expandWithSessionVars(id, FileUtil.getComGroupIOTemp(wfSession.getTransaction()) + "/" + fileName, "FILENAME");
            File file = new File(fileName);
            fo = UnicodeSupport.createBufferWriter(file,wfSession.getEncoding());
            // The full body text goes to the debug log together with the file path.
            Log.debug(getWfKey(), this.getClass(), LocalizedText.encodeKey("_FILE_")+file.getAbsolutePath()+LocalizedText.encodeKey("_BODY_")+body);
            fo.write(body);
            fo.flush();
            // Closed before the DataStream is created so its content is flushed to disk first.
            fo.close();
            dataStream = new DataStream(file);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.debug(getWfKey(), this.getClass(), LocalizedText.encodeKey("_EXCEPTION_") + e.getMessage());
            Log.debug(getWfKey(), this.getClass(), LocalizedText.encodeKey("ERR_EMAIL_UNABLE_TO_CONNECT_")+ e.getMessage());
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * No-op: the read path deletes or flags each message as it reads it.
     */
    public void closeDataCollector(boolean status)
    {
    }

    public boolean writeDataToAdapter(DataStream dc)
            throws Exception
    {
        // Builds one Email from the outbound attributes, checks sender and recipients, places the
        // data in the body or as an attachment, sends it, and records date, size and Message-ID.
        // Returns false without sending when the sender or every recipient list is empty, and
        // throws when the server response is not positive.
        Email emailModel = new Email();

        if (emailClient == null) {
            emailClient = new EmailClient();
        }
        emailOut = emailClient.getWriter();
        // The ID attribute is the expansion key when present; otherwise the workflow item's own id
        // is used.
        String id = (String) attributeMap.get("ID");
        if(id == null){
            id = wfItem.getId();
        }
        // Each field is expanded with an empty variable name; To and Subject are expanded a second
        // time further down.
        emailModel.setMailServer(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CONNECTIONSTRING"),""));
        emailModel.setMailTo(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("TO_EMAIL"),""));
        emailModel.setMailFrom(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("FROM_EMAIL"),""));
        emailModel.setMailCC(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("CC_EMAIL"),""));
        emailModel.setMailBCC(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("BCC_EMAIL"),""));
        emailModel.setSubject(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("SUBJECT"),""));
        emailModel.setMessageIdOverride(this.expandWithSessionVars(id, (String) getAdapterAttributeMap().get("MESSAGE_ID"),""));
        // These variables hold the values as first expanded, before the validation checks below.
        wfSession.addWfItemVar(wfItem.getId(), "TO_EMAIL", emailModel.getMailTo());
        wfSession.addWfItemVar(wfItem.getId(), "CC_EMAIL", emailModel.getMailCC());
        wfSession.addWfItemVar(wfItem.getId(), "BCC_EMAIL", emailModel.getMailBCC());
        wfSession.addWfItemVar(wfItem.getId(), "FROM_EMAIL", emailModel.getMailFrom());
        wfSession.addWfItemVar(wfItem.getId(), "SUBJECT", emailModel.getSubject());
        try
        {
            // The identifier is sender and To joined by a comma; a failure is only logged.
            if(wfItem != null)
                wfItem.setIdentifier(emailModel.getMailFrom() + "," + emailModel.getMailTo());
        }
        catch(Exception ex)
        {
            Log.debug(getClass(), "getConnection() calling wfItem.setIdentifier() error: ", ex);
        }
        // Read here but defaulted to "FALSE" only later, after the model flag has already been set
        // from it.
        String attFlag = (String) getAdapterAttributeMap().get("OUTPUT_AS_ATTACHMENT");
        //to force charset being correct
        emailModel.setCharsetName(wfSession.getEncoding());
        if ("TRUE".equalsIgnoreCase(attFlag))
        {
            emailModel.setAsAttachment(true);
        }

        String tempFileName = (String) getAdapterAttributeMap().get("FILENAME");
        //if auth is used
        String sReqAuth = (String) getAdapterAttributeMap().get("REQUIRES_AUTHENTICATION");
        if ("TRUE".equalsIgnoreCase(sReqAuth))
        {
            emailModel.setAuthRequired(true);
        }
        // Checkbox for SSL
        String useSsl = (String) getAdapterAttributeMap().get("SSL");
        if ("TRUE".equalsIgnoreCase(useSsl))
        {
            emailModel.setUseSsl(true);
        }
        // Checkbox for TLS
        String useTls = (String) getAdapterAttributeMap().get("TLS");
        if ("TRUE".equalsIgnoreCase(useTls))
        {
            emailModel.setUseTls(true);
        }
		// User name and password are passed as stored, without the session expansion the read path
		// applies.
		emailModel.setUsername((String) getAdapterAttributeMap().get("USERNAME"));
        emailModel.setPassword((String) getAdapterAttributeMap().get("PASSWORD"));
        //html or plain-text
        String htmlContent = (String) getAdapterAttributeMap().get("HTML_CONTENT");
        if ("TRUE".equalsIgnoreCase(htmlContent))
        {
            emailModel.setHtmlContent(true);
        }

        // The sender is required; the error is added only when hasPredefError is false, and false
        // is returned in both cases.
        if (emailModel.getMailFrom() == null || emailModel.getMailFrom().length() == 0)
        {
        	if(!hasPredefError)
                wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_REQ_FROM_ADDR"));
            return false;
        }
        // At least one of To, Cc or Bcc must be non-empty; with all three empty nothing is sent.
        if ((emailModel.getMailTo() == null || emailModel.getMailTo().isEmpty()) && (emailModel.getMailCC() == null || emailModel.getMailCC().isEmpty()) && (emailModel.getMailBCC() == null || emailModel.getMailBCC().isEmpty()))
        {
        	if(!hasPredefError)
                wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_REQ_RECIPIENT_ADDR"));
            return false;
        }
        //Filename should be defaulted in if not given.
        fileName = this.expandWithSessionVars(id, tempFileName,"FILENAME");
        if(fileName.isEmpty()) fileName = "attachment.txt";
        // The second expansion of To uses the TO_EMAIL variable name, and the status text and
        // error message use its result.
        emailModel.setMailTo(this.expandWithSessionVars(id, emailModel.getMailTo(),"TO_EMAIL"));
        wfSession.addWfItemVar(wfItem.getId(), "FILENAME", fileName);
        emailModel.setSubject(this.expandWithSessionVars(id, emailModel.getSubject(),""));
        wfSession.addWfItemVar(wfItem.getId(), "SUBJECT", emailModel.getSubject());
        // Missing or empty means inline; the inline test below matches exactly "FALSE", and
        // anything else is treated as an attachment.
        if (attFlag == null || attFlag.length() == 0) attFlag = "FALSE";
        // BODY may be held as a StringBuffer or a String; a missing body becomes empty before
        // session variables are expanded into it.
        Object tempObj = getAdapterAttributeMap().get("BODY");
        StringBuffer body = null;
        if(tempObj instanceof StringBuffer)body = (StringBuffer)tempObj;
        else if(tempObj != null) body = new StringBuffer((String)tempObj);
        else body = new StringBuffer("");
        body = new StringBuffer(this.expandWithSessionVars(id, body.toString(),""));
        if ("FALSE".equals(attFlag))
        {
            // Inline mode appends two newlines and the data decoded with the session encoding
            // after the configured body text.
            body.append("\n\n" + dc.getAsString(wfSession.getEncoding()));
        }
        else
        {
           // The data is sent as one attachment named by fileName; the resolved FILENAME and
           // expanded BODY are written back into the attribute map, replacing the stored values.
           HashMap<String,DataStream> attachmentMap = new HashMap<String,DataStream>();
           attachmentMap.put(fileName, dc);
            emailModel.setAttachmentMap(attachmentMap);
            getAdapterAttributeMap().put("FILENAME", fileName);
            getAdapterAttributeMap().put("BODY", body.toString());
            
        }
        emailModel.setBody(body.toString());
        Log.debug(getWfKey(), this.getClass(), "<EmailAdapter> Sending mail to " + emailModel.getMailTo() + " using " + emailModel.getMailServer());
        // The status line names recipient and server, and adds the user name only when
        // authentication is required.
        StringBuffer connectionBuffer = new StringBuffer();
        connectionBuffer.append(LocalizedText.encodeKey("FRG_SENDING_MAIL_TO"));
        connectionBuffer.append(emailModel.getMailTo());
        connectionBuffer.append(LocalizedText.encodeKey("FRG_SENDING_MAIL_SERVER"));
        connectionBuffer.append(emailModel.getMailServer());
        if(emailModel.isAuthRequired()){
            connectionBuffer.append(" "+LocalizedText.encodeKey("USERNAME"));
            connectionBuffer.append(" " + emailModel.getUsername());
        }
        connectionBuffer.append(".<br>");
        getWorkFlowItem().appendStatusMessage(connectionBuffer.toString());
        emailOut.sendEmail(emailModel);
        Log.debug(getWfKey(), this.getClass(), "Getting email date");
        //set the sent date from the email object to the var EMAIL_DATE
        wfSession.addWfItemVar(wfItem.getId(), "EMAIL_DATE", DateUtil.formatDateMMddyyyyHHmm(emailModel.getSentDate()));
        Log.debug(getWfKey(), this.getClass(), "Set email date to " + wfSession.getWfItemVar(wfItem.getId(), "EMAIL_DATE"));
        // Inline sends report body length in characters, configured text included: "Hi" plus two
        // newlines plus "abc" gives 7. Attachment sends report the stream's size.
        if ("FALSE".equals(attFlag))
        {
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + body.length());
        }
        else
        {
            wfSession.addWfItemVar(wfItem.getId(), "DATA_SIZE", "" + dc.getDataStreamSize());
            //to force charset being correct
            emailModel.setCharsetName(wfSession.getEncoding());
        }
        emailResponse = emailOut.getResponse();
        // MESSAGE_ID holds the Message-ID the email was sent with.
        wfSession.addWfItemVar(wfItem.getId(), "MESSAGE_ID", emailModel.getMessageIdOverride());
        // A non-positive response becomes a BridgeGateException naming recipient, server and
        // reason; the variables set above remain.
        if (!emailResponse.isPositiveCompletion())
        {
            String errorMsg = LocalizedText.encodeKey("FRG_SENDING_MAIL_") + emailModel.getMailTo() + LocalizedText.encodeKey("FRG_SENDING_MAIL_SERVER") + emailModel.getMailServer() + LocalizedText.encodeKey("_REASON_") + emailResponse.getMessage();
            Log.debug(getWfKey(), this.getClass(), errorMsg);
            throw new BridgeGateException(errorMsg);
        }
        Log.debug(getWfKey(), this.getClass(), "Email has been sent.");
        return true;
    }

    //static utility functions.
    private static String createEmailStringFromAddressArray(Address[] addressArr) {
        // Joins the bare addresses with a comma and no space, and returns an empty string for a
        // null array. An address that is not an InternetAddress raises ClassCastException, which
        // is caught, so its toString form is used instead.
        StringBuffer emailStringBuffer = new StringBuffer();
        if(addressArr != null){
	        for (int i = 0; i < addressArr.length; i++) {
	            if (emailStringBuffer.length() > 0) {
	                emailStringBuffer.append(",");
	            }
	            Address address = addressArr[i];
	            InternetAddress ia = null;
	            String emailAdd = address.toString();
	            try {
	                emailAdd = ((InternetAddress) address).getAddress();
	            } catch (Exception e) {
	
	            }
	
	            emailStringBuffer.append(emailAdd);
	        }
        }
        return emailStringBuffer.toString();
    }

    private static String createDisplayEmailStringFromAddressArray(Address[] addressArr)
    {
        // Uses each address's personal name when present and the full toString form otherwise,
        // joined by commas; a null array yields an empty string, and any cast failure keeps the
        // toString form.
        StringBuffer emailStringBuffer = new StringBuffer();

        if(addressArr != null)
        {
            for(int i = 0; i < addressArr.length; i++)
            {
                if(emailStringBuffer.length() > 0)
                    emailStringBuffer.append(",");
                Address address = addressArr[i];
                InternetAddress ia = null;
                String emailAdd = address.toString();
                try
                {
                    emailAdd = ((InternetAddress)address).getPersonal();
                    if(emailAdd == null)
                        emailAdd = address.toString();
                }
                catch(Exception e) { }
                emailStringBuffer.append(emailAdd);
            }
        }

        return emailStringBuffer.toString();
    }

    public static void main(String[] args) throws Exception
    {
        // Standalone send test: loads emailTest.properties from the classpath root and sends one
        // message with testSend.
        InputStream propsStream = EmailAdapter.class.getResourceAsStream("/emailTest.properties");
        //genericized to allow debugging in place.
        Properties props = new Properties();
        props.load(propsStream);
        propsStream.close();
        EmailAdapter.testSend(props);
    }

    /**
     * Empty; main never calls it.
     */
    private static void testGet(Properties props) throws Exception {
    }

    private static void testSend(Properties props) throws Exception
    {
        // Same model setup as writeDataToAdapter, but values come straight from the properties
        // without session expansion or sender and recipient checks.
        Email emailModel = new Email();
        EmailClient emailClient = new EmailClient();
        EmailWriter emailOut = emailClient.getWriter();

        emailModel.setMailServer(props.getProperty("CONNECTIONSTRING",""));
        emailModel.setMailTo(props.getProperty("TO_EMAIL", ""));
        emailModel.setMailFrom(props.getProperty("FROM_EMAIL", ""));
        emailModel.setMailCC(props.getProperty("CC_EMAIL", ""));
        emailModel.setMailBCC(props.getProperty("BCC_EMAIL", ""));
        emailModel.setSubject(props.getProperty("SUBJECT", ""));
        emailModel.setCharsetName(props.getProperty("ENCODING"));

        String attFlag = props.getProperty("OUTPUT_AS_ATTACHMENT");
        emailModel.setAsAttachment("TRUE".equalsIgnoreCase(attFlag));
        String fileName = props.getProperty("FILENAME");
        //if auth is used
        String sReqAuth = props.getProperty("REQUIRES_AUTHENTICATION");
        emailModel.setAuthRequired("TRUE".equalsIgnoreCase(sReqAuth));
        emailModel.setUsername(props.getProperty("USERNAME"));
        emailModel.setPassword(props.getProperty("PASSWORD"));
        //html or plain-text
        String htmlContent = props.getProperty("HTML_CONTENT");
        emailModel.setHtmlContent("TRUE".equalsIgnoreCase(htmlContent));

        StringBuffer body = new StringBuffer(props.getProperty("BODY", ""));
        // Add file to process to email as a part

        File dataFile = new File(fileName);
        // Inline mode reads the whole file as text in the configured charset; attachment mode
        // names the attachment after the file.
        if (!emailModel.isAsAttachment())
        {
            body.append("\n\n" + UnicodeSupport.readFromFile(dataFile, emailModel.getCharsetName()));
        }
        else
        {
            HashMap<String, DataStream> attachmentMap = new HashMap<String, DataStream>();
            DataStream dc = new DataStream();
            dc.setFile(dataFile);
            attachmentMap.put(dataFile.getName(), dc);
            emailModel.setAttachmentMap(attachmentMap);

        }
        emailModel.setBody(body.toString());

        emailOut.sendEmail(emailModel);

        EmailResponse emailResponse = emailOut.getResponse();
        // Prints the result instead of throwing, using localized strings rather than encoded keys.
        if (!emailResponse.isPositiveCompletion())
        {
            String errorMsg = LocalizedText.getLocalizedString("FRG_SENDING_MAIL_") + emailModel.getMailTo() + LocalizedText.getLocalizedString("FRG_SENDING_MAIL_SERVER") + emailModel.getMailServer() + LocalizedText.getLocalizedString("_REASON_") + emailResponse.getMessage();
            System.out.println(errorMsg);
        }
        else
        {
            System.out.println("Email has been sent.");
        }
    }

    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.adapter.IAdapter#getInboundSpecificKeys()
     */
    public ArrayList getInboundSpecificKeys()
    {
        // Attribute keys specific to the inbound side, in the order added.
        ArrayList retVal = new ArrayList();
        //Config
        retVal.add("CONNECTIONSTRING");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("MAIL_TYPE"); //Specific to email
        retVal.add("GET_EMAIL_TYPE");
        //Action
        retVal.add("AFTER_READ_ACTION");
        //Additional
        retVal.add("ZIP");
        retVal.add("READ_FROM_ATTACHMENT");
        return retVal;
    }
    public ArrayList getOutboundSpecificKeys()
    {
        // Attribute keys specific to the outbound side, in the order added.
        ArrayList retVal = new ArrayList();

        retVal.add("CONNECTIONSTRING");
        retVal.add("TO_EMAIL");
        retVal.add("FROM_EMAIL");
        retVal.add("CC_EMAIL");
        retVal.add("BCC_EMAIL");
        retVal.add("SUBJECT");
        retVal.add("OUTPUT_AS_ATTACHMENT");
        retVal.add("BODY");
        retVal.add("FILENAME");
        retVal.add("REQUIRES_AUTHENTICATION");
        retVal.add("USERNAME");
        retVal.add("PASSWORD");
        retVal.add("ZIP");
        retVal.add("FILE_NAME_WITHIN_ZIP");
        retVal.add("EMAIL_ATTACHMENT_FOLDER");

        return retVal;
    }

    @Override
    public boolean commit() {
        // Returns false; there is no deferred work to commit, since reads act on each message at
        // once.
        return false;
    }

    @Override
    public boolean rollback() {
        // Returns false; a message already deleted or flagged is not restored.
        return false;
    }

    @Override
    public boolean finalizeAction() {
        // Returns false with no further action.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.adapter.IAdapter#getInboundArgumentNames()
     */
    @SuppressWarnings("unchecked")
    public List<AdapterArg> getInboundArgumentNames()
    {
        // Each entry gives control type, localized label, form key, and attribute keys with
        // values. The AUTH_TYPE option OUTLOOK_OAUTH2 matches the read path's token check, and the
        // READ_FROM_ATTACHMENT options store FROM_EMAIL, FROM_FIRST_ATTACHMENT and
        // SAVE_ATTACHMENTS, the values getReadType accepts.
        List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_MAIL_SERV"), "CONNECTIONSTRING", new String[]{"CONNECTIONSTRING"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_SSL"), "SSL", new String[]{"SSL"}, new String[]{"TRUE"},"",""));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_TLS"), "TLS", new String[]{"TLS"}, new String[]{"TRUE"},"",""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USR_EMAIL_ADDR"), "USERNAME", new String[]{"USERNAME"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AUTH_TYPE"), "AUTH_TYPE", new String[]{"BASIC_AUTH","OUTLOOK_OAUTH2"}, new String[]{"AUTH_TYPE"}, new String[]{""},"", " onclick='enableDisableForEmailAuthType();' "));
        inboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TENANT_ID"), "TENANT_ID", new String[]{"TENANT_ID"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CLIENT_ID"), "CLIENT_ID", new String[]{"CLIENT_ID"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CLIENT_SECRET"), "CLIENT_SECRET", new String[]{"CLIENT_SECRET"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_PROTOCOL"), "MAIL_TYPE", new String[]{"POP3","IMAP"}, new String[]{"MAIL_TYPE"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_EMAIL_FOLDER"), "GET_EMAIL_TYPE", new String[]{LocalizedText.getLocalizedString("ALL"), LocalizedText.getLocalizedString("SEEN"), LocalizedText.getLocalizedString("RECENT")}, new String[]{"GET_EMAIL_TYPE"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AFTER_READING"), "AFTER_READ_ACTION", new String[]{LocalizedText.getLocalizedString("DELETED"), LocalizedText.getLocalizedString("SEEN")}, new String[]{"AFTER_READ_ACTION"}, new String[]{""},"",""));
        inboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_READ_DATA"), "READ_FROM_ATTACHMENT", new String[]{LocalizedText.getLocalizedString("LBL_FROM_BODY"), LocalizedText.getLocalizedString("LBL_FROM_ATTACHMENT"), LocalizedText.getLocalizedString("LBL_WRITE_ATTACHMENTS")}, new AdapterArg.OptionArg[] {new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_FROM_BODY"), new String[] {"READ_FROM_ATTACHMENT"}, new String[] {"FROM_EMAIL"}), new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_FROM_ATTACHMENT"), new String[] {"READ_FROM_ATTACHMENT"}, new String[] {"FROM_FIRST_ATTACHMENT"}),new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_WRITE_ATTACHMENTS"), new String[] {"READ_FROM_ATTACHMENT"}, new String[] {"SAVE_ATTACHMENTS"}) },"",  " onclick='enableDisableAllCompressionOptions();' " ));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB", new String[]{"ZIP"}, new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") },"",  " onclick='enableDisableCompressionType();' " ));
        inboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{"NOTNULL"},"",""));
        inboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY", new String[]{"DECOMPRESSION_DIRECTORY"}, new String[]{""},"",""));
        return inboundArgumentNames;
    }
    /* (non-Javadoc)
     * @see com.norsalor.bridgegate.adapter.IAdapter#getOutboundArgumentNames()
     */
    @SuppressWarnings("unchecked")
    public List<AdapterArg> getOutboundArgumentNames()
    {
        // OUTPUT_AS_ATTACHMENT options store "FALSE" or "TRUE", which writeDataToAdapter uses to
        // choose between inline body and attachment.
        List<AdapterArg> outboundArgumentNames = new ArrayList<AdapterArg>();

        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SMTP_MAIL_SERV"), "CONNECTIONSTRING", new String[]{"CONNECTIONSTRING"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_SSL"), "SSL", new String[]{"SSL"}, new String[]{"TRUE"},"",""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_TLS"), "TLS", new String[]{"TLS"}, new String[]{"TRUE"},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_TO"), "TO_EMAIL", new String[]{"TO_EMAIL"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_FROM"), "FROM_EMAIL", new String[]{"FROM_EMAIL"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_CC"), "CC_EMAIL", new String[]{"CC_EMAIL"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_BCC"), "BCC_EMAIL", new String[]{"BCC_EMAIL"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SUBJECT"), "SUBJECT", new String[]{"SUBJECT"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_SMTP_ID"), "MESSAGE_ID", new String[]{"MESSAGE_ID"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_SEND_DATA"), "OUTPUT_AS_ATTACHMENT", new String[]{LocalizedText.getLocalizedString("LBL_INSIDE_BODY"), LocalizedText.getLocalizedString("LBL_AS_ATTACHMENT")}, new AdapterArg.OptionArg[] {new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_INSIDE_BODY"), new String[] {"OUTPUT_AS_ATTACHMENT"}, new String[] {"FALSE"}), new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("LBL_AS_ATTACHMENT"), new String[] {"OUTPUT_AS_ATTACHMENT"}, new String[] {"TRUE"}) },"",  " onclick='enableDisableAllCompressionOptions();' " ));
        outboundArgumentNames.add(new AdapterArg("TEXTAREA", LocalizedText.getLocalizedString("LBL_BODY"), "BODY", new String[]{"BODY"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_HTML_TO_FORMAT_EMAIL_BODY"), "HTML_CONTENT", new String[]{"HTML_CONTENT"}, new String[]{"TRUE"},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ATTACHMENT_NAME"), "FILENAME", new String[]{"FILENAME"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_AUTHENTICATION"), "REQUIRES_AUTHENTICATION", new String[]{"REQUIRES_AUTHENTICATION"}, new String[]{"TRUE"},"",""));
        outboundArgumentNames.add(new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_COMPRESS"), "ZIP_CB", new String[]{"ZIP"}, new String[] { LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR")},"",  " onclick='enableDisableCompressionType();' " ));
        outboundArgumentNames.add(new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_COMPRESSION_TYPE"), "ZIP", new String[]{LocalizedText.getLocalizedString("ZIP"),LocalizedText.getLocalizedString("RAR")}, new String[]{"ZIP"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_ZIP_FILE_NAME"), "FILE_NAME_WITHIN_ZIP", new String[]{"FILE_NAME_WITHIN_ZIP"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USR_EMAIL_ADDR"), "USERNAME", new String[]{"USERNAME"}, new String[]{""},"",""));
        outboundArgumentNames.add(new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[]{"PASSWORD"}, new String[]{""},"",""));
        return outboundArgumentNames;
    }

    @Override
    public Map<String,String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request)
    {
        // Turns checkbox form values into stored flags: a null formValue means unchecked and
        // stores "FALSE". Only direction "IN" uses the inbound rules; null or any other value
        // takes the outbound branch. Keys not handled here leave the map unchanged, and the same
        // map is returned.
        if ((direction != null) && "IN".equals(direction)) {
            if ("SSL".equals(formKey)) {
                if(formValue != null) {
                    props.put("SSL", "TRUE");
                } else {
                    props.put("SSL", "FALSE");
                }
            } else if ("TLS".equals(formKey)) {
                if(formValue != null) {
                    props.put("TLS", "TRUE");
                }else {
                    props.put("TLS", "FALSE");
                }
            }else if ("ZIP_CB".equals(formKey)) {
                // A checked ZIP box stores the arg_ZIP request parameter, defaulting to "ZIP";
                // request must be non-null here. Unchecking clears ZIP and drops the decompression
                // directory.
                if(formValue != null) {
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", zipType != null ? zipType : "ZIP");
                } else {
                    props.put("ZIP", "");
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
            } else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
                // Unchecking the directory box removes any stored directory so no stale path
                // remains.
                if(formValue == null) {
                    props.remove("DECOMPRESSION_DIRECTORY");
                }
             }
        } else {
            if ("SSL".equals(formKey)) {
                if(formValue != null) {
                    props.put("SSL", "TRUE");
                } else {
                    props.put("SSL", "FALSE");
                }
            }else if ("TLS".equals(formKey)) {
                if(formValue != null) {
                    props.put("TLS", "TRUE");
                }else {
                    props.put("TLS", "FALSE");
                }
            } else if ("HTML_CONTENT".equals(formKey)) {
                if(formValue != null) {
                    props.put("HTML_CONTENT", "TRUE");
                } else {
                    props.put("HTML_CONTENT", "FALSE");
                }
            } else if ("REQUIRES_AUTHENTICATION".equals(formKey)) {
                if(formValue != null) {
                    props.put("REQUIRES_AUTHENTICATION", "TRUE");
                } else {
                    props.put("REQUIRES_AUTHENTICATION", "FALSE");
                }
            }else if ("ZIP_CB".equals(formKey)) {
                // On the outbound side, unchecking compression clears ZIP and drops the name used
                // inside the archive.
                if(formValue != null) {
                    String zipType = request.getParameter("arg_ZIP");
                    props.put("ZIP", zipType != null ? zipType : "ZIP");
                } else {
                    props.put("ZIP", "");
                    props.remove("FILE_NAME_WITHIN_ZIP");
                }
            }
        }
        return props;
    }

	   public  String getAuthTokenOutlook(String tenantId, String clientId   , String clientSecret  ) {
		    // Requests an app-only token with the MSAL client-credentials flow: a new
		    // ConfidentialClientApplication is built on every call with the tenant-specific
		    // authority and the single mail-service default scope. future.get blocks until the
		    // token arrives; any failure is printed and null is returned instead of thrown.
		    String retVal = null;
		    try {
		      String authority = "https://login.microsoftonline.com/" + tenantId + "/oauth2/v2.0/token";
		      String scope = "https://outlook.office365.com/.default";	
		      ConfidentialClientApplication app = ConfidentialClientApplication.builder(
		    		  clientId,
		          ClientCredentialFactory.createFromSecret(clientSecret))
		          .authority(authority)
		          .build();
		      ClientCredentialParameters clientCredentialParam = ClientCredentialParameters.builder(
		    		  Collections.singleton(scope))
		          .build();
		      CompletableFuture<IAuthenticationResult> future = app.acquireToken(clientCredentialParam);

		      IAuthenticationResult result = future.get(); 
		      String accessToken = result.accessToken() ;
		      if(accessToken != null) retVal = accessToken;
		    } catch (Exception ex) {
		      ex.printStackTrace();
		    }
		    return retVal;
	   }
	   
	/**
	 * Accessors for the OAuth2 settings; readDataFromAdapter overwrites these fields from the
	 * attributes on every new connection, so values set here are replaced at that point.
	 */
	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	   
}
