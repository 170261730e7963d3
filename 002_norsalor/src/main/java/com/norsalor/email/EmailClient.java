/*
 * Connects to a POP3 or IMAP mailbox through JavaMail and hands out inbox messages one at a time
 * as EmailReader objects. connect builds the session properties from the protocol, port, SSL, TLS
 * and auth choices and opens INBOX read-write. It records success or failure in an EmailResponse
 * instead of throwing. The getNextMessage methods need connect to have opened the inbox first. The
 * RECENT and ALL/SEEN paths each keep a per-instance list of message dates, so that successive
 * calls return different messages. close releases the store.
 */
package com.norsalor.email;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * POP3 or IMAP inbox reader. Each instance keeps its own date lists for RECENT and ALL/SEEN,
 * for the mailbox it reads.
 */
public class EmailClient implements Serializable {

   private static final long serialVersionUID = 1;
   private Folder inbox;
   /**
    * connect sets this, and getNextMessage(String) refreshes it from the fetched array. Both
    * selection loops use it as their bound.
    */
   private int messageCount;
   private Store store;
   /**
    * Replaced by each connect call: 200 on success, 555 for an unknown provider, 500 for other
    * failures.
    */
   private EmailResponse thisResponse = new EmailResponse();
   /**
    * Becomes true only after the store connects and the inbox opens.
    */
   private boolean isConnected;
   
   /**
    * Both lists identify messages by date alone: the recent list by received date, the ALL/SEEN
    * list by received date or, when that is missing, sent date. Two messages with the same date
    * count as one, and a null date matches any other null date.
    */
   private ArrayList<Date> recentMsgReceivedDates;
   private ArrayList<Date> processedAllOrSeenMessagesList;
   /**
    * Empty until connect stores the chosen protocol.
    */
   private String protocol = "";

   public EmailClient() {
      
   }
   
   public void connect( String protocol, String server, String id, String password, boolean useSsl, boolean useTls ) {
      // Uses basic authentication with the password and passes no token.
      connect( protocol, server, id, password, useSsl, useTls, "BASIC_AUTH", null );
   }

