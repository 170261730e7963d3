package com.norsalor.email;

import com.mirrorworlds.lifestreams.mail.tnef.JTnef;
import com.mirrorworlds.lifestreams.mail.tnef.TnefAttachment;
import com.mirrorworlds.lifestreams.mail.tnef.TnefMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

/**
 * Splits one mail message into plain bodies, HTML bodies, attachments and unrecognized parts, all
 * collected once in the constructor.
 */
public class EmailReader implements Serializable  {
    
    private static final long serialVersionUID = 1L;
    
    private Message msg;
    // holds the inbox of this message
    private Folder inbox;
    // holds the plain body
    private String textBody;
    // holds the html formatted message
    private String htmlBody;    
    // holds the attachment parts
    private ArrayList attachmentParts = new ArrayList();
    // holds the raw, plain text bodyparts
    private ArrayList plainBodyParts = new ArrayList();
    // holds the html formatted bodypart
    private ArrayList htmlBodyParts = new ArrayList();
    // holds parts whose type is not recognized
    private ArrayList unknownParts = new ArrayList();
    // used to decide wether this is a forwarded message or not
    private boolean isForwarded;
    //check if forwarded message has attachment or not
    private boolean hasMoreAttachments = false;
    
    /**
     * Read cursors for the getNext* methods; each only moves forward, so every list can be walked
     * once per instance.
     */
    private int plainIndex;
    private int htmlIndex;
    private int attachmentIndex;
    private int unknownIndex;

    /**
     * All parts are read here, so the content must still be readable while this runs; failures are
     * only logged, which leaves the lists partly filled.
     */
    public EmailReader(Message msg, Folder inbox) {
        this.msg = msg;
        this.inbox = inbox;
        processMessage(msg);
    }
    
    /**
    * Simple Getter: Since all parts are already fetched after
    * construction of this class, this is esp. usefull for moving operations
    * @return the original message
    */
    public Message getMessage() {
        return msg;
    }
    
    /**
    * Return list of attachments
    * @return - list of all attachments
    */
    public ArrayList getAllAttachments(){
        return this.attachmentParts;
    }
    
    /**
    * Getter: If there are already all fetched in a cached list,
    * this method will return the first, second, tirth, whatever 
    * part was fetched on the next call. If no (more) parts are found,
    * NULL is returned. So this can easily be used in a while / for loop
    * @return the next bodypart in a String or NULL
    */
    public String getNextPlainBodyPart() {
        // Returns null once the cursor reaches the end of the list; an empty list gives null on
        // the first call.
        if (plainIndex == plainBodyParts.size()){
           return null;
        }
        String returnedText = (String) plainBodyParts.get(plainIndex);
        plainIndex++;
        return returnedText;
    }

    /**
    * Getter: If there are already all fetched in a cached list,
    * this method will return the first, second, tirth, whatever 
    * part was fetched on the next call. If no (more) parts are found,
    * NULL is returned. So this can easily be used in a while / for loop
    * @return the next bodypart in a String or NULL
    */
    public String getNextHTMLBodyPart() {
        // Same one-pass cursor as the plain list; a second loop over the same instance gets null
        // straight away.
        if (htmlIndex == htmlBodyParts.size()) {
            return null;
        }
        String returnedText = (String) htmlBodyParts.get(htmlIndex);
        htmlIndex++;
        return returnedText;
    }

    /**
    * Getter: If there are already all fetched in a cached list,
    * this method will return the first, second, tirth, whatever 
    * part was fetched on the next call. If no (more) parts are found,
    * NULL is returned. So this can easily be used in a while / for loop
    * @return the next unknown part, or NULL.
    */
    public Part getNextUnknownBodyPart() {
        // Holds Part objects, not Strings, because these parts are kept unread.
        if (unknownIndex == unknownParts.size()) {
            return null;
        }
        Part returnedPart = (Part) unknownParts.get(unknownIndex);
        unknownIndex++;
        return returnedPart;
    }

    
    /** 
    * Read the content of the given message. This Method is called by the
    * constructor of this class. After execution, the plain and html
    * bodyparts and a list with the attachments (or Bodyparts with
    * contenttype="names") are generated.
    * @param m the message to read
    */
    private void processMessage(Message m) {

        try {
            // Throws a NullPointerException when getFrom() returns null, and the catch below then
            // stops processing the whole message.
            m.getFrom().toString();
            // A multipart message is split part by part. Any other message is stored whole in
            // exactly one list, chosen by its content type.
            if (m.isMimeType("multipart/*")) {
                    Multipart mp = (Multipart)m.getContent();
                    int size = mp.getCount();
                    for (int j=0; j<size; j++) {
                        BodyPart bp = mp.getBodyPart(j);
                        processBodyPart(bp);
                    }
            } else {
                m.getContentType();
                ContentType ct = new ContentType(m.getContentType());
                // The whole message is stored as the part itself, so callers of getAllAttachments
                // may get a Message as well as BodyParts.
                
                if (ct.match("APPLICATION/OCTET-STREAM")) {                    
                    attachmentParts.add(m);
                } else {
                    String contentType = m.getContentType();
                    contentType = contentType.toLowerCase();
                    // This is a substring test on the full header, so a type whose parameters
                    // contain "text/plain" also matches.
                    if (contentType.indexOf("text/plain") != -1) {
                        plainBodyParts.add(m.getContent());
                    } else if (contentType.indexOf("text/html") != -1) {
                        htmlBodyParts.add(m.getContent());
                    } else {
                        unknownParts.add(m);
                    }
                }                
            }
        } catch (Exception e) {
        		// Any exception ends processing without rethrowing, and whatever was collected
        		// before it stays in the lists.
        		Log.debug(getClass(), LocalizedText.getLocalizedString("PROCESS_MSG_EXCEPTION_") + e.getMessage());
        }
    }    
    
