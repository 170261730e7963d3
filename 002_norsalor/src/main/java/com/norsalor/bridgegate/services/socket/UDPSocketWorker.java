/*
 * Receives UDP datagrams on a shared socket and hands each one to every workflow service the
 * listener registers. addWork queues a worker in a lazily created static WorkerGroup. The group
 * calls execute, which runs the receive loop and reports back to the listener through
 * workerFinished when the loop ends. Each datagram is copied to its received length and wrapped in
 * a DataStream: a temp file when the workflow archives transaction data, otherwise a decoded
 * string. That stream is attached to the workflow's first UDP adapter in a fresh session and
 * passed to RealTimeManager. A receive error ends the loop and closes the socket.
 */
package com.norsalor.bridgegate.services.socket;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.adapter.BridgeGateUDPAdapter;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class UDPSocketWorker implements IWorker {

    /**
     * One group is shared by all UDP workers; the first addWork call creates it with room for
     * BridgeGateController.realTimeBG_MAXSockets workers and starts it at once.
     */
    private static WorkerGroup workerGroup;

    final DatagramSocket connection;

    private UDPSocketListener socketListener = null;

    private boolean pingAttempt = false;
    /**
     * Per-worker setting: when false, the socket is closed after a datagram is handed to a
     * service; it is also copied into each session as KEEP_ALIVE.
     */
    private boolean keepAlive = false;
    private StringBuilder readBuffer = new StringBuilder(32768);

    private boolean keepReading = true;

    volatile boolean serviceShutdown;

    private static final String PINGByteStr;
    static {
        byte[] dfltEncBytes = "PING".getBytes();
        StringBuilder str = new StringBuilder(dfltEncBytes.length);
        for(int i=0;i<dfltEncBytes.length;i++) {
            str.append((char) dfltEncBytes[i]);
        }
        PINGByteStr = str.toString();
    }



    public UDPSocketWorker(DatagramSocket connection , UDPSocketListener sw , boolean keepAlive) {
        this.connection = connection;
        socketListener = sw;
        this.keepAlive = keepAlive;
    }

    /**
     * Creates the worker and queues it; the worker runs later on a group thread, so the returned
     * object may not be receiving yet.
     */
    public static UDPSocketWorker addWork(DatagramSocket connection,UDPSocketListener sw , boolean keepAlive) {
        if(workerGroup==null) { //Create UDP Worker Group
            workerGroup = new WorkerGroup(BridgeGateController.realTimeBG_MAXSockets,"UDPSocketWorker");
            workerGroup.start();
        }
        UDPSocketWorker worker = new UDPSocketWorker(connection ,sw, keepAlive);
        workerGroup.addWork(worker);
        return worker;
    }

    protected boolean continueProcessingSocketRequests=false;

    @Override
    public void execute() {
        try {
            doExecute();
        } finally {
            // Runs even when doExecute throws, so the listener always learns that this worker is
            // done.
            socketListener.workerFinished(this);
        }
    }

    /**
     * Drops trailing zero bytes, then writes each byte as two uppercase hex digits, high nibble
     * first; {0x1F, 0x00} gives "1F" and null gives null.
     */
    private String getHex(byte [] raw ) {
        final String HEXES = "0123456789ABCDEF";
        if ( raw == null ) {
            return null;
        }
        byte[] rawTrim = trimTrailing(raw);
        final StringBuilder hex = new StringBuilder( 2 * rawTrim.length );
        for ( final byte b : rawTrim ) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Keeps the first two '|' bytes as literal characters and hex-encodes every other byte, so a
     * third '|' becomes "7c". Bytes 0 to 15 are padded to two lowercase digits (10 gives "0a"), 16
     * to 127 stay lowercase, and negative bytes are masked to 0-255 and uppercased (-1 gives
     * "FF").
     */
    public String toHexEncodedString(byte[] data)
    {
        StringBuffer dataStr = new StringBuffer();
        int counter = 0;

        for (int i=0; i<data.length; i++)
        {
            if ((char)data[i] == '|' && counter < 2)
            {
                dataStr.append((char)data[i]);
                counter++;
            }
            else
            {
                String s = Integer.toHexString(data[i]).toString();

                if (data[i] >= 0 && data[i] <= 15)
                {
                    s = "0" + s;
                }
                else if (data[i]<0)
                {
                    s = Integer.toHexString(data[i] & 0xFF).toUpperCase();
                }
                dataStr.append(s);
            }
        }

        return dataStr.toString();
    }

    /**
     * Removes trailing characters at or below space, control characters included; an empty or
     * all-blank string returns "".
     */
    public String trimTrailing(String source)
    {
        int end = source.length() - 1;
        char[] chars = source.toCharArray();
        while( end >= 0 && chars[end] <= ' ')
        {
            end--;
        }
        return source.substring( 0, end + 1);
    }

    /**
     * Copies everything before the trailing zero bytes into a new array; an empty or all-zero
     * array gives a zero-length array.
     */
    public byte[] trimTrailing(byte[] bytes)
    {
        int end = bytes.length -1;
        while (end >= 0 && bytes[end] == 0)
        {
            end--;
        }
        byte[] truncated = new byte[end+1];
        for (int i=0;i<=end;i++)
        {
            truncated[i] = bytes[i];
        }
        return truncated;
    }



    private void doExecute() {


        // The listener's keepAlive, not this worker's field, decides whether the loop runs at all.
        if(!socketListener.keepAlive) {
            return;
        }

        boolean continueProcessingSocketRequests=true;
        int pingByteStrLen = PINGByteStr.length();


        boolean alreadyHaveNext=false;

        while(continueProcessingSocketRequests) {
            try {
                int maxSize = socketListener.getMaxSize();
                // A non-positive configured size falls back to DEFAULT_MAX_SIZE; a datagram longer
                // than the buffer is cut to the buffer length.
                if(maxSize<=0) {
                    maxSize = UDPSocketListener.DEFAULT_MAX_SIZE;
                }
                byte[] buffer = new byte[maxSize];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                connection.receive(packet); //block till msg is recieved

                Log.debug(getClass(),"Number of sch to notify: " +  socketListener.getWorkflowsToExecute().size());
                // Every registered service gets its own session, adapter and copy of the payload
                // for the same datagram; null entries are skipped.
                for(int i=0;i<socketListener.getWorkflowsToExecute().size();i++) {
                    Service sch = socketListener.getWorkflowsToExecute().get(i);
	                if (sch != null) {
		                WFSession wfs = new WFSession();
		                wfs.addSessionOnlyVariable( "CALLER_ADDRESS",packet.getAddress().getHostAddress());
		                wfs.addSessionOnlyVariable( "CALLER_HOSTNAME",packet.getAddress().getHostName());
		                wfs.addSessionOnlyVariable( "CALLER_PORT",""+packet.getPort());
		                // A buffer of 8192 bytes with keepAlive true gives KEEP_ALIVE "TRUE" and
		                // MAX_BYTES "8192".
		                wfs.addSessionOnlyVariable( "KEEP_ALIVE",(""+keepAlive).toUpperCase());
		                wfs.addSessionOnlyVariable( "MAX_BYTES",(""+maxSize).toUpperCase());

		                Workflow wf = BridgeGateController.getInstance().getWorkflowByName(sch.getAccountName(), sch.getWFGroup(), sch.getWFName());
		                if (wf != null) {
			                try {
				                GetData gd = wf.getFirstGetData();
				                // The cast requires the workflow's first GetData step to use a UDP
				                // adapter; any other adapter throws here and the per-service catch
				                // logs it.
				                BridgeGateUDPAdapter bgAdap = (BridgeGateUDPAdapter) gd.getAdapter(wfs);
				                // Direct mode is the opposite of archiving: archived workflows
				                // read from a temp file, others from memory.
				                bgAdap.getAdapterAttributeMap().put("INBOUND_DIRECT_MODE", wf.archiveTransactionData() ? "FALSE" : "TRUE");
				                String getDataId = gd.getId();
				                wfs.getSyncAdapterMap().put(getDataId, bgAdap);


				                DataStream dataStream;
				                byte[] received;
				                // Only the received length of the buffer is taken as the payload, so
				                // trailing zero bytes in the datagram are kept.
				                received = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
				                if (wf.archiveTransactionData()) {
					                // The raw bytes go unchanged to a temp file, so the archive
					                // path does no character decoding.
					                String localFile = FileUtil.getTempFileName("BRIDGEGATE_UDP", "udp_", "DAT");
					                File file = new File(localFile);

					                try (FileOutputStream fo = new FileOutputStream(file)) {
						                fo.write(received, 0, received.length);
					                }
	 				                // The try-with-resources above has already closed the file
	 				                // before the DataStream is built on it.
	 				                dataStream = new DataStream(file);
				                } else {
	 				                dataStream = new DataStream(new StringBuffer(new String(received,gd.getEncoding())));
				                }

				                bgAdap.setInboundDataStream(dataStream);
				                RealTimeManager.getInstance().processEvent("BridgeGateUDPSocket", null, sch, wfs);
			                } catch (Exception e) {
				                // One service's failure is reported here, so the datagram still goes to the other
				                // services and the socket keeps listening for all of them.
				                Log.error(getClass(), " doExecute() sch: " + sch.getName() + " failed. " + e.getMessage(), e);
			                }

			                // Closing here makes the next receive fail, and the outer catch turns
			                // that into the end of the loop; the remaining services still get the
			                // current datagram.
			                if (!keepAlive) {
				                Log.debug(getClass(), "Closing UDPSocket Connection (KeepAlive=FALSE): " + connection);
				                connection.close();
			                }  else {
				                Log.debug(getClass(), "Keeping UDPSocket Connection Alive (KeepAlive=TRUE): " + connection);
			                }
		                } else {
			                // When no workflow matches the service's account, group and name, that
			                // service is logged and skipped; the others still run.
			                Log.error(getClass(), " doExecute() ", new BridgeGateException("sch: " + sch.getName() + " cannot run, unable to locate "+
					                "workflow of name: " + sch.getWFName() + ".  It's possible the workflow has been renamed or deleted manually from the "+
					                "filesystem"));
		                }
	                }
                }
            } catch (Throwable e) {
                // Any failure of the receive or of the loop itself, a closed socket included,
                // stops this worker; execute then reports back to the listener.
                Log.debug(getClass(),"BridgeGate UDPSocket read caught exception.",e);
                continueProcessingSocketRequests=false;
                try {
                    connection.close();
                } catch(Exception ie) {}
                new BridgeGateException(e.getMessage());
            }
        }
    }


}