   public void connect( String protocol, String server, String id, String password,
           boolean useSsl, boolean useTls, String authType, String authToken ) {

      try {
         // set properties
         Properties props = new Properties( System.getProperties() );
         // A port of 0 means none was given in server. The protocol branches below then pick the
         // default.
         int port = 0;

         // set logic to handle null or empty protocol type
         if ( protocol == null || protocol.equals( "" ) ) {
            // A null or empty protocol defaults to POP3, and a null or empty authType to
            // BASIC_AUTH. Protocol tests are case-insensitive, but the store URL uses the
            // lowercase form.
            protocol = "POP3";
         }

         if ( authType == null || authType.equals( "" )) {
            authType = "BASIC_AUTH";
         }

         setProtocol( protocol );

         if ( "POP3".equalsIgnoreCase( getProtocol() )) {
            // JavaMail reads these timeouts in milliseconds, so both are 60 seconds.
            props.put( "mail.pop3.connectiontimeout", "60000" );
            props.put( "mail.pop3.timeout", "60000" );
         }
         else if ( "IMAP".equalsIgnoreCase( getProtocol() )) {
            props.put( "mail.imap.connectiontimeout", "60000" );
            props.put( "mail.imap.timeout", "60000" );
         }

         // check if port is provided in the host address
         try {
            // Given "host:995", port becomes 995 and server becomes "host". Given "host:abc",
            // parseInt throws and the error is swallowed. Port then stays 0 and server keeps the
            // whole text. A leading colon is not treated as a separator.
            if ( server.indexOf( ":" ) > 0 ) {
               String portstr = server.substring(server.indexOf( ":" ) + 1);
               port = Integer.parseInt( portstr );
               server = server.substring(0, server.indexOf( ":" ) );
            }
         } catch ( Exception e ) {
         }

         // A protocol other than POP3 or IMAP skips both branches, so it gets no store settings
         // and no default port.
         if ( "POP3".equalsIgnoreCase( protocol ) ) {
            if ( port == 0 ) {
               if ( !useSsl ) {
                  // Without SSL this plain port is used even when STARTTLS is turned on.
                  port = 110; // POP3
               } else {
                  port = 995; // POP3S
               }
            }
            props.put( "mail.pop3.connectiontimeout", "60000" );
            props.put( "mail.pop3.timeout", "60000" );
            // The port is stored as an Integer rather than a String, which relies on the mail
            // library accepting non-String property values. The TLS protocols are space-separated.
            props.put("mail.pop3.port", port );
            props.put("mail.pop3.server", server );
            if ( useTls ) {
               props.put("mail.pop3.starttls.enable", "true");

               try {
                  // If reading the TLS protocol list fails, the error is only printed. STARTTLS
                  // stays on with the library's default protocols.
                  String[] protocols = BridgeGateController.getInstance().getTlsProtocols();

                  if (protocols != null && protocols.length > 0) {
                     props.put("mail.pop3.ssl.protocols", String.join( " ", protocols ) );
                  }
               } catch ( Exception ex ) {
                  ex.printStackTrace();
               }
            }
            if ( useSsl ) {
               props.put("mail.pop3.ssl.enable", "true");
            }

            // OAuth restricts the logins to XOAUTH2. The token goes in place of the password when
            // the store URL is built.
            if ("OUTLOOK_OAUTH2".equals(authType)) {
               props.put("mail.pop3.auth.mechanisms", "XOAUTH2");
               props.put("mail.pop3.auth.login.disable", "true");
               props.put("mail.pop3.auth.plain.disable", "true");
               props.put("mail.pop3.auth.xoauth2.disable", "false");
               props.put("mail.pop3.auth.xoauth2.two.line.authentication.format", "true");

               if (Log.isDebug(getClass())) {
                  props.put("mail.debug", "true");
               }
            }

         } else if ( "IMAP".equalsIgnoreCase( protocol ) ) {
            if ( port == 0 ) {
               if ( !useSsl ) {
                  port = 143; // IMAP
               }
               else {
                  port = 993; // IMAPS
               }
            }

            props.put( "mail.imap.connectiontimeout", "60000" );
            props.put( "mail.imap.timeout", "60000" );
            props.put("mail.imap.host", server);
            props.put("mail.imap.port", port );
            if ( useTls ) {
               props.put( "mail.imap.starttls.enable", "true" );

               try {
                  String[] protocols = BridgeGateController.getInstance().getTlsProtocols();

                  if ( protocols != null && protocols.length > 0 ) {
                     props.put( "mail.imap.ssl.protocols", String.join( " ", protocols ) );
                  }
               } catch ( Exception ex ) {
                  ex.printStackTrace();
               }

            }
            if ( useSsl ) {
               props.put( "mail.imap.ssl.enable", "true" );
            }

            if ("OUTLOOK_OAUTH2".equals(authType)) {
               props.put("mail.imap.auth.mechanisms", "XOAUTH2");
               props.put("mail.imap.auth.login.disable", "true");
               props.put("mail.imap.auth.plain.disable", "true");
               props.put("mail.imap.auth.ntlm.disable", "true");
               props.put("mail.imap.auth.xoauth2.disable", "false");
               if (Log.isDebug(getClass())) {
                  props.put("mail.debug", "true");
                  props.put("mail.debug.auth", "true");
               }
            }

         }

         // The same TLS and SSL choices are also written under the smtp keys of these properties.
         if ( useTls ) {
            props.put( "mail.smtp.starttls.enable", "true" );

            try {
               String[] protocols = BridgeGateController.getInstance().getTlsProtocols();

               if ( protocols != null && protocols.length > 0 ) {
                  props.put( "mail.smtp.ssl.protocols", String.join( " ", protocols ) );
               }
            } catch ( Exception ex ) {
               ex.printStackTrace();
            }
         }

         if ( useSsl ) {
            props.put("mail.smtp.ssl.enable", "true");
         }

         // get the session
         Session session = Session.getInstance( props, null );

         if ( Log.isDebug( getClass() )) {
            session.setDebug( true );
         }

         // In the OAuth case authToken fills the URL's password slot; otherwise the password does.
         // Either way connect() uses the credentials carried in the URLName.
         if ("OUTLOOK_OAUTH2".equals(authType)) {
            store = session.getStore( new URLName( getProtocol().toLowerCase(), server, port, "", id, authToken));
            store.connect();
         } else {
            store = session.getStore( new URLName( getProtocol().toLowerCase(), server, port, "", id, password ));
            store.connect();
         }

         // Both protocols open INBOX in READ_WRITE mode. Any failure here becomes a
         // BridgeGateException, which the outer catch turns into a 500 response.
         try {
            if ( getProtocol().equalsIgnoreCase( "IMAP" )) {
               inbox = store.getFolder( "INBOX" );
               inbox.open( Folder.READ_WRITE );
            } else {
               inbox = store.getFolder( "INBOX" );
               inbox.open( Folder.READ_WRITE );
            }

            messageCount = inbox.getMessageCount();

            setMessageCount(messageCount);
         }
         catch ( Exception me ) {
            throw new BridgeGateException( LocalizedText.encodeKey( "ERR_EMAIL_INBOX_OPEN_PERM_" ) +
                    LocalizedText.encodeKey( "MSG_AVOID_DUP_PROCESS" ) + "<br>" +
                    LocalizedText.encodeKey( "_SERVER_" ) + server );
         }

         Log.debug( getClass(), messageCount + LocalizedText.getLocalizedString( "_FRG_MSGS_FOUND" ));

         thisResponse = new EmailResponse(true, "Success", "200");

         isConnected = true;

      } catch ( NoSuchProviderException nspe ) {
         // NoSuchProviderException is a MessagingException, so it must be caught first to keep its
         // own 555 code.
         thisResponse = new EmailResponse(false, nspe.getMessage(), "555");

      } catch ( MessagingException me ) {
         thisResponse = new EmailResponse(false, me.getMessage(), "500");

      } catch ( Exception e ) {
         thisResponse = new EmailResponse(false, e.getMessage(), "500");
      }
   }

