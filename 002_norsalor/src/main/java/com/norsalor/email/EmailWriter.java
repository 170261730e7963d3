/*
 * Builds and sends one SMTP message per sendEmail call, using the Email object for server,
 * security, addressing, body and attachments. It turns the server string and flags into session
 * properties, builds a multipart message with one body part and optional attachment parts, and
 * sends it through Transport. The outcome goes into a thread-local EmailResponse, so a caller
 * reads getResponse on the same thread after sending. getErrMsg adds localized hints to known SMTP
 * error texts, and BGMimeMessage lets a supplied Message-ID replace the generated one, which is
 * then written back onto the Email.
 */
package com.norsalor.email;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class EmailWriter implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * sendEmail appends the charset name to these prefixes, e.g. "text/html; charset=" plus
     * "UTF-8".
     */
    private static final String HTML_TYPE = "text/html; charset="; 
    private static final String PLAIN_TYPE = "text/plain; charset="; 
        
    private static final String ISO_LATIN_1 = "ISO-8859-1";
    /**
     * Compared as a resolved Charset, so any alias of windows-1252 also matches.
     */
    private static final Charset WIN_LATIN_1 = Charset.forName("windows-1252");
    /**
     * Lazy singleton. The response is kept per thread, so each caller reads the outcome of its own
     * last send.
     */
    private static EmailWriter writer;
    /**
     * withInitial means a thread that has never sent gets a freshly constructed EmailResponse
     * instead of null.
     */
    private static final ThreadLocal<EmailResponse> thisResponse = ThreadLocal.withInitial(EmailResponse::new);
    
    /**
     * Synchronized so that concurrent first calls create just one instance; the instance keeps no
     * per-send fields.
     */
    public static synchronized EmailWriter getInstance() {
        if (writer == null) {
           writer = new EmailWriter();
        }
        return writer;
    }
    
    public EmailResponse getResponse() {
        return thisResponse.get();
    }

    public void sendEmail(Email email) {
        // System properties serve as defaults for lookups, while the puts below change only this
        // object.
        Properties props = new Properties(System.getProperties());
        String server = email.getMailServer();
        String port = "";
        // The index must be above zero, so a leading colon is not taken as a separator;
        // "mailhost:587" gives host "mailhost" and port "587", and everything after the first
        // colon becomes the port.
        if (server.indexOf(":") > 0) {
            // port number provided with server name, parse host and port from configuration
            port = server.substring(server.indexOf(":") + 1);
            server = server.substring(0, server.indexOf(":"));
        }

        props.put("mail.smtp.host", server);

        Session mailSession = null;
        // port starts as "" and is never null here; when it stays empty, no mail.smtp.port entry
        // is added.
        if (port != null && port.length() > 0) {
            props.put("mail.smtp.port", port);
        }

        // TLS check
        if (email.useTls()) {
            //STARTTLS
            props.put("mail.smtp.starttls.enable","true");

            //manually setting TLS versions/protocols if configuration set. Recommend default protocol to be used.
            try {
                // Any exception here is printed and swallowed, so STARTTLS stays on with default
                // protocols; {"TLSv1.2","TLSv1.3"} is joined as "TLSv1.2 TLSv1.3".
                String[] protocols = BridgeGateController.getInstance().getTlsProtocols();
                if (protocols != null && protocols.length > 0 ) {
                    props.put ("mail.smtp.ssl.protocols", String.join(" ", protocols));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Independent of the TLS branch, so both properties can be set together.
        if (email.useSsl()) {
            props.put("mail.smtp.ssl.enable","true");
        }
        
        // email timeout
        props.put("mail.smtp.timeout", BridgeGateController.getMailSmtpTimeout());

        // Session.getInstance creates a new session on each call, so the properties built for this
        // send take effect.
        if( email.isAuthRequired() ) {
            props.put("mail.smtp.auth", "true");
            mailSession = Session.getInstance(props, new SMTPAuthenticator(email.getUsername(), email.getPassword()));
        } else {
            mailSession = Session.getInstance(props, null);
        }

        // BGMimeMessage (extends MimeMessage) allows overriding the Message-ID
        BGMimeMessage msg = new BGMimeMessage(mailSession, email.getMessageIdOverride());

        try {
            // Properties are only iterated when debug logging is enabled; logging failures must
            // not stop the send.
            if (Log.isDebug(getClass())) {
                Log.debug(getClass(), () ->  " EmailWriter Properties:\r\n ");
                props.forEach((key, value) -> Log.debug(getClass(), key + ": " + value));
            }
        } catch (Exception ex) {
            Log.debug(getClass(), () -> " Error: ", ex);
        }
        
        // Declared outside the try so the MessagingException handler can name the last attachment
        // processed.
        boolean invalidFileNameFound = false;
        String fileName = "";
        try {
            msg.setFrom(new InternetAddress(email.getMailFrom()));
    
            // Accepts a comma-separated list; a malformed address throws AddressException, handled
            // first below.
            InternetAddress[] tos = InternetAddress.parse(email.getMailTo());
            msg.addRecipients(Message.RecipientType.TO, tos);
            if (email.getMailCC() != null && email.getMailCC().length() > 0) {
                InternetAddress[] ccs = InternetAddress.parse(email.getMailCC());
                msg.addRecipients(Message.RecipientType.CC, ccs);
            }
            if (email.getMailBCC() != null && email.getMailBCC().length() > 0) {
                InternetAddress[] bccs = InternetAddress.parse(email.getMailBCC());
                msg.addRecipients(Message.RecipientType.BCC, bccs);
            }
            
            // The subject is always encoded as UTF-8, whatever charset the body uses.
            msg.setSubject(email.getSubject(), "UTF-8");
            Date sentDate = new Date();
            msg.setSentDate(sentDate);
            // The same Date goes into the header and back onto the Email, so the caller sees the
            // sent timestamp.
            email.setSentDate(sentDate);
    
            // Create a multi-part to hold the text and attachments
            MimeMultipart multipart = new MimeMultipart();
    
            // Create a body message part
            BodyPart bodypart = new MimeBodyPart();
           
            // Null or windows-1252 falls back to ISO-8859-1; an unknown name makes Charset.forName
            // throw, which ends in the generic error response.
            String charsetName = email.getCharsetName();
            if (charsetName == null || 
                WIN_LATIN_1.equals(Charset.forName(charsetName))) {
                charsetName = ISO_LATIN_1;                
            }
             
            // An HTML body with "UTF-8" gives "text/html; charset=UTF-8".
            String type = email.isHtmlContent() ? HTML_TYPE : PLAIN_TYPE;
            type += charsetName;
                                          
            bodypart.setContent(email.getBody(), type);
    
            // Add the first body part to the multi-part
            multipart.addBodyPart(bodypart);
    
            //attachments
            if (email.isAsAttachment()) {
                //Get the attachments
                 Iterator itr = email.getAttachmentMap().keySet().iterator();
                 // Each map key yields one attachment part, in the key set's iteration order.
                 while (itr.hasNext()) {
                     
                    Object key = itr.next();
                    fileName = (String) key;
                    // fall back to a default name when none is given
                    if (fileName == null || fileName.length() == 0) {
                        fileName = "attachment.txt";
                    }
                    // An invalid name does not stop the attachment; it only flags that any later
                    // MessagingException, including one from Transport.send, is reported as a
                    // file-name error.
                    if (!FileUtil.validateFileName(fileName)) {
                        invalidFileNameFound = true;
                    }
                    // A value that is neither DataStream nor File leaves this default-constructed
                    // DataStream as the content.
                    DataStream dc = new DataStream();
                    Object attachedObject = email.getAttachmentMap().get(key);
                        
                    if (attachedObject instanceof DataStream) {
                        dc = (DataStream) attachedObject;
                    }
                    else if (attachedObject instanceof File) {
                        dc = new DataStream((File) attachedObject);
                    }
                   
                    Log.debug(getClass(), "Attached file [ " + fileName + " ]");       
    
                    MimeBodyPart attach = null;
                    attach = new MimeBodyPart();
                    DataSource ds = null;
                    ByteArrayDataSource source;
                    try {
                        // A read failure is rethrown as MessagingException so it reaches the same
                        // handler as other message errors.
                        source = new ByteArrayDataSource(dc.getAsByteArray(),
                                                            "application/octet-stream");
                        
                    }
                    catch (Exception e) {
                        throw new MessagingException(e.getMessage());
                    }
                    attach.setDataHandler(new DataHandler((DataSource) source));
                    
                    // The name is inserted into the disposition as given, inside double quotes.
                    attach.setDisposition("attachment; filename=\"" + fileName + "\"");
                    attach.setFileName(fileName);                       
                    multipart.addBodyPart(attach);
                 }
            }
           
            // Put parts in message
            msg.setContent(multipart);
    
            // send email
            Transport.send(msg);
            // the Message-ID the message went out with, for the sender to read back
            email.setMessageIdOverride(msg.getMessageID());
            // Set only after Transport.send returns and the Message-ID has been copied back onto
            // the Email.
            thisResponse.set(new EmailResponse(true, "Success", "200"));
           
        } catch (AddressException ae) {
            // Must precede the MessagingException catch, since AddressException is a subclass of
            // it.
            thisResponse.set(new EmailResponse(false, getErrMsg(ae.getMessage()), "500"));
        } catch (MessagingException ae) {
            if (invalidFileNameFound) {
                // The attachment name fills the placeholder of the localized text, then the second
                // localized message follows.
                DynamicText dynamicText = new DynamicText(LocalizedText.getLocalizedString("ERR_FILE_NAME_DYNAMIC"));
                dynamicText.setNextPlaceHolder(fileName);
                thisResponse.set(new EmailResponse(false, dynamicText.getText() +
                                                 " " + LocalizedText.getLocalizedString("ERR_FILE_NAME"), "500"));
                
            } else {
                // toString includes the exception class name as well as its message, and getErrMsg
                // searches all of it.
                thisResponse.set(new EmailResponse(false, getErrMsg(ae.toString()), "500"));
            }
        } catch (Exception ex) {
            // Any other failure, including runtime ones such as a bad charset name, gets the coded
            // key with no detail.
            thisResponse.set(new EmailResponse(false, LocalizedText.encodeKey("ERR_SENDING_EMAIL"), "500"));
        }
    }

    /**
     * Parse email error message to have enhanced output.
     * @param inMsg
     * @return String enhanced message
     */
    public String getErrMsg(String inMsg) {
        // Each matching phrase appends a localized key, "<br> " and the full message, so two
        // matches repeat inMsg twice; null gives "".
        String retVal = "";
        if (inMsg != null) {
            if (inMsg.indexOf("Unknown SMTP host") > -1) {
                retVal = retVal + LocalizedText.encodeKey("ERR_UNREACH_HOST_")
                            + "<br> " +inMsg;
            }
            if (inMsg.indexOf("Invalid Address") > -1) {
                retVal = retVal + " " + LocalizedText.encodeKey("ERR_INVALID_ADDR_")
                            + "<br> " + inMsg;
            }
            if (inMsg.indexOf("list of allowed rcpthosts") > -1) {
                retVal = retVal + " " + LocalizedText.encodeKey("ERR_DOMAIN_NOT_ALLOWED")
                            + "<br> " + inMsg;
            }
            
            if (inMsg.indexOf("Relaying denied") > -1) {
                retVal = retVal + " " + LocalizedText.encodeKey("ERR_RELAY_DENIED")
                            + "<br> " + inMsg;
            }
            // No known phrase matched, so the original text is returned unchanged.
            if (retVal.length() == 0) {
                retVal = inMsg;
            }
        }
        return retVal;
    }
    
    /**
     * An inner class, so instances are created from an EmailWriter instance, as sendEmail does.
     */
    class BGMimeMessage extends MimeMessage {
        private String overrideMessageId = "";
        
        public BGMimeMessage(Session session, String override) {
            super(session);
            overrideMessageId = override;
        }
        
        /**
         * Replaces the default Message-ID generation. When the override is empty or null, the
         * default Message-ID generation is used.
         */
        protected void updateMessageID() throws MessagingException  {
            // MimeMessage calls this while updating headers during saveChanges, which
            // Transport.send triggers before sending.
            if (overrideMessageId != null && overrideMessageId.length() > 0) {
                setHeader("Message-ID", overrideMessageId);
            } else {
                super.updateMessageID();
            }
        }        
    }
       
    /**
     * The session asks this authenticator for credentials only when mail.smtp.auth is set, i.e.
     * when isAuthRequired was true.
     */
    class SMTPAuthenticator extends Authenticator {
        String userName = null;
        String password = null;
        
        public SMTPAuthenticator(String u, String p) {
            userName = u;
            password = p;
        }
        
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(userName, password);
        }
    } 
}
