/*
 * Sends workflow operations to a cluster member and runs some of them on the calling node. Most
 * public methods wrap their arguments in a small serializable Callable and pass it to
 * executeOnCluster or executeOnClusterAsync from ClusterProxy; the Callable's call() then does the
 * work through WorkflowUtil or BridgeGateWFAPI wherever it runs. Reprocessing checks locally
 * first, then asks the cluster members in turn for the first one whose data archive holds the
 * file. Real-time file events are not processed here but added to a cluster queue named after this
 * node's alias. Code that calls BridgeGateWFAPI brackets its work with
 * SystemManager.addThreadCount and deleteThreadCount, with the decrement in a finally block.
 */
package com.norsalor.bridgegate.cluster.proxy;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Transaction;
import com.norsalor.bridgegate.cloud.CloudFileHistory;
import com.norsalor.bridgegate.cluster.events.RealTimeProcessEvent;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.ServiceThread;
import com.norsalor.bridgegate.util.UID;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.ExecuteWorkflow;
import com.norsalor.bridgegate.workflow.ExecuteWorkflowThread;
import com.norsalor.bridgegate.workflow.PortableWorkflow;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.FileUtil;
import com.norsalor.util.WorkflowUtil;
import com.norsalor.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * @see ClusterProxy
 * @see IBridgeGateWorkFlow
 */
public class WorkflowProxy extends ClusterProxy implements com.norsalor.bridgegate.ejb.workflow.IBridgeGateWorkFlow {

	/**
	 * Builds a proxy aimed at the given cluster member, as chosen by the ClusterProxy constructor.
	 */
	public WorkflowProxy(Member target) {
		super(target);
	}

	/**
	 * Builds a proxy aimed at the member known by this alias, as resolved by the ClusterProxy
	 * constructor.
	 */
	public WorkflowProxy(String alias) {
		super(alias);
	}

	/**
	 * Runs the call-workflow step through executeOnCluster and returns nothing; any failure on the
	 * executing side is logged there and does not reach the caller.
	 */
	public void processCallWorkflow(CallWorkflow callWf, WFSession wfSess) throws java.rmi.RemoteException {
		executeOnCluster(new WorkflowProxy.processCallWorkflow(callWf, wfSess));
	}

	/**
	 * Callable for processCallWorkflow; its call workflow and session are fields, so they are
	 * serialized with it and reach the member that runs it.
	 */
	protected static class processCallWorkflow implements java.util.concurrent.Callable<Void>, java.io.Serializable {

		/**
		 *
		 * processCallWorkflow implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final CallWorkflow callWf;
		private final WFSession wfSess;

		public processCallWorkflow(CallWorkflow _callWf, WFSession _wfSess) {
			this.callWf = _callWf;
			this.wfSess = _wfSess;

		}

		/**
		 * Turns off cluster distribution on the received CallWorkflow before executing it, because
		 * this call is already the distributed step. It then records the distributed transaction
		 * links in the session. Any exception is logged and swallowed, so the caller always gets
		 * null.
		 */
		public Void call() {
			try {
				this.callWf.setDistributeOnCluster(false);

				this.callWf.execute(this.wfSess);

				callWf.saveDistributedTransactionLinks(this.wfSess);
			} catch (Exception e) {
				Log.exception(this.getClass(), e);
				return null;
			} finally {
				// The finally block closes the session's logger thread on success and on failure
				// alike; the null check keeps a missing session from raising a second exception
				// here.
				if (this.wfSess != null)
					//close logger thread
					this.wfSess.closeLoggerThread();
			}

			return null;
		}

	}