   /**
    * RECENT uses this client's list of recent dates. Any other filter, including null, which becomes
    * empty, goes to the ALL/SEEN path. Every exception is replaced by a generic inbox error.
    */
   public EmailReader getNextMessage( String flagFilter ) throws Exception {

      Message[] messages = null;

      if (flagFilter == null)
        flagFilter = "";

      try {
         messages = inbox.getMessages();

         // Resetting the count to the fresh array length keeps the selection loops inside that
         // array.
         messageCount = messages.length;

         // The match is exact, so "recent" in lower case takes the ALL/SEEN path.
         if (flagFilter.equals("RECENT")) {

            return getNextRecentEmailType(messages);

         } else {

            return getNextSeenOrAllEmailType(flagFilter, messages);
         }

      } catch ( Exception e ) {

         throw new BridgeGateException(LocalizedText.encodeKey("ERR_RET_INBOX_MSG"));
      }
   }

   public EmailReader getNextMessage() throws Exception {
      Message[] msgArr = new Message[0];
      Message msg = null;

      try {

      // Uses the count stored by the last connect or fetch and does not fetch again. JavaMail
      // numbers messages from 1, so this always asks for the first message and tracks nothing
      // between calls.
      if ( getMessageCount() <= 0) {
        return null;
      }

      msgArr = inbox.getMessages(1, 1);

      if (msgArr.length > 0)
        msg = msgArr[0];

      if ( msg == null ) {
        return null;
      } else {
        return new EmailReader(msg, inbox);
      }

      } catch ( Exception e ) {
        throw new BridgeGateException(LocalizedText.encodeKey("ERR_RET_INBOX_MSG"));
      }

   }

   /**
    * The loop runs to messageCount, not messages.length, so the array must have at least that many
    * entries. Returns null when no message matches.
    */
   public EmailReader getNextRecentEmailType( Message[] messages ) throws Exception {
     EmailReader emailReader = null;

     //run against the list of message received dates
     if (recentMsgReceivedDates == null || recentMsgReceivedDates.size() == 0){
       // The field must exist before getReceivedDates appends to it. The list is rebuilt only when
       // it is null or empty. With recent messages A and B, the calls return A and then B, and the
       // third call rescans the flags.
       recentMsgReceivedDates = new ArrayList<Date>();
       try {
         recentMsgReceivedDates = getReceivedDates(messages);
       } catch (Exception e) {
        throw new BridgeGateException(LocalizedText.encodeKey("ERR_RET_FLG_FILTERED_") + "(RECENT)" +
                LocalizedText.encodeKey("_FRG_INBOX_MSG"));
       }
     }

     // After a message is returned, its date is removed, so the next call moves on to another
     // date.
     for ( int m = 0; m < messageCount; m++) {
         if (recentMsgReceivedDates.contains(messages[m].getReceivedDate())) {

             emailReader = new EmailReader( messages[m], inbox );

             //shrinks recentMsgReceivedDates
             removeReceivedDate(messages[m].getReceivedDate());

             return emailReader;
         }
     }
     return emailReader;
   }

