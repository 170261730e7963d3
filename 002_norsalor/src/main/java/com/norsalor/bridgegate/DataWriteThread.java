/*
 * Runs on its own thread, taking DataBuffer items from a shared blocking queue and appending their
 * encoded bytes to an output stream per file name. The stream starts in memory and moves to a file
 * when archiving, compression, the workflow's flag or the in-memory size limit calls for it. run
 * polls while the active flag is set or the queue still holds items, so clearing the flag (close
 * does this) lets it drain and then stop. Buffers marked as send-now tokens are not written; they
 * drive the outbound SendData item for one relation instead. Errors are kept in bgException rather
 * than thrown, and the latch set through setCountDownLatch is counted down when run ends, so a
 * waiting caller can then read getException.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Strings;
import com.norsalor.bridgegate.adapter.DataStreamAdapter;
import com.norsalor.bridgegate.db.WorkFlowPersister;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The DataWriteThread writes data to a file. It gets data from
 * another thread via a queue.
 */
public class DataWriteThread extends Thread {
    // The charset to be used when using encoding
    private String charset = "UTF8";

    /**
     * Current write target: either the DataStream's in-memory ByteArrayOutputStream or a
     * FileOutputStream on its file. Null means the next write opens one.
     */
    private OutputStream boutStream = null;
    private BlockingQueue<DataBuffer> dataBufferList = null;
    private CountDownLatch latch = null;
    /**
     * Polled by run's loop and cleared by close and by run's finally block; the shown code never
     * sets it true, so callers do that through setDataBufferQueueActive.
     */
    private Boolean dataBufferQueueActive = false;

    /**
     * Name of the file whose stream is open. buildStreamFromFile uses it when the DataStream has
     * no file yet.
     */
    private String outFileName = null;

    private BridgeGateException bgException = null; // Any exception thrown in the thread.

    /**
     * While true, write creates the parent directory and, when the stream is first opened, writes
     * a byte order mark for UTF-16 charsets.
     */
    private boolean firstRun = false;

    /**
     * Once true, write keeps bytes in a file rather than in memory; after init the shown code only
     * ever sets it to true.
     */
    private boolean useFileBasedProc = false;

    private WFSession wfSession = null;

    private String outboundId;

    public void init(String charsetName, boolean firstRun, BlockingQueue<DataBuffer> dataBufferList, WFSession wfSession, boolean useFileBasedProc, String outboundId) throws Exception {
        this.firstRun = firstRun;

        // The resolved charset is the default for every buffer that carries no charset of its own,
        // and it alone decides the byte order mark.
        this.charset = BridgeGateController.getDefaultEncoding(charsetName);
        this.dataBufferList = dataBufferList;
        this.wfSession = wfSession;
        this.useFileBasedProc = useFileBasedProc;
        this.outboundId = outboundId;

        // use file based processing when the data is archived or compressed
        if (this.useFileBasedProc == false && wfSession.getWorkflow().getArchiveDataFlagByOutboundId(outboundId) ||
                wfSession.getWorkflow().hasCompressionEnabledOnSendData(outboundId)) {
            // Because && binds tighter than ||, compression on the outbound send data sets this no
            // matter what flag was passed in, while the archive flag is checked only when that
            // flag was false.
            this.useFileBasedProc = true;
        }

        try {
            // Any of the workflow getters may throw a NullPointerException, which the catch turns
            // into the plain thread name.
            setName("DataWriteThread" + (wfSession == null ? "" : String.format("%s/%s/%s", wfSession.getWorkflow().getAccountName(), wfSession.getWorkflow().getWfGroup().getName(), wfSession.getWorkflow().getName())));
        } catch (NullPointerException npe) {
            com.norsalor.util.log.Log.debug(getClass(), () -> "Problem accessing wfSession information", npe);
            setName("DataWriteThread");
        }
    }