	/**
	 * Measures an object by writing it through Java serialization into memory and counting the
	 * bytes. The result is a right holding the byte length, or a left holding the IOException, for
	 * example when a field is not serializable. Callers can therefore log a failure as a value.
	 */
	private static <A extends java.io.Serializable> Either<IOException, Integer> serializedSize(A obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput os = new ObjectOutputStream(bos);
			os.writeObject(obj);
			byte[] serialized = bos.toByteArray();

			return Either.<IOException, Integer>right(serialized.length);

		} catch (IOException e) {
			return Either.<IOException, Integer>left(e);
		}
	}

	/**
	 * Runs the named workflow and blocks until the Workflow comes back through executeOnCluster.
	 */
	public Workflow processWorkflow(String accountName, String wfGroupName, String wfName, WFSession wfSess, java.io.Serializable initialThread) throws java.rmi.RemoteException {

		processWorkflow pw
				= new WorkflowProxy.processWorkflow(accountName, wfGroupName, wfName, wfSess, initialThread);

		return executeOnCluster(pw);
	}
	

	/**
	 * Runs the workflow set up for the service thread's service and returns a PortableWorkflow
	 * summary rather than the full Workflow.
	 */
	public PortableWorkflow processDistributedService(ServiceThread serviceThread, FileProperties fileNameOverride) {
		processDistributedService svc = new WorkflowProxy.processDistributedService(serviceThread, fileNameOverride);

		return executeOnCluster(svc);
	}
	
	/**
	 * Same as the two-argument form, but also passes remainingFiles, which ends up as the
	 * REMAINING_FILES session-only variable.
	 */
	public PortableWorkflow processDistributedService(ServiceThread serviceThread, FileProperties fileNameOverride, String remainingFiles) {
		processDistributedService svc = new WorkflowProxy.processDistributedService(serviceThread, fileNameOverride, remainingFiles);

		return executeOnCluster(svc);
	}
	
	/**
	 * Debug helper that logs each entry's serialized size as "key:  size", or the IOException
	 * message when that entry could not be serialized. The sizes are computed in one pass into a
	 * list and then logged in a second.
	 */
	static <A extends java.io.Serializable> void logObjectSizes(Map<String, A> objects) {

		List<Tuple2<String, Either<IOException, Integer>>> sizes
				= FluentIterable.from(objects.entrySet())
				.transform(new Function<java.util.Map.Entry<String, A>, Tuple2<String, Either<IOException, Integer>>>() {
					public Tuple2<String, Either<IOException, Integer>> apply(Map.Entry<String, A> input) {
						return new Tuple2<String, Either<IOException, Integer>>(input.getKey(), serializedSize(input.getValue()));
					}

				})
				.toList()
				;

		for (Tuple2<String, Either<IOException, Integer>> size : sizes) {
			Log.info(WorkflowProxy.class, size.getFirst() + ":  " + (size.getSecond().isLeft() ? size.getSecond().getLeft().getMessage() : size.getSecond().getRight()));
		}

	}

	/**
	 * Non-blocking form of processWorkflow: it submits the same callable through
	 * executeOnClusterAsync and hands back a Future for the Workflow.
	 */
	public java.util.concurrent.Future<Workflow> processWorkflowAsync(String accountName, String wfGroupName, String wfName, WFSession wfSess, Object initialThread) throws java.rmi.RemoteException{
		return executeOnClusterAsync(new WorkflowProxy.processWorkflow(accountName, wfGroupName, wfName, wfSess, initialThread));
	}

	/**
	 * Callable that runs a service's workflow in real-time mode and shrinks the result to flags
	 * and transaction ids. remainingFiles stays null when the two-argument constructor is used.
	 */
	protected static class processDistributedService implements java.util.concurrent.Callable<PortableWorkflow>, java.io.Serializable {

		/**
		 * processDistributedService implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private ServiceThread _thread;
		private FileProperties fileNameOverride;
		private String remainingFiles;

		public processDistributedService(ServiceThread _svcThread, FileProperties fileNameOverride) {
			_thread = _svcThread;
			this.fileNameOverride = fileNameOverride;
			remainingFiles = null;
		}
		
		public processDistributedService(ServiceThread _svcThread, FileProperties fileNameOverride, String remainingFiles) {
			_thread = _svcThread;
			this.fileNameOverride = fileNameOverride;
			this.remainingFiles = remainingFiles;
		}

		@Override
		public PortableWorkflow call() {

			// Account, workflow group and workflow name all come from the service bound to the
			// thread, so the callable needs only the thread itself.
			Service svc = _thread.getService();

			// Each run gets a new session marked as real-time. REMAINING_FILES is set only when a
			// value was given, so a two-argument call leaves that variable out.
			WFSession session = new WFSession();
			session.isRealTimeWorkflow = true;
			session.setFileNameOverride(fileNameOverride);
			if(null != remainingFiles){
				session.addSessionOnlyVariable("REMAINING_FILES", remainingFiles);
			}

			Workflow result = WorkflowUtil.processWorkflow(svc.getAccountName(),
					svc.getWFGroup(),
					svc.getWFName(),
					session,
					_thread);

			// The PortableWorkflow gets the transaction ids and boolean flags. Each error flag is
			// true when the matching session error list is non-empty, and the two stop flags are
			// copied from the session.
			return new PortableWorkflow(getTransactionIds(result),
					result.hasInboundExceptions(),
					!result.getWfSession().getProcessingErrors().isEmpty(),
					!result.getWfSession().getValidationErrors().isEmpty(),
					!result.getWfSession().getTranslationErrors().isEmpty(),
					result.getWfSession().isStopAllWorkflowProcessingAction(),
					result.getWfSession().isActvTxnStopAllWorkflowProcessing()
			);
		}

		/**
		 * Puts the primary transaction id first, then every id from getTransactionIds. With
		 * primary "T1" and others ["T2","T3"] the list is ["T1","T2","T3"].
		 */
		private ArrayList<String> getTransactionIds(Workflow result) {
			ArrayList<String> ids = Lists.newArrayList(result.getTransactionId());
			ids.addAll(result.getTransactionIds());
			return ids;
		}

	}

	/**
	 * Callable that runs a named workflow with the given session and initial thread object,
	 * returning the resulting Workflow to the caller.
	 */
	protected static class processWorkflow implements java.util.concurrent.Callable<Workflow>, java.io.Serializable {

		/**
		 *
		 * processWorkflow implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final String wfName;
		private final WFSession wfSess;
		private final Object initialThread;

		public processWorkflow(String _accountName, String _wfGroupName,
				String _wfName, WFSession _wfSess, Object _initialThread) {
			this.accountName = _accountName;
			this.wfGroupName = _wfGroupName;
			this.wfName = _wfName;
			this.wfSess = _wfSess;
			this.initialThread = _initialThread;
		}

		public Workflow call() {
			return WorkflowUtil.processWorkflow(accountName, wfGroupName, wfName, this.wfSess, this.initialThread);
		}

	}

	/**
	 * Reprocesses or resends an archived file. The action must be exactly "REPROCESS" or "RESEND";
	 * anything else, or a null item, makes the remote call throw.
	 */
	public WFSession reprocessFile(WorkflowItem wfItem, String fileName, String action)
			throws java.rmi.RemoteException, com.norsalor.bridgegate.BridgeGateException {
		return executeOnCluster(new WorkflowProxy.reprocessFile(wfItem, fileName, action));
	}

	/**
	 * Callable that checks its inputs, tries a local reprocess, and falls back to searching the
	 * cluster for a member that can do it.
	 */
	protected static class reprocessFile implements java.util.concurrent.Callable<WFSession>, java.io.Serializable {

		/**
		 *
		 * reprocessFile implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final WorkflowItem wfItem;
		private final String fileName;
		private final String action;

		public reprocessFile(WorkflowItem _wfItem, String _fileName, String _action)
				throws java.rmi.RemoteException, com.norsalor.bridgegate.BridgeGateException {

			this.wfItem = _wfItem;
			this.fileName = _fileName;
			this.action = _action;
		}

		public WFSession call() throws java.rmi.RemoteException, com.norsalor.bridgegate.BridgeGateException {

			//Make sure the action parameter is set properly
			if (action == null ||
					!("REPROCESS".equals(action) || "RESEND".equals(action))
					) {
				BridgeGateController.notifyBridgeGateSupport("Error in Reprocess",
						"The action parameter in reprocessFile is either null or " +
								"not properly set. \n\n" +
								" Account: " + wfItem.getAccountName());
				throw new BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.encodeKey("ERR_WORKFLOW_REPROCESS"));
			}

			//
			// REM: This test case should not be needed at this point, but just in case:
			//
			if (wfItem == null) {
				Log.debug(this.getClass(), "..... The Workflow Item being passed into reprocess/resend is null.");
				BridgeGateController.notifyBridgeGateSupport("Error in Reprocess",
						"The wfitem in reprocessFile is null.");
				throw new BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.encodeKey("ERR_WORKFLOW_REPROCESS") +
						" " +
						com.norsalor.bridgegate.localization.LocalizedText.encodeKey("ERR_WORKFLOW_NULL"));
			}

			//
			// Check locally first... then ask the cluster members until one has it
			//
			WFSession wfSession = WorkflowUtil.reprocessFile(this.wfItem, this.fileName, this.action);

			// A null session from the local attempt means it did not handle the file. The same
			// request, as reprocessRemoteFile, then goes to all cluster members through
			// getFirstResult.
			if (null == wfSession) {
				wfSession = SystemManager.getCluster()
						.getFirstResult(SystemManager.getCluster().members(), new WorkflowProxy.reprocessRemoteFile(this.wfItem, this.fileName, this.action));
			}

			return wfSession;
		}

	}

	/**
	 * Callable run on each member during the reprocess search. It acts only when this member's
	 * data archive holds the file.
	 */
	protected static class reprocessRemoteFile implements java.util.concurrent.Callable<WFSession>, java.io.Serializable {

		/**
		 *
		 * For reprocessFile implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final WorkflowItem wfItem;
		private final String fileName;
		private final String action;

		public reprocessRemoteFile(WorkflowItem _wfItem, String _fileName, String _action)
				throws java.rmi.RemoteException, com.norsalor.bridgegate.BridgeGateException {

			this.wfItem = _wfItem;
			this.fileName = _fileName;
			this.action = _action;
		}

		public WFSession call() {

			WFSession wfSession = null;

			String filePath = null;
			boolean fileExists = false;

			// Every value used to rebuild the path and call the API comes from the workflow item
			// and its stored session and transaction.
			String wfId = wfItem.getId();
			String accountName = wfItem.getAccountName();
			String wfGroupName = wfItem.getWorkflowGroupName();
			String rootTransId = wfItem.getTransactionId();
			Transaction transaction = wfItem.getWfSession().getTransaction();
			String wfName = transaction.getWorkflowName();
			String archiveDateString = FileUtil.getArchiveDateString(wfItem.getWfSession().getArchiveDate());

			// The archive path is account, group, archive date string and file name, joined with
			// File.separator under the data archive root. For example "acct", "grp", "D" and
			// "a.txt" give root/acct/grp/D/a.txt on a Unix system.
			String relFilePath = accountName
					+ File.separator + wfGroupName
					+ File.separator + archiveDateString
					+ File.separator + this.fileName;

			filePath = BridgeGateController.getInstance().getDataArchiveRootDir()
					+ File.separator
					+ relFilePath;

			Log.debug(this.getClass(), "..... Reprocessing/Resending file: " + this.fileName);

			File file = new File(filePath);
			Log.debug(this.getClass(), "..... Retrieving file " + file);

			fileExists = file.exists();
			// Returns null when this member has no copy of the file, so the search can go on to
			// another member.
			if (!fileExists) {
				return wfSession;
			}

			Log.debug(this.getClass(), "..... Reprocessing/Resending: File Exist locally");

			try {
				//
				// Always use a new session for reprocess!
				//
				wfSession = new WFSession();
				// The thread count goes up before any API work. The matching deleteThreadCount in
				// finally brings it back down even if the reprocess throws.
				SystemManager.addThreadCount();

				BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();
				bgwfapi.init(wfSession);
				wfSession.setStatus(true);

				Log.debug(this.getClass(), "..... Reprocessing/Resending File locally: " + relFilePath);

				// Only one branch runs because reprocessFile has already limited action to the two
				// values. Each branch replaces the new session with the one the API returns.
				if ("REPROCESS".equals(action)) {
					wfSession =
							bgwfapi.reprocessWorkflow(accountName,
									wfGroupName,
									wfName,
									filePath,
									wfId,
									rootTransId);
				}
				if ("RESEND".equals(action)) {
					wfSession =
							bgwfapi.resendFile(accountName,
									wfGroupName,
									wfName,
									filePath,
									wfId,
									rootTransId);
				}

			} catch (Exception e) {
				// On failure support is notified with the account, group, workflow, path and ids.
				// The exception is then wrapped with the item's name, so the request ends with an
				// error and not with null.
				BridgeGateController.notifyBridgeGateSupport("Error in Reprocess",
						"The call to bgwfapi.reprocessWorkflow() has thrown an exception." +
								" \n\n" +
								" Account: " + accountName + "\n\n" +
								"WorkflowGroup Name: " + wfGroupName + "\n\n" +
								"Workflow Name; " + wfName + "\n\n" +
								"File Path: " + filePath + "\n\n" +
								"Workflow Id: " + wfId + "\n\n" +
								"Root Trans. Id: " + rootTransId);
				throw new BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.encodeKey("ERR_WORKFLOW_REPROCESS") + " " +
						wfItem.getName() + ".", e);
			} finally {
				//ensure it cleans up!
				try {
					SystemManager.deleteThreadCount();
				} catch (Exception e) {
					Log.exception(this.getClass(), e);
				}
			}

			return wfSession;
		}

	}

	/**
	 * Checks whether a path, relative to the target member's data archive root, exists on that
	 * member.
	 */
	public boolean localFileExist(String fileName) throws java.rmi.RemoteException {
		return executeOnCluster(new WorkflowProxy.localFileExist(fileName));
	}

	protected static class localFileExist implements java.util.concurrent.Callable<Boolean>, java.io.Serializable {

		/**
		 *
		 * localFileExist implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final String fileName;

		public localFileExist(String _fileName) {

			this.fileName = _fileName;
		}

		public Boolean call() {

			// The file name is appended to the archive root, so it may hold subdirectories, for
			// example acct/grp/D/a.txt.
			File file = new File(BridgeGateController.getInstance().getDataArchiveRootDir()
					+ File.separator
					+ this.fileName);

			return file.exists();
		}

	}

	/**
	 * Lists files for a workflow on the target member and returns them as an ArrayList.
	 */
	public java.util.ArrayList getFileListingForWorkflow(String accountName, String wfGroupName, String wfName, WFSession wfSess) {

		return (ArrayList) executeOnCluster(new WorkflowProxy.getFileListingForWorkflow(accountName, wfGroupName, wfName));

	}

	/**
	 * Callable that returns WorkflowUtil's file listing for the given account, group and workflow.
	 */
	protected static class getFileListingForWorkflow implements java.util.concurrent.Callable<List<String>>, java.io.Serializable {

		/**
		 *
		 * getFileListingForWorkflow implementation for the internal call
		 */
		private static final long serialVersionUID = 1L;
		private final String accountName;
		private final String wfGroupName;
		private final String wfName;

		public getFileListingForWorkflow(String _accountName, String _wfGroupName, String _wfName) {

			this.accountName = _accountName;
			this.wfGroupName = _wfGroupName;
			this.wfName = _wfName;
		}

		public List<String> call() {

			return WorkflowUtil.getFileListingForWorkflow(this.accountName, this.wfGroupName, this.wfName);

		}

	}

	/**
	 * Convenience overload that builds an event without cloud file history and queues it.
	 */
	public boolean processRealTimeFiles(String type, String user, String account, String fileName, String fullFileName) throws java.rmi.RemoteException {
		return processRealTimeFiles(new RealTimeProcessEvent(type, user, account, fileName, fullFileName, null));
	}

	/**
	 * Overload that carries a CloudFileHistory into the queued event.
	 */
	public boolean processRealTimeFiles(String type, String user, String account, String fileName, String fullFileName, CloudFileHistory cloudFileHistory) throws java.rmi.RemoteException {
		return processRealTimeFiles(new RealTimeProcessEvent(type, user, account, fileName, fullFileName, cloudFileHistory));
	}

	/**
	 * Queues the event rather than processing it. The queue name comes from this node's own alias,
	 * read from BridgeGateController, so each node has its own real-time queue. It returns true
	 * once add succeeds, and false after logging any exception, such as a full queue making add
	 * throw.
	 */
	public boolean processRealTimeFiles(RealTimeProcessEvent event) throws java.rmi.RemoteException {

		try {

			String alias = BridgeGateController.getInstance().getAliasName();
			Log.debug(this.getClass(), () -> String.format("Received an event on [%s] for real time processing %s", alias, event));
			String queueName = RealTimeManager.getRealTimeQueueName(alias);
			BlockingQueue<RealTimeProcessEvent> eventQueue = getCluster().getQueue(queueName, RealTimeProcessEvent.class);
			eventQueue.add(event);

			return true;
		} catch (Exception e) {
			Log.error(this.getClass(), String.format(" Error adding real time event to queue for processing %s [%s]", event, e.getMessage()));
			return false;
		}

	}

	/**
	 * Runs on the calling node without any cluster hop. It uses a new session instead of wfSess
	 * and returns the API's answer, or an empty string if anything throws.
	 */
	public String getProcExecFile(String accountName,
			String wfGroup, String wfName, String fileName, String filePath, WFSession wfSess)
			throws com.norsalor.bridgegate.BridgeGateException {

		WFSession wfSession = new com.norsalor.bridgegate.workflow.WFSession();
		String file;
		try {
			SystemManager.addThreadCount();

			BridgeGateWFAPI bgwfapi = new com.norsalor.bridgegate.workflow.BridgeGateWFAPI();
			wfSession.setStatus(true);

			// The transaction count is raised here, but only the thread count is lowered in
			// finally.
			SystemManager.addTransactionCount();

			file = bgwfapi.getProcExecFile(accountName, wfGroup, wfName, fileName, filePath, wfSession);
		} catch (Exception e) {
			file = "";
			Log.exception(this.getClass(), e);
		} finally {
			try {
				SystemManager.deleteThreadCount();
			} catch (Exception e) {
				Log.exception(this.getClass(), e);
			}
			//
			// Always make sure you close connections
			wfSession.closeCachedFTPConnections();
		}

		return file;

	}

	/**
	 * Runs the delete on the target member through the deleteProcExecFile callable, which calls
	 * doDeleteProcExecFile there.
	 */
	public String deleteProcExecFile(String accountName,
			String wfGroup, String wfName, String files, WFSession wfSess)
			throws com.norsalor.bridgegate.BridgeGateException {
		return executeOnCluster(new WorkflowProxy.deleteProcExecFile(accountName, wfGroup, wfName, files, wfSess));
	}

	/**
	 * Callable that wraps doDeleteProcExecFile, logging any exception and returning whatever
	 * string it has, empty by default.
	 */
	protected static class deleteProcExecFile
			implements java.util.concurrent.Callable<String>,
			java.io.Serializable {


		/**
		 * deleteProcExecFile implementation for the
		 * internal call
		 */
		private static final long serialVersionUID = 1L;

		private final String accountName;
		private final String wfGroup;
		private final String wfName;
		private final String files;
		private final WFSession wfSess;
		
		/**
		 * Constructor that stores the call arguments.
		 */
		public deleteProcExecFile(String _accountName,
				String _wfGroup, String _wfName,
				String _files, WFSession _wfSess) {

			this.accountName = _accountName;
			this.wfGroup = _wfGroup;
			this.wfName = _wfName;
			this.files = _files;
			this.wfSess = _wfSess;
		}

		/**
		 * Execute the deleteProcExecFile call on this node.
		 */
		public String call() {

			String file = new String();
			try {

				file = WorkflowProxy.doDeleteProcExecFile(accountName, wfGroup, wfName, files, wfSess);
				
			} catch (Exception e) {
				Log.exception(this.getClass(), e);
			}
			return file;
		}
	}

	/**
	 * Static so the callable can call it on whatever member runs it without needing a proxy. It
	 * builds a new session and, when set, copies the caller's selectedServer into it. After the
	 * delete it always decrements the thread count and closes cached FTP connections. Failures are
	 * logged and give an empty string.
	 */
	public static String doDeleteProcExecFile(String accountName, String wfGroup, String wfName, String files, WFSession wfSess)
			throws com.norsalor.bridgegate.BridgeGateException {

		String file = new String();
		WFSession wfSession = new com.norsalor.bridgegate.workflow.WFSession();
		try {
			SystemManager.addThreadCount();

			BridgeGateWFAPI bgwfapi = new com.norsalor.bridgegate.workflow.BridgeGateWFAPI();
			wfSession.setStatus(true);
			SystemManager.addTransactionCount();
			// selectedServer is copied only when the caller's session, its misc map and the value
			// are all present and the value is non-empty. Otherwise the new session has no server
			// choice.
			if (wfSess != null && wfSess.getMiscHashMap() != null && wfSess.getMiscHashMap().get("selectedServer") != null
					&& !wfSess.getMiscHashMap().get("selectedServer").isEmpty()) {
				wfSession.getMiscHashMap().put("selectedServer", wfSess.getMiscHashMap().get("selectedServer"));
			}
			file = bgwfapi.deleteProcExecFile(accountName, wfGroup, wfName, files, wfSession);
		} catch (Exception e) {
			Log.exception(WorkflowProxy.class, e);
		} finally {
			try {
				SystemManager.deleteThreadCount();
			} catch (Exception e) {
				Log.exception(WorkflowProxy.class, e);
			}
			//
			// Always make sure you close connections
			wfSession.closeCachedFTPConnections();
		}
		return file;
	}

	/**
	 * Runs a workflow as if started from the web menu, synchronously on the calling thread. It
	 * puts the transactions under TRANS_ID in the given model and returns that same map.
	 */
	public Map<String, Object> processWfItem(String accountName, String wfGroup, String wfName, String oneOrAll,
			Map<String, Object> model)
			throws com.norsalor.bridgegate.BridgeGateException {

		try {

			WorkflowKey wfKey = new WorkflowKey(accountName, wfGroup, wfName,
					com.norsalor.bridgegate.localization.LocalizedText.encodeKey("WEB_EXECUTED_MENU"));

			ExecuteWorkflow ewf = new ExecuteWorkflow();
			ewf.setWorkflowKey(wfKey);
			ewf.setEnabled(true);

			// A new session always gets a fresh stop-all action id from UID, so a stop request can
			// reach this run alone.
			WFSession wfSession = new WFSession();
			if (wfSession != null && (wfSession.getStopAllWorkflowProcessingActionId() == null
					|| wfSession.getStopAllWorkflowProcessingActionId().isEmpty())) {
				wfSession.setStopAllWorkflowProcessingActionId(UID.getUID());
			}
			// Process only once unless ALL is selected
			if(!"ALL".equalsIgnoreCase(oneOrAll)) {
				wfSession.setProcessOnlyOnceOverride(true);
			}
			
			// The model's selectedServer must be a String: another type fails the cast and ends as
			// a BridgeGateException from the outer catch.
			if (model.get("selectedServer") != null && !((String) model.get("selectedServer")).isEmpty()) {
				wfSession.getMiscHashMap().put("selectedServer", (String) model.get("selectedServer"));
			}

			ExecuteWorkflowThread ewft = new ExecuteWorkflowThread(ewf, wfKey, wfSession, false);

			try {

				Log.debug(this.getClass(), "ProcessWFItem executing workflow " + wfGroup + "-" + wfName);
				// run() is called directly, so the workflow runs on this thread and is done before
				// TRANS_ID is read.
				ewft.run();

			} catch (Exception we) {
				Log.println(this.getClass(), "Exception in ProcessWFItem processing workflow" + we.getMessage());
				we.printStackTrace();
			}

			model.put("TRANS_ID", ewft.getTransactions());

			return model;
		} catch (final Exception e) {
			Log.exception(this.getClass(), e);
			throw new com.norsalor.bridgegate.BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("EXCEPTION_WF_PROCESS_") + e.getMessage(), e);
		}
	}
	
	/**
	 * Runs a workflow on only the listed files, synchronously on the calling thread, and puts the
	 * transactions in the model under TRANS_ID.
	 */
	public Map<String, Object> processSelectFiles(ArrayList fileList, String accountName, String wfGroup, String wfName,
			Map<String, Object> model)
			throws com.norsalor.bridgegate.BridgeGateException {

		try {

			ArrayList<FileProperties> fileListing = new ArrayList<FileProperties>();
			Iterator itr = fileList.iterator();
			while (itr.hasNext()) {
				// Each entry must be a String and is split at its last '/'. "in/sub/a.csv" gives
				// name "a.csv" and path "in/sub"; "a.csv" and "/a.csv" both give name "a.csv" with
				// an empty path, because loc is -1 or 0.
				String fileLstItm = (String) itr.next();
				int loc = fileLstItm.lastIndexOf("/");
				String fileName = fileLstItm.substring(loc + 1);
				String filePath = "";
				if (loc > 0) {
					filePath = fileLstItm.substring(0, loc);
				}
				// Entries carry only a name and path; the date is now and the size is 0.
				FileProperties fp = new FileProperties(fileName, filePath, new Date(), 0L);
				fileListing.add(fp);
			}
			
			try {

				WorkflowKey wfKey = new WorkflowKey(accountName, wfGroup, wfName,
						com.norsalor.bridgegate.localization.LocalizedText.encodeKey("WEB_EXECUTED_MENU"));

				ExecuteWorkflow ewf = new ExecuteWorkflow();
				ewf.setWorkflowKey(wfKey);
				ewf.setEnabled(true);
				// Selected-file mode is switched on even when the list is empty; the listing is
				// attached only when it has entries.
				ewf.setProcessSelectedFiles(true);
				if(fileListing != null && !fileListing.isEmpty()) {
					ewf.setSelectedFileListing(fileListing);
				}

				WFSession wfSession = new WFSession();
				// As in processWfItem, a fresh stop-all action id is assigned and a non-empty
				// selectedServer is copied from the model.
				if (wfSession != null && (wfSession.getStopAllWorkflowProcessingActionId() == null
						|| wfSession.getStopAllWorkflowProcessingActionId().isEmpty())) {
					wfSession.setStopAllWorkflowProcessingActionId(UID.getUID());
				}
				if (model.get("selectedServer") != null && !((String) model.get("selectedServer")).isEmpty()) {
					wfSession.getMiscHashMap().put("selectedServer", (String) model.get("selectedServer"));
				}

				ExecuteWorkflowThread ewft = new ExecuteWorkflowThread(ewf, wfKey, wfSession, false);

				try {

					Log.debug(this.getClass(), "ProcessSelectFiles executing workflow " + wfGroup + "-" + wfName);
					// Direct run on this thread; failures are logged, and TRANS_ID is filled
					// afterwards either way.
					ewft.run();

				} catch (Exception we) {
					Log.println(this.getClass(), "Exception in ProcessSelectFiles processing workflow" + we.getMessage());
					we.printStackTrace();
				}

				model.put("TRANS_ID", ewft.getTransactions());

				return model;
			} catch (final Exception e) {
				Log.exception(this.getClass(), e);
				throw new com.norsalor.bridgegate.BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("EXCEPTION_WF_PROCESS_") + e.getMessage(), e);
			}
		} catch (Exception e) {
			Log.exception(this.getClass(), e);
			throw new com.norsalor.bridgegate.BridgeGateException(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("EXCEPTION_WF_PROCESS_") + e.getMessage(), e);
		}

	}
	

}
