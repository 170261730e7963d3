package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.gui.control.Session;

import java.util.ArrayList;

/**
 * Queue of mark (lock) and unmark (unlock) requests. It runs like a TransferQueue but has no
 * progress dialog and only the server tree, which shows the locks, is rebuilt afterwards.
 */
public class MarkQueue extends TransferQueue {

    public MarkQueue(String serverUrl) {
        super(serverUrl);
    }

    /**
     * refreshLocal is not used. Only the server tree, which shows the locks, is rebuilt.
     */
    protected void finished(ArrayList<String> messages, boolean refreshLocal) {
        Object currentSash = Session.getAttribute("CURRENT_SASH");
        // Once the transfer screen has been left, the messages are dropped and nothing is rebuilt.
        if (currentSash instanceof TransferSash) {
            for (String message : messages)
                ((TransferSash) currentSash).append(message);
            TransferController.createRemoteTree(false);
        }
    }
}
