package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SessionBase;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Sends queued TransferItems, in push order, to the portal servlet at serverUrl: import (0)
 * downloads a file into the local account tree, export (1) uploads it with its comment and group
 * id, mark (2) and unmark (3) lock or unlock it, delete (4) removes it. Requests use the portal
 * framing of GUIServletConnection: auth header, request code, UTF parameters; replies are UTF
 * lines, "_X1" for success. Progress goes to the bar and dialog the callers store in the Session
 * under TRANSFER_PROGRESS_BAR and TRANSFER_PROGRESS_BAR_DIALOG.
 */
public class TransferQueue {
    /** Request code per TransferItem type. */
    static final String[] CODES = { "_TQ_IMPORT", "_TQ_EXPORT", "_TQ_MARK", "_TQ_UNMARK", "_TQ_DELETE" };

    public final LinkedList<TransferItem> queue = new LinkedList<TransferItem>();
    protected final String serverUrl;
    protected final Display display = (Display) Session.getAttribute("DISPLAY");

    public TransferQueue(String serverUrl) {
        if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://"))
            serverUrl = "http://" + serverUrl;
        this.serverUrl = serverUrl;
    }

    public void push(TransferItem item) {
        queue.add(item);
    }

    /** Runs the queue on its own thread; the trees are refreshed once it has finished. */
    public void start() {
        // The account root is read once, on the calling thread, before the worker starts, and
        // every import of this run goes under it.
        final String root = BridgeGateController.getInstance().getAccountRootDir();
        new Thread("TransferQueue") {
            public void run() {
                runQueue(root);
            }
        }.start();
    }

    /**
     * Runs the queue in the caller's thread and writes imports under server_data of the account
     * root, where doSupport zips them when this returns.
     */
    public void startdownload() {
        runQueue(new File(BridgeGateController.getInstance().getAccountRootDir(), "server_data").getPath());
    }

    protected void runQueue(String localRoot) {
        final ArrayList<String> messages = new ArrayList<String>();
        boolean changedLocal = false;
        int done = 0;
        while (!queue.isEmpty()) {
            TransferItem item = queue.removeFirst();
            try {
                String reply = process(item, localRoot);
                // This is set for any import that did not throw, even one the server refused with
                // a reason, so the local tree is rebuilt then too.
                if (item.type == TransferItem.IMPORT)
                    changedLocal = true;
                if (reply != null)
                    messages.add(item.fileName + ": " + reply);
            } catch (Exception e) {
                Log.error(getClass(), "Transfer of " + item.fileName + " failed", e);
                messages.add(LocalizedText.getLocalizedString("FRG_UNABLE_CONN_") + " " + item.fileName + ": " + e.getMessage());
            }
            // Failed items count as well, so the bar ends at the number of items taken from the
            // queue.
            final int progress = ++done;
            syncExec(new Runnable() {
                public void run() {
                    ProgressBar bar = (ProgressBar) Session.getAttribute("TRANSFER_PROGRESS_BAR");
                    if (bar != null && !bar.isDisposed())
                        bar.setSelection(progress);
                }
            });
        }
        final boolean refreshLocal = changedLocal;
        // With no live display, finished never runs, and the collected messages are not shown.
        syncExec(new Runnable() {
            public void run() {
                finished(messages, refreshLocal);
            }
        });
    }

    /** Closes the progress dialog, logs the replies and rebuilds the transfer trees. */
    protected void finished(ArrayList<String> messages, boolean refreshLocal) {
        Shell dialog = (Shell) Session.getAttribute("TRANSFER_PROGRESS_BAR_DIALOG");
        if (dialog != null && !dialog.isDisposed())
            dialog.dispose();
        Session.setAttribute("TRANSFER_PROGRESS_BAR_DIALOG", null);
        Session.setAttribute("TRANSFER_PROGRESS_BAR", null);
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        // The dialog is always closed, but messages are shown and the trees rebuilt only while the
        // transfer screen is current.
        if (currentSash instanceof TransferSash) {
            TransferSash sash = (TransferSash) currentSash;
            for (String message : messages)
                sash.append(message);
            if (refreshLocal)
                TransferController.createLocalTree();
            TransferController.createRemoteTree(true);
        }
    }

    /** Sends one item; returns the server's message when it did not answer "_X1". */
    protected String process(TransferItem item, String localRoot) throws IOException {
        ArrayList<String> params = new ArrayList<String>();
        params.add(item.fileName);
        byte[] fileData = null;
        if (item.type == TransferItem.EXPORT) {
            // A null comment is sent as an empty string, since writeUTF cannot take null.
            params.add(item.comment == null ? "" : item.comment);
            params.add(String.valueOf(item.groupId));
            // Exports always read from the account root, even when runQueue was given the
            // server_data folder.
            fileData = Files.readAllBytes(new File(BridgeGateController.getInstance().getAccountRootDir(), item.fileName).toPath());
        } else if (item.type == TransferItem.MARK || item.type == TransferItem.UNMARK) {
            // A missing user name goes out as the text "null".
            params.add(item.userName == null ? "null" : item.userName);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(serverUrl).openConnection();
        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        // The whole body, file included, is built in memory first, so Content-length is known
        // before anything is sent.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        out.writeUTF(GUIServletConnection.buildAuthHeader(SessionBase.getLastLoginUserName(),
                SessionBase.getLastLoginPassword(), Version.getVersion()));
        // The item type indexes CODES, so it must be 0 to 4; any other value throws, and the item
        // is reported as failed.
        out.writeUTF(CODES[item.type]);
        for (String param : params)
            out.writeUTF(param);
        if (fileData != null) {
            // The upload is framed like the import reply: an 8-byte length, then the bytes.
            out.writeLong(fileData.length);
            out.write(fileData);
        }
        out.flush();
        con.setRequestProperty("Content-type", "application/octet-stream");
        con.setRequestProperty("Content-length", "" + byteOut.size());
        try (DataOutputStream dataOut = new DataOutputStream(con.getOutputStream())) {
            dataOut.write(byteOut.toByteArray());
        }

        try (DataInputStream in = new DataInputStream(con.getInputStream())) {
            if (item.type == TransferItem.IMPORT) {
                // Same reply as GUIServletConnection.receiveFile: a length, or -1 and a reason.
                long length = in.readLong();
                if (length < 0)
                    return in.readUTF();
                byte[] data = new byte[(int) length];
                in.readFully(data);
                File target = new File(localRoot, item.fileName);
                // This creates the folders of a nested name such as "a/b/c.xml" under the local
                // root.
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), data);
                return null;
            }
            StringBuilder reply = new StringBuilder();
            // All UTF strings up to the end of the stream are joined without a separator. An empty
            // reply joins to "", which is not "_X1", so it is reported as a message with no text.
            try {
                while (true)
                    reply.append(in.readUTF());
            } catch (EOFException end) {
                // end of the reply
            }
            return "_X1".equals(reply.toString()) ? null : reply.toString();
        }
    }

    private void syncExec(Runnable r) {
        if (display == null || display.isDisposed())
            return;
        // Already on the UI thread, for example when startdownload runs there, the work runs
        // inline.
        if (Thread.currentThread() == display.getThread())
            r.run();
        else
            display.syncExec(r);
    }
}