   /**
    * The same messageCount bound applies here. With filter ALL and three unprocessed messages, the
    * calls return the first, second and third; the fourth returns null and clears the list, so a
    * fifth starts again from the first.
    */
   public EmailReader getNextSeenOrAllEmailType( String flagFilter, Message[] messages )throws Exception {

     EmailReader emailReader = null;

     //initialize list of all "SEEN" or "ALL" message received dates
     if (processedAllOrSeenMessagesList == null){
       processedAllOrSeenMessagesList = new ArrayList<Date>();
     }

     try {
        for ( int m = 0; m < messageCount; m++) {

          if (!processedAllOrSeenMessagesList.contains(getMessageDate(messages[m]))) {

            //run against all email
            if (flagFilter.equals("ALL")) {

              //create email obj from the message
              emailReader = new EmailReader( messages[m], inbox );

              //adds message received date to "processedAllOrSeenMessagesList"
              addProcessedAllOrSeenMessageToList(getMessageDate(messages[m]));

              return emailReader;
            }

            //run against "SEEN" flag for email filtering
            else {

               // Only SEEN_FLAG picks a message here, one flagged ANSWERED or SEEN. Any other
               // filter never matches, so the loop ends in the null return.
               Flags.Flag[] systemFlgs = messages[m].getFlags().getSystemFlags();

               int numFlgs = systemFlgs.length;

               for (int idx = 0; idx < numFlgs; idx++) {

                   // Check if message is SEEN
                   if ( systemFlgs[idx] != null && (systemFlgs[idx].equals(Flags.Flag.ANSWERED) || systemFlgs[idx].equals(Flags.Flag.SEEN))
                           && flagFilter.equals("SEEN_FLAG") ) {

                     emailReader = new EmailReader( messages[m], inbox );

                     //adds message received date to "processedAllOrSeenMessagesList"
                     addProcessedAllOrSeenMessageToList(getMessageDate(messages[m]));

                     // Returning on the first matching flag records each message's date only once.
                     return emailReader;

                   }
               }
            }
          }
        }

     } catch ( Exception e ) {

        throw new BridgeGateException(LocalizedText.encodeKey("ERR_RET_FLG_FILTERED_") + "(" + flagFilter + ")" +
                LocalizedText.encodeKey("_FRG_INBOX_MSG") );

     }
     //nothing is found, so clear the list of messages seen
     processedAllOrSeenMessagesList = null;

     return null;
   }


   /**
    * Appends to this client's recent list and returns that same list, so the caller's assignment
    * keeps the same object.
    */
   private ArrayList<Date> getReceivedDates(Message[] message ) throws MessagingException {

      // Prints the array size to standard output, not to Log.
      System.out.println("<EMAILCLIENT> No of messages in array: " + message.length );

      for ( int m = 0; m < message.length; m++) {

         Flags.Flag[] systemFlgs = message[m].getFlags().getSystemFlags();

         int numFlgs = systemFlgs.length;

         for (int idx = 0; idx < numFlgs; idx++) {

            // Check if message is RECENT
            if ( systemFlgs[idx] != null && systemFlgs[idx].equals(Flags.Flag.RECENT) ) {

               recentMsgReceivedDates.add(message[m].getReceivedDate());
            }
         }
      }

     return recentMsgReceivedDates;
   }

   /**
    * ArrayList.remove(Object) drops only the first equal date, so a second message with the same
    * date keeps its entry. trimToSize then shrinks the spare capacity.
    */
   private void removeReceivedDate(Date date) {

     if (recentMsgReceivedDates.contains(date)){

       recentMsgReceivedDates.remove(date);
       recentMsgReceivedDates.trimToSize();
     }
   }

   private void addProcessedAllOrSeenMessageToList(Date receivedDate) {

     // The ALL/SEEN path resets the list to null once nothing is found, so it is created again
     // here if needed.
     if (processedAllOrSeenMessagesList == null) {

       processedAllOrSeenMessagesList = new ArrayList<Date>();
     }

     processedAllOrSeenMessagesList.add(receivedDate);
   }

   /**
    * Falls back to the sent date when the server gives no received date. The result can still be
    * null.
    */
   private Date getMessageDate(Message msg) throws MessagingException {
     Date date = msg.getReceivedDate();
     return date != null ? date : msg.getSentDate();
   }

   public EmailResponse getResponse() {
      return thisResponse;
   }

   public boolean isConnected() {
      return isConnected;
   }

   public EmailWriter getWriter() {
      // Returns EmailWriter.getInstance() and passes nothing from this client's connection.
      return EmailWriter.getInstance();
   }

   public void close() {
      // Errors while closing are ignored, and isConnected is left as it was.
      try {
         if ( store != null ) {
            store.close();
         }
      }
      catch ( MessagingException me ) {
         // Ignore
      }
   }

   public int getMessageCount() {
      return messageCount;
   }

   public void setMessageCount(int count) {
      this.messageCount = count;
   }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol( String protocol ) {
    this.protocol = protocol;
  }
}
