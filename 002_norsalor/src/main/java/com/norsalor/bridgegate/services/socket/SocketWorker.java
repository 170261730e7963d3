/*
 * Serves one accepted socket connection per worker: addWork queues a SocketWorker on a lazily
 * started shared worker group, and execute runs the connection loop, then always reports back to
 * the SocketListener. Each pass of the loop builds a session for every configured service and has
 * a SocketWorkerCollector read one message into memory or a temp file. Each service's first socket
 * adapter then gets a fresh stream over that data, and its workflow is dispatched either blocking
 * or through the service's worker group. The collector splits messages on the listener's
 * end-of-data terminator, answers a PING with PONG, and can close connections idle past the
 * configured read timeout. Received bytes are held one char per byte in readBuffer, which persists
 * across passes so data after a terminator starts the next message.
 */
package com.norsalor.bridgegate.services.socket;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.DataStream;
import com.norsalor.bridgegate.MemoryManager;
import com.norsalor.bridgegate.adapter.BridgeGateSocketAdapter;
import com.norsalor.bridgegate.bam.ConnectionStatsEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.FileUtil;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SocketWorker implements IWorker {
	/**
	 * Shared by all instances and created on the first addWork call, sized by
	 * realTimeBG_MAXSockets.
	 */
	private static WorkerGroup workerGroup = null;
	private SocketListener socketListener = null;
	final Socket connection;
	/**
	 * Set when a single read of exactly four bytes ends in PING; it suppresses message statistics
	 * and the DISCONNECTED event in closeConnection.
	 */
	private boolean pingAttempt = false;
	/**
	 * When false, the connection is closed after the last service of a pass is dispatched; it is
	 * also copied into each session as KEEP_ALIVE.
	 */
	private boolean keepAlive = false;
	/**
	 * Holds received bytes one char per byte, including bytes after an end-of-data terminator,
	 * which carry over into the next read pass on this connection.
	 */
	private StringBuilder readBuffer = new StringBuilder(32 * 1024);
	/**
	 * Drives the read loop in SocketWorkerCollector.invoke; reset to true at each invoke and
	 * cleared on end of stream, terminator, PING, stopProcessing or idle timeout.
	 */
	private boolean keepReading = true;
	/**
	 * Checked after each blocking read; when true, a SocketException from the read is taken as an
	 * interruption and the read pass is abandoned.
	 */
	volatile boolean serviceShutdown;
	private static final String PINGByteStr;
	protected boolean	continueProcessingSocketRequests;

	public SocketWorker(Socket connection, SocketListener sw, boolean keepAlive) {
		this.connection = connection;
		this.socketListener = sw;
		this.keepAlive = keepAlive;
	}

	/**
	 * The returned worker's execute runs later on a thread of the shared group.
	 */
	public static SocketWorker addWork(Socket connection, SocketListener sw, boolean keepAlive) {
		if (workerGroup == null) {
			workerGroup = new WorkerGroup(BridgeGateController.realTimeBG_MAXSockets, "SocketWorker");
			workerGroup.start();
		}

		SocketWorker worker = new SocketWorker(connection, sw, keepAlive);
		workerGroup.addWork(worker);
		return worker;
	}

	/**
	 * workerFinished sits in finally so the listener hears about the worker even when doExecute
	 * throws or returns early.
	 */
	public void execute() {
		try {
			doExecute();
		}
		finally {
			this.socketListener.workerFinished(this);
		}
	}

	static {
		// Each byte is widened to a char the same way incoming bytes are stored in readBuffer, so
		// the two can be compared with String.equals.
		byte[] dfltEncBytes = "PING".getBytes();
		StringBuilder str = new StringBuilder(dfltEncBytes.length);
		for (int i = 0; i < dfltEncBytes.length; ++i) {
			str.append((char) dfltEncBytes[i]);
		}
		PINGByteStr = str.toString();
	}

	/**
	 * messageCounted is set when a terminator completes a message; dataRcvdSinceMessageCounted
	 * records whether bytes arrived afterwards, and the read loop resets messageCounted once new
	 * data starts.
	 */
	public boolean messageCounted = false;
	public boolean dataRcvdSinceMessageCounted = false;

	private void doExecute() {
		// Nothing is read when the listener itself no longer keeps connections alive.
		if (!this.socketListener.keepAlive) {
			return;
		}
		
		
		
		String thisConnectionInfo = connection.getInetAddress().getHostAddress() + "/" + connection.getInetAddress().getHostName();
		// Local loop flag, distinct from the field of the same name; in this method it becomes
		// false only when a workflow is missing or a Throwable is caught.
		boolean continueProcessingSocketRequests = true;
		int pingLen = PINGByteStr.length();
		boolean alreadyHaveNext = false;
		while (continueProcessingSocketRequests) {
			try {


				// Declared inside the loop so each pass reads one new message; all services of a
				// pass share it and so see the same bytes.
				SocketWorkerCollector socketWorkerCollector = null;
				Log.debug(getClass(),"Number of sch to notify: " + socketListener.getWorkflowsToExecute().size());
				for (  int i = 0; i < socketListener.getWorkflowsToExecute().size(); i++ ) {
					Service sch = (Service) socketListener.getWorkflowsToExecute().get(i);
					if (sch != null) {
						// Blocks until MemoryManager allows more work, before any data is read for
						// this service.
						MemoryManager.getInstance().waitForMoreMemory("SocketWorker-"+sch.getKeyString());
						//for each sch, lets spawn a WFSession
						WFSession wfs = new WFSession();
						wfs.addSessionOnlyVariable("CALLER_ADDRESS", connection.getInetAddress().getHostAddress());
						wfs.addSessionOnlyVariable("CALLER_HOSTNAME", connection.getInetAddress().getHostName());
						wfs.addSessionOnlyVariable("CALLER_PORT", connection.getPort() + "");
						wfs.addSessionOnlyVariable("KEEP_ALIVE", (keepAlive + "").toUpperCase());

						Workflow wf = BridgeGateController.getInstance().getWorkflowByName(sch.getAccountName(), sch.getWFGroup(), sch.getWFName());
						if (wf != null) {
							GetData gd = wf.getFirstGetData();
							// A first adapter of any other type throws ClassCastException, which
							// the outer catch turns into closing the connection.
							BridgeGateSocketAdapter bgAdap = (BridgeGateSocketAdapter) gd.getAdapter(wfs);
							String getDataId = gd.getId();
							// Registering the adapter under the GetData id lets a SendData whose
							// sync id matches reply through the same adapter.
							wfs.getSyncAdapterMap().put(getDataId, bgAdap);

							// Only the first service with a workflow triggers the read; that
							// workflow's archive setting decides memory versus temp file for every
							// service in the pass.
							if (socketWorkerCollector == null) {
								socketWorkerCollector = new SocketWorkerCollector(thisConnectionInfo, pingLen, alreadyHaveNext,
										wf.archiveTransactionData()).invoke();
							}
							// TRUE means the message sits in memory; FALSE means it was spooled to
							// a temp file.
							bgAdap.getAdapterAttributeMap().put("INBOUND_DIRECT_MODE", socketWorkerCollector.tempFile != null ? "FALSE" : "TRUE");

							// invoke closes the socket after a PING, on an empty end of stream and
							// on idle timeout, leaving nothing to dispatch.
							if ((connection != null) && connection.isClosed()) {
								return;
							}

							// Each service gets its own DataStream over the shared collected
							// bytes.
							bgAdap.setInboundDataStream(socketWorkerCollector.getNewDataStream());

							ArrayList<?> sendDatas = wf.getWfItemsByAction("SEND_DATA", wf.getItemList());
							boolean runMultiThreadedWay = true;
							boolean sent = false;
							// A limit of one concurrent thread forces the blocking path even
							// without a sync response.
							if (sch.getMaxConcurrentWorkflowThreads() == 1 ) {
								runMultiThreadedWay = false;
							}
							for (int j = 0; j < sendDatas.size(); j++) {
								SendData sd = (SendData) sendDatas.get(j);
								// A SendData tied to this GetData means the workflow answers on
								// the socket, so the adapter gets the socket and this thread
								// blocks until the workflow ends, before the next message is read.
								if (getDataId.equals(sd.getSyncGetDataId())) {
									Log.debug(getClass(), "sch: " + sch.getName() + " has SYNC Response, assigning client socket to Adapter");
									bgAdap.setSocket(connection);
									{
										// Copies KEEP_ALIVE from the GetData's configured
										// attributes so the adapter can decide about the socket
										// after replying.
										bgAdap.getAdapterAttributeMap().put("KEEP_ALIVE", gd.getAdapterAttribMap().get("KEEP_ALIVE"));
									}
									Log.debug(getClass(), "Notifying schedule for [" + sch.getName() + "] " + connection);
									Log.debug(getClass(), "I will block until workflow for sch [" + sch.getName() + "] finishes execution: " + connection);
									RealTimeManager.getInstance().processEvent("BridgeGateSocket", null, sch, wfs);
									Log.debug(getClass(), "I am done blocking, workflow for sch [" + sch.getName() + "] is done executing: " + connection);
									sent = true;
									runMultiThreadedWay = false;
									break;
								}
							}
							if (!sent) {
								if (runMultiThreadedWay) {
									Log.debug(getClass(), "Triggering non blocking asynchronous socket processing for [" + sch.getName() + "] execution: " + connection);
									// Returns without waiting; the workflow runs on the service's
									// worker group while this thread moves on.
									RealTimeManager.getInstance().processMultiEvent("BridgeGateSocket",null, sch, wfs,sch.getWorkerGroup());
								} else {
									RealTimeManager.getInstance().processEvent("BridgeGateSocket", null, sch, wfs);
								}
								
							}
							// Without keepAlive the socket is closed after the last service is
							// dispatched.
							if (!keepAlive && i == socketListener.getWorkflowsToExecute().size() - 1) {
								Log.debug(getClass(), "Closing Socket Connection (KeepAlive=FALSE): " + connection);
								closeConnection();
							} else {
								Log.debug(getClass(), "Keeping Socket Connection Alive (KeepAlive=TRUE): " + connection);
							}
						} else {
							Log.error(getClass(),
									" doExecute() "
									, new BridgeGateException("sch: " + sch.getName() + " cannot run, unable to locate workflow of name: " + sch.getWFName()
											+ ".  It's possible the workflow has been renamed or deleted manually from the filesystem"));
							// The for loop still continues with the remaining services; only the
							// next outer pass is prevented.
							continueProcessingSocketRequests = false;
							closeConnection();
						}
					}
				}
			}
			catch (Throwable e) {
				// Any failure, including a SocketException from reading a closed socket, ends the
				// loop and closes the connection.
				Log.debug(getClass(), "BridgeGate Socket read caught exception.",e);
				continueProcessingSocketRequests = false;
				closeConnection();
				new BridgeGateException(e.getMessage());
			}
		}
	}

	/**
	 * Publishes DISCONNECTED to the connection-stats topic unless the connection was a PING probe,
	 * then closes the socket; failures in either step are swallowed so the close is still
	 * attempted.
	 */
	public void closeConnection() {
		try {
			if (!pingAttempt) {
				BridgeGateLocalEventPublisher.getInstance().publishEvent(new ConnectionStatsEvent(ConnectionStatsEvent.DISCONNECTED, socketListener.getPort() + "", "Socket is closed", "Socket is closed",
						connection), "topic/bridgegate/connectionstats");
			}
		}
		catch (Exception ex) {
			Log.debug(getClass(), "Error publishing ConnectionStatsEvent DISCONNECTED", ex);
		}

		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {}
	}

	/**
	 * Only sets flags: a blocking read in progress is not interrupted, but the read loop stops
	 * after it returns, and with keepAlive false the socket is closed after the last service of
	 * the current pass.
	 */
	public void stopProcessing() {
		keepAlive = false;
		keepReading  = false;
		continueProcessingSocketRequests = false;
	}

	/**
	 * A helper class to provide access to an dataInputStreamArrays etc as a prep step for
	 * writing into multiple options (ByteArrayOutputStream or a temp file).
	 * Optionally closes an idle socket connection after the configured read timeout.
	 */
	private class SocketWorkerCollector {
		private String thisConnectionInfo;
		private InputStream input;
		private OutputStream output;
		private int pingLen;
		private OutputStream outputStream;
		private boolean alreadyHaveNext;
		/**
		 * Non-null only when archiving; it backs the DataStream and is deleted on every early exit
		 * of invoke.
		 */
		private File tempFile;
		
		/**
		 * Epoch millis of the last read, or -999 before reading starts; atomic because the idle
		 * checker reads it from its own thread.
		 */
		private AtomicLong lastReceiveTime = new AtomicLong(-999);
		/**
		 * Single-thread scheduler for the idle check, alive only from construction until invoke's
		 * finally shuts it down.
		 */
		private ScheduledExecutorService svc = null;

		/**
		 * Prepares the output target (a temp file when archiving transaction data, memory otherwise)
		 * and starts the idle read check if enabled.
		 */
		public SocketWorkerCollector(String thisConnectionInfo, int pingLen, boolean alreadyHaveNext, boolean archiveTransactionData) throws FileNotFoundException {
			this.thisConnectionInfo = thisConnectionInfo;
			this.input = null;
			this.output = null;
			this.pingLen = pingLen;
			this.outputStream = null;
			this.alreadyHaveNext = alreadyHaveNext;
			this.tempFile = null;
			// A temp file keeps the message on disk when the workflow archives transaction data;
			// otherwise the bytes stay in memory.
			if (archiveTransactionData) {
				this.tempFile = new File(FileUtil.getTempFileName("BRIDGEGATE_SERVER_SOCKET", "IN_", ".dat"));
				outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
			} else {
				outputStream = new ByteArrayOutputStream();
			}

			try
			{

				if(BridgeGateController.getInstance().serverSocketCheckReadTimeout)
				{
					svc = Executors.newScheduledThreadPool(1);
					// The period is serverSocketReadTimeout/2 minutes by integer division, after a
					// first delay of one minute; a timeout of 10 checks every 5 minutes. A timeout
					// under 2 gives period 0, which scheduleAtFixedRate rejects with
					// IllegalArgumentException, caught below so no idle check runs.
					svc.scheduleAtFixedRate( this::checkLastReceiveTime,1,   BridgeGateController.getInstance().serverSocketReadTimeout/2,	TimeUnit.MINUTES); // check at half the rate it times out

					Log.debug(getClass()," checkLastReceiveTimes() thread started.");
				}

			}catch (Exception ex)
			{
				Log.debug(getClass(), "Error publishing ConnectionStatsEvent LISTENING", ex);

			}
		}

		/**
		 * A factory method to maintain the one instance variable outputStream archiveTransactionData flag impacts.
		 */
		public DataStream getNewDataStream() throws Exception {
			// Call only after invoke, which flushes and closes outputStream; a
			// ByteArrayOutputStream stays readable after close, and the file branch reads the
			// finished temp file.
			if (outputStream instanceof ByteArrayOutputStream) {
				return new DataStream((ByteArrayOutputStream)outputStream);
			} else if (outputStream instanceof BufferedOutputStream) {
				return new DataStream(tempFile);
			} else {
				throw new Exception("UnsupportedDataStream -- unsupported output stream found");
			}
		}

		/**
		 * Reads one message, blocking on the socket until the terminator, end of stream or a PING,
		 * and writes everything before the cut to outputStream; returns itself so it chains onto
		 * the constructor.
		 */
		public SocketWorkerCollector invoke() throws IOException {
			Log.debug(this.getClass(), "Enter while loop for SocketWorker for connection: " + connection);

			try
			{

				keepReading = true;

				// Without keepAlive only one message is read per connection.
				if (!keepAlive) {
					continueProcessingSocketRequests = false;
				}

				if (this.input == null) {
					this.input = connection.getInputStream();
				}
				if (this.output == null) {
					this.output = connection.getOutputStream();
				}
				byte[] inBytes = new byte[32 * 1024];
				int byteCount = 0;
				int bytesRead = 0;
				byte[] eodTerminator = socketListener.eodTerminator;
				String eodTermAsStr = null;

				// An empty terminator is treated like none, so each read is flushed whole and
				// reading continues until end of stream.
				if (eodTerminator != null && eodTerminator.length > 0) {
					Log.debug(getClass(), "Port [" + socketListener.getPort() + "] will be searching for eodTerminator [" + new String(eodTerminator) + "]");
					StringBuilder str = new StringBuilder(eodTerminator.length);
					for (int i = 0; i < eodTerminator.length; ++i) {
						str.append((char) eodTerminator[i]);
					}
					eodTermAsStr = str.toString();
				} else {
					eodTerminator = null;
					Log.debug(getClass(), "Port [" + socketListener.getPort() + "] will NOT be searching for eodTerminator");
				}

				// Sets a fresh baseline so the idle checker measures from the start of this read,
				// not from the -999 sentinel.
				setLastReceiveTime( System.currentTimeMillis());  // reset the last Receive Time before we get into the do while reading loop
				
				do {
					Log.debug(getClass(), "Reading bytes...");
					try {
						socketListener.isReading = true;

						// A complete message left over from the previous pass is processed without
						// reading, and bytesRead keeps its initial 0.
						if ((readBuffer != null) && (eodTermAsStr != null) && (readBuffer.indexOf(eodTermAsStr) != -1)) {
							alreadyHaveNext = true;
						} else {

							bytesRead = this.input.read(inBytes);
							setLastReceiveTime( System.currentTimeMillis());  // reset the last Receive Time after we did a read
							alreadyHaveNext = false;
						}
					} catch (SocketException se) {
						if (serviceShutdown) {
							Log.debug(getClass(), "Interrupted on blocking read call.");
						} else {
							throw se;
						}
					} finally {
						socketListener.isReading = false;
					}

					// Abandons the pass as soon as shutdown is seen, discarding any temp file.
					if (serviceShutdown) {
						Log.debug(getClass(), "Abandoning accepted connection after service disabled.");
						deleteTempFile();
						return this;
					}

					Log.debug(getClass(), "# of bytes this read: " + bytesRead);

					// End of stream: everything still buffered, including a held-back partial
					// terminator, is written out and the connection is marked finished.
					if (bytesRead <= -1 && !alreadyHaveNext) { // -1 means all bytes are consumed and connection is going to be disposed
						keepReading = false;
						continueProcessingSocketRequests = false;
						for (int i = 0; i < readBuffer.length(); ++i) {
							outputStream.write(readBuffer.charAt(i));
						}
						readBuffer.setLength(0);
					} else {
						if (!alreadyHaveNext) {
							for (int i = 0; i < bytesRead; ++i) {
								readBuffer.append((char) inBytes[i]);
							}
							byteCount += bytesRead;

							// A PING is recognised only when one read returns exactly four bytes
							// and the buffer ends with them; PING split across reads is treated as
							// data.
							if (bytesRead == pingLen) {
								String strChunk = readBuffer.substring(readBuffer.length() - pingLen);
								if (PINGByteStr.equals(strChunk)) {
									pingAttempt = true;
								}
							}
						}

						if (!pingAttempt && byteCount > 0) {
							// If a message was counted and no data has arrived since, these new
							// bytes start the next message, so messageCounted is reset.
							if (!dataRcvdSinceMessageCounted && messageCounted) {
								messageCounted = false;
							}
							dataRcvdSinceMessageCounted = true;
							try {
								// READ_DATA carries the running byteCount of this pass, so it is
								// published again after every read.
								BridgeGateLocalEventPublisher.getInstance().publishEvent(new ConnectionStatsEvent(ConnectionStatsEvent.READ_DATA, socketListener.getPort() + "", byteCount, null, connection),
										"topic/bridgegate/connectionstats");

							} catch (Throwable th) {
								Log.error(getClass(), "Exception publishing READ_DATA", th);
							}
						}

						// now is the time to cut it up so we can flush these bits
						int bytesToFlush;
						if (pingAttempt) { // ignore ping, no op
							bytesToFlush = 0;
						} else if (eodTerminator != null) {
							Log.debug(getClass(), "Checking if EOD Termintator was found: [" + eodTerminator + "]");
							// Example: buffer ABC##XY with terminator ## gives eodStart 3 and
							// bytesToFlush 5, so ABC## is written and XY stays for the next pass.
							int eodStart = readBuffer.indexOf(eodTermAsStr);
							if (eodStart >= 0) {
								Log.debug(getClass(), "End of Data Terminator [" + eodTerminator + "] found in data, done reading");

								if (!pingAttempt && byteCount > 0) {
									try {
										messageCounted = true;
										BridgeGateLocalEventPublisher.getInstance().publishEvent(
												new ConnectionStatsEvent(ConnectionStatsEvent.INCREMENT_MESSAGE_COUNT, socketListener.getPort() + "", null, null, connection),
												"topic/bridgegate/connectionstats");
										dataRcvdSinceMessageCounted = false;
									} catch (Throwable th) {
										Log.error(getClass(), "Exception publishing INCREMENT_MESSAGE_COUNT", th);
									}
								}

								keepReading = false;
								bytesToFlush = eodStart + eodTerminator.length;
							} else {
								Log.debug(getClass(), "End of Data Terminator [" + eodTerminator + "] not found in data, keepReading");
								// Holds back terminator length minus one chars that could begin a
								// terminator split across reads; with terminator ## and buffer
								// ABCDE#, 6-2+1 = 5 chars are written and # is kept.
								bytesToFlush = readBuffer.length() - eodTerminator.length + 1;
								// A buffer shorter than the terminator minus one would otherwise
								// give a negative count.
								if (bytesToFlush < 0) {
									bytesToFlush = 0;
								}
							}
						} else {
							bytesToFlush = readBuffer.length();
						}
						for (int i = 0; i < bytesToFlush; ++i) {
							outputStream.write(readBuffer.charAt(i));
						}

						// now prune down our bytes
						if (bytesToFlush != 0) {
							// Moves the unflushed tail to the front in place; remaining is never
							// longer than the buffer, so replace then setLength leaves exactly the
							// tail.
							if (readBuffer.length() > bytesToFlush) {
								// we have too much data, sift out the excess and append
								String remaining = readBuffer.substring(bytesToFlush, readBuffer.length());
								readBuffer.replace(0, remaining.length(), remaining);
								readBuffer.setLength(remaining.length());
							} else { // pre situation happened, zap the buffer
								readBuffer.setLength(0);
							}
						}
					}
					if (pingAttempt) {
						Log.debug(getClass(), "This was a PING attempt");
						keepReading = false;
					}
				}
				while (keepReading);
				// Closing ends the message before getNewDataStream wraps it.
				outputStream.flush();
				outputStream.close();
				// The PING is answered with PONG and the connection closed; doExecute then sees
				// the closed socket and returns.
				if (pingAttempt) { // shortcut response possible
					Log.debug(getClass(), "PONG (" + socketListener.getPort() + ")");
					// send pong back in OK response channel
					this.output.write("PONG".getBytes());
					this.output.flush();
					connection.close();
					deleteTempFile();
					return this;
				}

				// Reaching here with no bytes and no buffered message means the peer closed
				// without sending; doExecute returns on its closed-socket check.
				if (byteCount <= 0 && !alreadyHaveNext) {
					Log.debug(getClass(), "<" + thisConnectionInfo + "> -1 sent, terminating connection");
					try {
						if (!pingAttempt) {
							BridgeGateLocalEventPublisher.getInstance().publishEvent(new ConnectionStatsEvent(ConnectionStatsEvent.DISCONNECTED, socketListener.getPort() + "", "Socket is closed", "Socket is closed",
									connection), "topic/bridgegate/connectionstats");
						}
					}
					catch (Exception ex) {
						Log.debug(getClass(), "Error publishing ConnectionStatsEvent DISCONNECTED", ex);
					}

					connection.close();
					deleteTempFile();
					return this;
				}

				Log.debug(this.getClass(), "<" + thisConnectionInfo + "> Length of data received: " + (alreadyHaveNext ? "still processing" : byteCount + ""));

			}
			catch (Throwable t)
			{
				// Releases the output and temp file before rethrowing, so doExecute's catch closes
				// the connection.
				try
				{
					outputStream.close();
				} catch (Exception ex)
				{}
				deleteTempFile();
				throw t;
			}
			finally
			{
				try
				{
					// Runs on every exit, so the idle check covers only the time spent in this
					// invoke.
					if (svc != null)
					{
						svc.shutdownNow();
					}
				}catch (Exception ex)
				{}
			}


			return this;
		}



		/**
		 * Scheduled task; the catch keeps one failing check from cancelling later runs, since
		 * scheduleAtFixedRate does not rerun a task that throws.
		 */
		public void checkLastReceiveTime()
		{
			try
			{
				Log.debug(getClass(), " checkLastReceiveTimes() checking idle socket connections");

				// Skips the check until invoke has recorded a real receive time.
				if (BridgeGateController.getInstance().serverSocketCheckReadTimeout && this != null && this.getLastReceiveTime() > -999)
				{
					Log.debug(getClass(), " checkLastReceiveTimes() socketWorkerCollector.getLastReceiveTime()=" + this.getLastReceiveTime());
					{
						long socketWorkerCollectorLastReceiveTime = this.getLastReceiveTime();
						// Example: with a 10 minute timeout and the last read 11 minutes ago, the
						// limit is 10 minutes ago, the read time is not after it, and the
						// connection counts as idle.
						Instant idleTimeLimit = Instant.ofEpochMilli(System.currentTimeMillis()).minus(BridgeGateController.getInstance().serverSocketReadTimeout, ChronoUnit.MINUTES);
						boolean withinLimit = Instant.ofEpochMilli(socketWorkerCollectorLastReceiveTime).isAfter(idleTimeLimit);
						if (!withinLimit)
						{
							Log.info(getClass(), " Nothing received on port " + connection.getPort() + " since " + String.format("%s", Instant.ofEpochMilli(socketWorkerCollectorLastReceiveTime)));

						// Without serverSocketCloseOnTimeout an idle connection is only logged,
						// and later runs log it again.
						if (BridgeGateController.getInstance().serverSocketCloseOnTimeout)
							{
								stopIdleConnection();  // connection idle - lets shut it down
							}
						
						}
						else
						{
							Log.debug(getClass(), " checkLastReceiveTimes() is within limit idleTimeLimit=" + idleTimeLimit + " socketWorkerCollectorLastReceiveTime Instant=" + Instant.ofEpochMilli(socketWorkerCollectorLastReceiveTime));
						}
					}
				}
				else
				{
					Log.debug(getClass(), " checkLastReceiveTimes() skipping check socketWorkerCollector.getLastReceiveTime()=" + this.getLastReceiveTime());
				}

			} catch (Exception e)
			{
				Log.error(getClass(), " checkLastReceiveTime() error: " + e.getMessage(),e);
			}
		}


		/**
		 * Closing the socket makes the blocked read in invoke throw SocketException, rethrown
		 * because serviceShutdown is false, so invoke and then doExecute end and close the
		 * connection.
		 */
		public void stopIdleConnection()
		{
			try
			{
				keepReading = false;
				continueProcessingSocketRequests = false;
				// Cleared so a later closeConnection publishes DISCONNECTED for this connection.
				pingAttempt = false;

				try
				{

					if (connection != null)
					{
						connection.close();
					}

				} catch (Exception e) {
				}

				try
				{
					// Runs on the scheduler thread; invoke's catch attempts the same deletion
					// again.
					deleteTempFile();
				}catch (Exception ex)
				{}

				Log.info(getClass()," Stopped idle Connection due to inactivity on port "+ connection.getPort()+ " during last "+BridgeGateController.getInstance().serverSocketReadTimeout+" minutes.");


			}
			catch (Exception ex)
			{
				Log.debug(getClass(), " stopIdleConnection() Error publishing ConnectionStatsEvent DISCONNECTED", ex);
			}
		}

		private void deleteTempFile() 
		{
			// A false result from delete is ignored; only an exception falls back to deleteOnExit.
			if (tempFile != null && tempFile.exists()) {
				try {
					tempFile.delete();
				} catch (Exception e) { tempFile.deleteOnExit();}
			}
		}

		public long getLastReceiveTime()
		{

			return lastReceiveTime.longValue();
		}

		public void setLastReceiveTime(long _lastReceiveTime)
		{
			lastReceiveTime.set(_lastReceiveTime);
		}
	}
}
