/*
 * Receives JMS messages asynchronously and turns each text message into a file for a workflow
 * service. The message text is written as a ".jms" file under the data archive root, in a folder
 * built from the service's account name, workflow group, containing workflow and service name. The
 * file's absolute path is then passed to RealTimeManager.processEvent. Non-text messages are
 * skipped, and any failure is logged and emailed to the system administrator.
 */
package com.norsalor.bridgegate.services.jms;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * Async listener which is asynchronously called
 * when a message arrives.
 *
 */
public class JMSListenerThread implements MessageListener
    {

    String      queueName;
    Service     service;
    
    public JMSListenerThread(String queueName, Service svc)
        {
        this.queueName  = queueName;
        this.service    = svc;
        Log.debug(this.getClass(),"Starting thread for destination: " +queueName);
        }

    /**
     * Override from the interface to get an async receipt of the JMS message.
     */
    public void onMessage(Message message)
        {
        TextMessage msg = null;

        try
            {
            // Non-text messages return early, so no file is written and no event is raised.
            if (!(message instanceof TextMessage))
                {
                Log.debug(this.getClass(), "Message is not a TextMessage, cannot use.");
                return;
                }
            Log.debug(this.getClass(),"Processing JMS Message");
            
            msg = (TextMessage) message;

            File file = new File(BridgeGateController.getInstance().getDataArchiveRootDir()
                    +File.separator+service.getAccountName()
                    +File.separator+service.getWFGroup()
                    +File.separator+service.getContainingWorkflow()
                    +File.separator+service.getName());
            file.mkdirs();
            File dir = file.getCanonicalFile();
            // Colons are replaced so the ID can be a file name; for example, "ID:q:7" becomes
            // "ID_q_7.jms".
            String messageId = msg.getJMSMessageID().replace(':', '_');
            file = new File(file.getAbsoluteFile() + File.separator + messageId+".jms");
            // Rejects IDs whose canonical path lands outside the service folder, such as IDs
            // containing separators or "..".
            if (!dir.equals(file.getCanonicalFile().getParentFile()))
                {
                Log.error(this.getClass(), "JMS message ID does not resolve to a file in " + dir + ", cannot use: " + messageId);
                return;
                }
            // getBytes uses the platform default charset.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(msg.getText().getBytes());
            }

            // This runs after try-with-resources has closed the stream, so the processed file is
            // complete.
            RealTimeManager rt = RealTimeManager.getInstance();
            rt.processEvent("BridgeGateJMS", file.getAbsolutePath(), service );
            Log.debug(this.getClass(),"MESSAGE RECEIVED FOR " +queueName +".  Message: " +msg.getText());
        
            }
        catch (Throwable t)
            {
            t.printStackTrace();
            // Any Throwable, including write failures, ends here after the stack trace is printed.
            BridgeGateController.sendSysAdminErrorEmail(
                    LocalizedText.getLocalizedString("ERR_JMS_CREATE_Q"),LocalizedText.getLocalizedString("ERR_JMS_CREATE_Q") + t.getMessage());
            }
        }
    }