    /**
     * Sets the Countdownlatch associated with this thread.
     *
     * @param latch
     */
    public void setCountDownLatch(CountDownLatch latch) {
        // run counts this latch down in its finally block, so it must be set before the thread
        // starts.
        this.latch = latch;
    }

    public CountDownLatch getCountDownLatch() {
        return this.latch;
    }

    /**
     * Sets the filename to write to.
     *
     * @param fileName
     * @throws Exception
     */
    public void setFileName(String fileName) throws Exception {
        // A null name or the same name keeps the open stream. A new name closes it so the next
        // write opens a stream for the new file.
        if (fileName != null) {
            if (!fileName.equals(outFileName)) {
                outFileName = fileName;
                if (boutStream != null) {
                    boutStream.close();
                    boutStream = null;
                }
            }
        }
    }

    /**
     * Returns any thrown exception.
     */
    public BridgeGateException getException() {
        return bgException;
    }

    /**
     * Sets the thrown exception to null. This will clear the current
     * exception prior to reuse.
     */
    public void clearException() {
        bgException = null;
    }

    /**
     * Closes the output stream.
     *
     * @throws BridgeGateException
     */
    synchronized public void close() throws BridgeGateException {
        // Clearing the flag lets run stop once the queue is empty; outFileName is reset so the
        // next setFileName reopens even for the same name. Close failures are only printed.
        this.setDataBufferQueueActive(false);
        if (boutStream != null) {
            try {
                boutStream.close();
                boutStream = null;
                outFileName = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Main thread method. Pulls data out of the queue mgr and writes
     * to a file.
     */
    @Override
    public void run() {
        IWorkflowItem sendDataWfItem = null;
        try {
            // The size check keeps the loop going after the flag is cleared until every queued
            // buffer is handled.
            while (this.isDataBufferQueueActive() || dataBufferList.size() > 0) {
                // The 2 ms timeout makes the loop recheck the active flag often; a null result
                // just means nothing arrived in time.
                DataBuffer dataBuffer = dataBufferList.poll(2, TimeUnit.MILLISECONDS);

                if (dataBuffer == null)
                    continue;

                // a send-now token triggers the send data item for the current relation
                if (dataBuffer.isDataBufferSendNowToken()) {
                    // The token's data is split on underscores and its second field read as the
                    // relation number. For example, a second field of 3 gives sequence 2, the
                    // index of the third temporary outbound file name below.
                    String[] split = dataBuffer.getData().toString().split("_");
                    int sendEachRelationSeq = Integer.parseInt(split[1]);
                    sendDataWfItem = wfSession.getWorkflow().getSendDataByOutboundId(outboundId).orNull();
                    if (sendDataWfItem != null) {
                        // The runtime message is placed on the matching Translate item before the
                        // send and cleared right after it, so it is only visible for this
                        // relation's send.
                        Translate translate = createRunTimeMessageForTranslate(sendDataWfItem, wfSession);


                        ((SendData) sendDataWfItem).setSendEachRelation(true);
                        ((SendData) sendDataWfItem).setSendEachRelationSeq(sendEachRelationSeq - 1);
                        ((SendData) sendDataWfItem).setSendEachRelationDataStream(wfSession.getTmpOutboundFileNameList(((SendData) sendDataWfItem).getOutboundId()).get(((SendData) sendDataWfItem).getSendEachRelationSeq()));

                        sendDataWfItem.setWfSession(wfSession);

                        this.executeSendDataForSendEachRelation(sendDataWfItem, wfSession);

                        clearRunTimeMessageForTranslate(translate, wfSession);
                    }
                } else {
                    // write stores its own errors in bgException instead of throwing, so one
                    // failed buffer does not end the loop.
                    write(dataBuffer);
                }
            }
        } catch (Exception e) {
            // set the exception for thread access
            bgException = new BridgeGateException(LocalizedText.encodeKey("DATA_WRITE_MGR_EXCEPTION_") + e.getMessage(), e);
            // Any exception out of the loop, such as a malformed token number, ends the thread
            // with the error kept for getException.
            com.norsalor.util.log.Log.exception(getClass(), e);
        } finally {
            // Counted down on every exit so a waiting caller is never left blocked.
            latch.countDown();
            this.setDataBufferQueueActive(false);
            // Uses only the last SendData item that a token fetched. A status summary is added
            // only for a "Data Stream" adapter that logged at least one send.
            if (sendDataWfItem != null && ((SendData) sendDataWfItem).getOutboundTemplate() != null && ((SendData) sendDataWfItem).getOutboundTemplate().getAdapterOrNull(wfSession, sendDataWfItem.getId()) != null
                    && "Data Stream".equals(((SendData) sendDataWfItem).getOutboundTemplate().getAdapter(wfSession, sendDataWfItem.getId()).getAdapterType())
                    && ((SendData) sendDataWfItem).getDataStreamSendOutDataLogCount() > 0) {

                String outboundName = ((SendData) sendDataWfItem).getOutboundTemplate().getOutboundName();
                // If the template has no outbound name, the adapter's OUTBOUND_NAME attribute is
                // used instead.
                if (outboundName == null || outboundName.length() == 0)
                    outboundName = (String) ((SendData) sendDataWfItem).getOutboundTemplate().getAdapterAttributeMap().get("OUTBOUND_NAME");

                // No summary is written for STATIC_DATA sources or when neither name source gives
                // a name.
                if (outboundName != null && outboundName.length() != 0 && !"STATIC_DATA".equals(((SendData) sendDataWfItem).getSourceType())) {
                    EncodeableMessage encMsg = new EncodeableMessage("FRG_SND_OUT_DATASTREAM_DATA_USING_");
                    encMsg.addArgument(outboundName);
                    encMsg.addArgument("" + ((SendData) sendDataWfItem).getDataStreamSendOutDataLogCount());
                    ((SendData) sendDataWfItem).appendStatusMessage(LocalizedText.encodeMessage(encMsg));
                }
            }
        }
    }

    /**
     * Write the contents of the encoding buffer
     * to a file.
     */
    synchronized private void write(DataBuffer dataBuffer) throws Exception {
        DataStream ds = null;

        // set the data buffer file name
        try {
            // This runs before the null check, so a buffer without a file name keeps the current
            // stream open, is logged at debug and is dropped.
            setFileName(dataBuffer.getFileName());

            if (dataBuffer.getFileName() == null) {
                com.norsalor.util.log.Log.debug(getClass(), () -> "\n\nNo file name for writer");
                return;
            }

            // first run
            if (firstRun == true) {
                // Only on the first run is the parent directory made, and only when it is missing.
                File pathFile = new File(FileUtil.getPathFromFileName(dataBuffer.getFileName()));
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                pathFile = null;
            }

            // get the streams for the file
            ds = wfSession.getTmpOutboundFileName(dataBuffer.getFileName(), outboundId);

            // check to see if the workflow switched to file based processing since initialization of the thread
            if (useFileBasedProc == false && wfSession.getWorkflow().isUseFileBasedProc()) {
                // The workflow's flag may have been turned on by other code since init. If a
                // stream is already open, its in-memory bytes are moved into the file.
                useFileBasedProc = true;
                if (boutStream != null)
                    buildStreamFromFile(ds);
            }

            if (boutStream == null) {
                if (useFileBasedProc == false) {
                    // Archiving needs the data on disk, so file mode is chosen and recorded on the
                    // workflow.
                    if (wfSession == null || wfSession.getWorkflow().archiveTransactionData() == true) {
                        useFileBasedProc = true;
                        wfSession.getWorkflow().setUseFileBasedProc(true);
                    } else {
                        buildStreamInMem(ds);

                        // The limit is checked against both this buffer and what the stream
                        // already holds. For example, with a limit of 1,000,000, a
                        // 1,200,000-length buffer switches to file mode and buildStreamFromFile
                        // then copies the bytes built so far.
                        if (dataBuffer.length() > BridgeGateController.getInstance().getInMemMaxSize() ||
                                ds.getDataStreamSize() > BridgeGateController.getInstance().getInMemMaxSize()) {
                            useFileBasedProc = true;
                            wfSession.getWorkflow().setUseFileBasedProc(true);
                        }
                    }
                }

                if (useFileBasedProc == true) {
                    buildStreamFromFile(ds);
                }

                if (firstRun == true) {
                    firstRun = false;

                    // Written once, before any data: FE FF for big-endian and FF FE for
                    // little-endian. Other charsets get no mark.
                    if ("UTF-16".equals(charset) || "UTF-16BE".equals(charset)) {
                        boutStream.write(0xfe);
                        boutStream.write(0xff);
                    } else if ("UTF-16LE".equals(charset)) {
                        boutStream.write(0xff);
                        boutStream.write(0xfe);
                    }
                }
            } else {
                // Check the size again, in case a file stream was created when the size of the mstream reached its limit.
                // Pick up the data from the mstream if moved to file
                if (useFileBasedProc == false &&
                        ds.getFile() == null &&
                        (dataBuffer.length() > BridgeGateController.getInstance().getInMemMaxSize() ||
                                ds.getDataStreamSize() > BridgeGateController.getInstance().getInMemMaxSize())) {
                    // Reached when an in-memory stream is open, not yet backed by a file, and this
                    // buffer or the stored bytes pass the limit. The data moves to the file before
                    // this buffer is written.
                    useFileBasedProc = true;
                    wfSession.getWorkflow().setUseFileBasedProc(true);
                    buildStreamFromFile(ds);
                }
            }

            // Cleared on every path so later buffers never make directories or write a mark again.
            firstRun = false;

            String charsetLocal = charset;

            // A non-empty charset on the buffer overrides the thread's charset for this buffer
            // only.
            if (dataBuffer.getCharset() != null && dataBuffer.getCharset().length() > 0) {
                charsetLocal = dataBuffer.getCharset();
            }

            if ("UTF-16".equals(charsetLocal)) {
                // Java's "UTF-16" encoder puts a byte order mark before each string, so the
                // big-endian form is used to avoid a mark in front of every buffer after the one
                // written at the start.
                charsetLocal = "UTF-16BE";
            }

            byte[] bytes = null;

            // With NONE, each char is cut to its low 8 bits: U+00E9 becomes 0xE9, while U+0141
            // becomes 0x41, losing its high byte.
            if ("NONE".equals(charsetLocal)) {
                int length = dataBuffer.length();
                char[] chars = new char[length];
                bytes = new byte[length];

                dataBuffer.getData().getChars(0, length, chars, 0);

                for (int count = 0; count < length; count++) {
                    bytes[count] = (byte) chars[count];
                }
            } else {
                bytes = dataBuffer.getData().toString().getBytes(charsetLocal);
            }

            // Buffers of 5 MiB (5,242,880 bytes) or more are written in pieces of that size. For
            // 12 MiB the writes are 5, 5 and 2 MiB: after the second write start is 10 MiB, 10 + 5
            // exceeds 12, so len drops to the 2 MiB left.
            int maxWindows = 5 * 1024 * 1024;

            // If the data is very large, write it in chunks
            if (bytes.length >= maxWindows) {
                int start = 0;
                int len = maxWindows;

                while (start < bytes.length) {
                    boutStream.write(bytes, start, len);
                    start = start + len;
                    if ((start + len) > bytes.length) {
                        len = bytes.length - start;
                    }
                }
            } else {
                boutStream.write(bytes);
            }
        } catch (Exception e) {
            String msg = null;
            // In file mode the message names the file path so permission problems can be traced.
            if (useFileBasedProc == true)
                msg = ". Error writing to " + (ds != null && ds.getFile() != null ? ds.getFile().getAbsolutePath() : "") + ", check the file and directory permissions.";

            String exceptionMsg = " error writing bytes: " + (dataBuffer != null ? dataBuffer.length() : "0") +
                    (msg != null && msg.length() > 0 ? msg : "");
            // After logging, the error is stored in bgException rather than rethrown, so run goes
            // on to the next buffer.
            com.norsalor.util.log.Log.exception(getClass(), e);
            com.norsalor.util.log.Log.error(getClass(), exceptionMsg);

            // set the exception for thread access
            bgException = new BridgeGateException(LocalizedText.encodeKey("DATA_WRITE_MGR_EXCEPTION_") + exceptionMsg, e);
        }
    }


    /**
     * Drops any file tied to the DataStream and writes into its in-memory stream instead.
     */
    private void buildStreamInMem(DataStream ds) {
        if (ds.getFile() != null)
            ds.dirtyRemoveFile();

        boutStream = ds.getMStream();
    }

    /**
     * Detaches the in-memory bytes from the DataStream, opens its file for append (taking
     * outFileName when no file is set yet) and copies those bytes in, so nothing written before
     * the switch is lost.
     */
    private void buildStreamFromFile(DataStream ds) throws IOException {
        ByteArrayOutputStream os = null;
        if (ds.getMStream() != null) {
            os = ds.getMStream();
            ds.dirtyRemoveMStream();
        }

        if (ds.getFile() == null)
            ds.setFile(new File(outFileName));

        // The directory is made whenever the file does not exist yet, so opening the stream does
        // not fail on a missing path.
        if (ds.getFile() == null || ds.getFile().exists() == false) {
            File pathFile = new File(FileUtil.getPathFromFileName(outFileName));
            pathFile.mkdirs();
        }

        try {
            // Append mode keeps bytes already in the file, such as those written before
            // setFileName closed an earlier stream for it.
            boutStream = new FileOutputStream(ds.getFile(), true);
            // Opening the file marks it as used, so the session drops it from its list of created
            // but unused temporary names.
            wfSession.removeCreatedButUnusedTmpOutboundFileNameList(ds.getFile().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof FileNotFoundException)
                throw e;
        }

        if (os != null) {
            try {
                // This runs after the file is opened, so the copied bytes land after any existing
                // file content and before this buffer's data.
                boutStream.write(os.toByteArray());
            } catch (Exception e) {
                com.norsalor.util.log.Log.debug(getClass(), () -> " error writing to Stream: " + e.getMessage());
                if (e instanceof FileNotFoundException)
                    throw e;
            }
        }
    }

    /**
     * run's loop reads this flag on every turn.
     */
    public boolean isDataBufferQueueActive() {
        synchronized (dataBufferQueueActive) {
            return dataBufferQueueActive;
        }
    }

    public void setDataBufferQueueActive(boolean active) {
        synchronized (dataBufferQueueActive) {
            this.dataBufferQueueActive = active;
        }
    }


    /**
     * Runs one relation's send for a SendData item. Sequence 0 starts the timer, sets the
     * transaction id and resets the temp message, and status is saved once then. Later sequences
     * reuse that state and add their messages to the same item.
     */
    public void executeSendDataForSendEachRelation(IWorkflowItem wfItem, WFSession wfSession) {
        try {
            boolean wfItemExecute = false;

            try {
                //When the SendEachRelationSeq == 0,we need begin it.
                if (((SendData) wfItem).getSendEachRelationSeq() == 0) {
                    wfItem.beginWorkFlowTime();
                    wfItem.setTransactionId(wfSession.getTransaction().getTransactionId());
                    wfSession.setTempMessage(new StringBuffer());
                }

                //if the condition is true, we need record the status message otherwise we won't record it.
                if (wfItem.evaluateConditions(wfSession)) {
                    wfItemExecute = true;
                    // The executed message is added only if absent, so repeated relations do not
                    // add it again.
                    if (wfItem.getStatusMessagesFormatted("").indexOf(LocalizedText.encodeKey("MSG_WFITEM_EXECUTED")) == -1) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("MSG_WFITEM_EXECUTED") + " (" + wfItem.getName() + ")");
                    }

                    if (wfSession.getTempMessage().length() > 0) {
                        wfItem.appendStatusMessage(wfSession.getTempMessage().toString());
                    }
                    // Only the first relation saves the item, moving a blank or not-executed
                    // status to processing first. A queued item is not saved here.
                    if (wfItemExecute && ((SendData) wfItem).getSendEachRelationSeq() == 0 && !IWorkflowStatus.STATUS_QUEUED.equals(wfItem.getStatus())) {
                        if (wfItem.getStatus() == null || wfItem.getStatus().length() < 1 || IWorkflowStatus.STATUS_NOT_EXECUTED.equals(wfItem.getStatus())) {
                            wfItem.setStatus(IWorkflowStatus.STATUS_PROCESSING);
                        }
                        WorkFlowPersister.getInstance().saveWorkFlowItem(wfItem);
                    }
                    // The status is set to complete before execute runs, so execute can still
                    // overwrite it. A concurrency-exceeded status is left as it is.
                    if (!IWorkflowStatus.STATUS_CONCURRENCY_EXCEEDED.equals(wfItem.getStatus())) {
                        wfItem.setStatus(IWorkflowStatus.STATUS_COMPLETE);
                    }
                    if (!wfItem.isEnabled()) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("WF_ITEM_SKIPPED"));
                    } else {
                        // A disabled item is marked as skipped and not executed, but it still
                        // counts as complete.
                        wfItem.execute(wfSession);
                    }
                } else {
                    // When the conditions fail, the not-executed note is added once, along with
                    // any condition message, and the item is still marked complete.
                    if ((wfItem.getStatusMessagesFormatted("").indexOf(LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED")) == -1)) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("MSG_WFITEM_NOT_EXECUTED") + " (" + wfItem.getName() + ")");
                    }
                    if (wfSession.getTempMessage().length() > 0) {
                        wfItem.appendStatusMessage(LocalizedText.encodeKey("ERR_COND_RET_FALSE_FOR_") + wfItem.getName() + " " + wfSession.getTempMessage().toString());
                    }
                    wfItem.setStatus(IWorkflowStatus.STATUS_COMPLETE);
                }

            } catch (Throwable t) {
                Log.error(wfSession.getWorkflow().getWfKey(), this.getClass(),
                        t.getMessage(), t);
	            /*
				 * Log exception
				 */
                String msg = "(" + t.getMessage() + ") ";
                // Out-of-memory errors get an extra localized hint in the error message, and any
                // throwable sets the item to error.
                if (t instanceof OutOfMemoryError) {
                    msg += LocalizedText.encodeKey("ERR_OUT_OF_MEM");
                }
                wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNREC_EXCEPT_IN_BG_SERV") + " " + msg);
                wfItem.setStatus(IWorkflowStatus.STATUS_ERROR);

            } finally {
                // Item statistics are appended and the testing session notified even when
                // execution failed. A STOP reply halts the workflow.
                wfItem.appendStatusMessages(wfItem.getItemStatsList());
	            /*
				 * Notify testing session
				 */
                if (wfSession.getTestingSession() != null) {
                    if (wfSession.getTestingSession().notify(wfItem, TestingEvent.POST_EXECUTION, "POST") == TestingSession.STOP) {
                        wfSession.setStopWorkflow(true);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown from the logging or status handling above end up here and only add an
            // error message to the item.
            wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") + wfItem.getName());

        } catch (Throwable t) {
            t.printStackTrace();
            wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_UNABLE_TO_PROCESS_WF") + wfItem.getName());
        }


    }

    /**
     * Finds the Translate item linked to this outbound id and sets its runtime message naming the
     * called workflow; it returns that item so clearRunTimeMessageForTranslate can clear the same
     * entry. Failures are only logged at debug and give null.
     */
    private Translate createRunTimeMessageForTranslate(IWorkflowItem sendDataWfItem, WFSession session) {
        Translate translate = null;
        try {
            translate = session.getTranslateByOutboundConditionWithOutboundId(Strings.nullToEmpty(((SendData) sendDataWfItem).getOutboundId()), session.getWorkflow().getItemList());

            if (translate != null) {
                long startTime = System.nanoTime();
                // The message holds the System.nanoTime value when this is called, not a measured
                // duration, and "N/A" until a workflow is found.
                String runTimeMessage = "Called Workflow: N/A Elapsed Time: " + startTime;

                if (((SendData) sendDataWfItem).getOutboundTemplate() != null && ((SendData) sendDataWfItem).getOutboundTemplate().adapter != null &&
                        ((SendData) sendDataWfItem).getOutboundTemplate().adapter instanceof DataStreamAdapter) {
                    DataStreamAdapter dsa = (DataStreamAdapter) ((SendData) sendDataWfItem).getOutboundTemplate().adapter;
                    String id = (String) dsa.getAdapterAttributeMap().get("ID");
                    // The Data Stream adapter's account, group and workflow attributes are
                    // expanded with session variables, and the called workflow is looked up only
                    // when all three give a value.
                    String selectedWfGroupName = dsa.expandWithSessionVars(id, (String) dsa.getAdapterAttributeMap().get("CWF_WF_GROUP"), "");
                    String selectedWfName = dsa.expandWithSessionVars(id, (String) dsa.getAdapterAttributeMap().get("CWF_WORKFLOW"), "");
                    String selectedAccountName = dsa.expandWithSessionVars(id, (String) dsa.getAdapterAttributeMap().get("CWF_ACCOUNT"), "");
                    if (selectedAccountName != null && selectedWfGroupName != null && selectedWfName != null) {
                        Workflow workflow = BridgeGateController.getInstance().getWorkflowByName(selectedAccountName, selectedWfGroupName, selectedWfName, true);
                        if (workflow != null)
                            runTimeMessage = "Called Workflow: " + workflow.getWfKey() + " Elapsed Time: " + startTime;
                    }
                } else {
                    // Any other adapter names the send item's own session workflow.
                    if (sendDataWfItem.getWfSession() != null && sendDataWfItem.getWfSession().getWorkflow() != null) {
                        runTimeMessage = "Called Workflow: " + sendDataWfItem.getWfSession().getWorkflow().getWfKey() + " Elapsed Time: " + startTime;
                    }
                }
                // Stored under the DATASTREAM_CALLEDWORKFLOW key, the same key that
                // clearRunTimeMessageForTranslate sets to null.
                session.getWfItemById(translate.getId()).getStatusContainer().setRuntimeStatusMessage("DATASTREAM_CALLEDWORKFLOW", runTimeMessage);
            }
        } catch (Exception ex) {
            com.norsalor.util.log.Log.debug(getClass(), () -> " Error adding DataStream CallWorkflow Name RuntimeStatusMessage: ", ex);
        }
        return translate;
    }

    /**
     * Setting the message to null removes the called-workflow note after the relation's send. A
     * null translate does nothing, and failures are only logged.
     */
    private void clearRunTimeMessageForTranslate(Translate translate, WFSession session) {
        try {
            if (translate != null)
                session.getWfItemById(translate.getId()).getStatusContainer().setRuntimeStatusMessage("DATASTREAM_CALLEDWORKFLOW", null);
        } catch (Exception ex) {
            com.norsalor.util.log.Log.debug(getClass(), () -> " Error clearing DataStream CallWorkflow Name RuntimeStatusMessage: ", ex);
        }
    }
}