    /**
    * Process a single Bodypart of a Multi-Part message and divide the content  
    * into contents, attachments and alternative representations
    * @param bp the bodypart, either "flat" or a MultiPart, which may be
    *	      inserted to the related lists.
    * @throws Exception on any exception of an occurring Method called here.
    */
    private void processBodyPart(BodyPart bp) throws Exception{
        String ct = bp.getContentType();
        ct = ct.toLowerCase();
        // The alternatives are recursed into, so both the text and the HTML version are added to
        // their lists, not just one of them.
        if (bp.isMimeType("multipart/*")) {
            MimePart part = (MimePart) bp;
            if (part.getContent() instanceof MimeMultipart) {
               MimeMultipart multi = (MimeMultipart) part.getContent();
               for (int k = 0; k < multi.getCount(); k++) {
                     BodyPart thisPart = multi.getBodyPart(k);
                     processBodyPart(thisPart);
               }             
            }
            else {
                unknownParts.add(part);
            }
        }
        else if (ct.indexOf("application/ms-tnef") != -1) {
            // A TNEF part without "name=" in its content type is dropped and lands in no list at
            // all.
            if (ct.indexOf("name=") != -1){
                // write the TNEF part to winmail.dat and log its contents
                byte[] bytes = new byte[1024];                
                // Writes to the fixed relative path "winmail.dat" in the working directory,
                // replacing any earlier copy. Two readers running at once would write to the same
                // file.
                try (BufferedInputStream bis = new BufferedInputStream(bp.getInputStream());
                     FileOutputStream fos = new FileOutputStream("winmail.dat");
                     BufferedOutputStream bos = new BufferedOutputStream(fos);) {
                    
                    int byteCount;
                    // read returns -1 at end of stream; a zero-byte read writes nothing and the
                    // loop goes on.
                    while ((byteCount = bis.read(bytes, 0, 1024)) > -1) {
                        bos.write(bytes, 0, byteCount);
                    }
                }

                // The TNEF contents are only printed and logged; none of them are added to
                // attachmentParts.
                try {
                    String filename = "winmail.dat";
                    TnefMessage msg = JTnef.createTnefMessage(filename);

                    msg.printInfo();

                    int count = msg.getCount();

                    for (int i = 0; i < count; i++) {
                       TnefAttachment a = msg.getAttachmentAt(i);
                       Log.debug(getClass(), "   -- ");
                       a.printInfo();
                    }
                }  catch (Exception e) {
                    Log.debug(getClass(), LocalizedText.getLocalizedString("_EXCEPTION_") + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (ct.indexOf("message/rfc822") != -1) {
            if (bp instanceof MimePart) {
                MimePart part = (MimePart) bp;
                // try to detect disposition for attachment.
                String disposition = part.getDisposition();
                // The disposition value is compared without its parameters and ignoring case;
                // other parts are opened as embedded messages.
                if (disposition != null && disposition.equalsIgnoreCase(Part.ATTACHMENT)) {
                    attachmentParts.add(part);
                }
                else if (part.getContent() instanceof MimeMessage) {
                    // embedded message: process it like a top-level message
                    MimeMessage mimeMsg = (MimeMessage) part.getContent();
                    // Reuses processMessage, so the nested message's parts go into this reader's
                    // lists. An exception inside it is caught there and does not stop the outer
                    // loop.
                    processMessage(mimeMsg);
                }
                else {
                    unknownParts.add(part);
                }
            }
            else {
                unknownParts.add(bp);
            }
        } else {
            // Any part whose content type carries a name parameter is treated as an attachment,
            // even text/plain.
            if (ct.indexOf("name=") != -1) {
                // this is an attachment            
                attachmentParts.add(bp);
            } else {
                // A non-multipart part with no name and no text type is dropped, not added to
                // unknownParts.
                if (ct.indexOf("text/plain") != -1) {
                    plainBodyParts.add(bp.getContent());
               } else if (ct.indexOf("text/html") != -1) {
                  htmlBodyParts.add(bp.getContent());
               }
            }
         }
    }
    
    /**
    * Delete the current message on execution of this method.
    */
    public void deleteMessage() throws Exception {
        try {
            msg.setFlag(Flags.Flag.DELETED, true);
            Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_DEL_"));
            // Closing with expunge=true removes every message flagged deleted in the folder, not
            // just this one, and leaves the folder closed for other readers.
            inbox.close(true);
        } catch (Exception e) {
            // e is never null inside a catch block, so this check is always true.
            if (e != null) {
                Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_SET_FLG_") + Flags.Flag.DELETED);
                Log.debug(getClass(), LocalizedText.getLocalizedString("PROCESS_MSG_EXCEPTION_") + e.getMessage());

            }
        }
    }    
    
    /**
    * Set a flag on the message.
    * @param fg The Flag
    * @param flag Setting: set or unset.
    */ 
    public void setFlag(Flags.Flag fg, boolean flag) throws Exception {
        // Only sets the flag; the change may not reach the server until the folder is closed.
        msg.setFlag(fg, flag);
        Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_SET_FLG_") + fg); 
    }
}
