/*
 * Runs BridgeGate workflows from the command line, outside a server. main parses the arguments
 * into the static account, group and workflow fields and the instance flags, then calls execute
 * once for each remaining argument, treating it as a workflow name. execute either feeds files
 * through a RealTimeManager and then a ServiceThread, or runs the workflow through
 * BridgeGateWFAPI; in server mode it repeats while files remain and carries session state from one
 * pass to the next. Each plain run is checked for Java serializability, and its elapsed time is
 * appended to regression-times.txt. Two other modes exist: socket threads that send a fixed
 * request and check response sizes into shared static counters, and a scan that builds translators
 * for every Translate item.
 */
package com.norsalor.bridgegate.client;

import com.google.common.cache.Cache;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.FileProperties;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.Translator;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.adapter.FileAdapter;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.SchemaMigratorUtil;
import com.norsalor.bridgegate.events.publisher.BridgeGateRemoteEventPublisher;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.services.RealTimeManager;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.services.ServiceThread;
import com.norsalor.bridgegate.threadqueue.ActiveThreads;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.GetData;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class BridgeGateClient
{
	/**
	 * The account, group and workflow names are static: main writes them and execute reads them,
	 * so every instance shares them.
	 */
	public static String			accountName			= null;
	public static String			workflowGroup		= null;
	public static String			workflowName		= null;
	/**
	 * execute only logs this value.
	 */
	public static long				sleepTime			= 0;
	public boolean					processAll			= false;
	/**
	 * When true, execute keeps re-running the same workflow while it reports files remaining.
	 */
	public boolean					server				= false;
	/**
	 * Selects the RealTimeManager/ServiceThread path in execute instead of the BridgeGateWFAPI
	 * loop.
	 */
	public boolean					service				= false;
	/**
	 * Totals shared by all SocketClientTest threads, updated only while holding the lock on the
	 * client instance.
	 */
	public static long				totalTime			= 0;
	public static long				totalCnt			= 0;
	/**
	 * Copied into BridgeGateController.enableCustomCharMapping at the start of each execute
	 * branch.
	 */
	public boolean					useCustomCharMap	= false;
	/**
	 * Makes execute run fixTemplates and return before any workflow is run.
	 */
	public boolean					fixTemplates		= false;

	public BridgeGateClient()
	{
	}

	/**
	 * Writes the workflow to an in-memory ObjectOutputStream and throws the bytes away. The write
	 * only serves to find out whether the workflow graph serializes.
	 */
	public void testSerialization(String wfStr, Workflow wf)
	{
		try(ByteArrayOutputStream out = new ByteArrayOutputStream();
			  ObjectOutputStream oos = new ObjectOutputStream(out);)
		{
			oos.writeObject(wf);
			oos.flush();
		}
		catch(Throwable t)
		{
			// A ConcurrentModificationException is ignored rather than reported as a serialization
			// failure; any other Throwable is logged with its stack trace.
			if(!(t instanceof ConcurrentModificationException))
			{
				try(ByteArrayOutputStream tout = new ByteArrayOutputStream();
					  PrintStream ps = new PrintStream(tout))
				{
					t.printStackTrace(ps);
					Log.info(getClass(), "Workflow not serializable " + wfStr + "\n" + tout.toString());
					
					
					File nf = new File("regression-diff.txt");
					// The file is opened in append mode, so reports from successive workflows and
					// runs pile up in regression-diff.txt in the working directory.
					try(BufferedOutputStream boutStream = new BufferedOutputStream(new FileOutputStream(nf, true)))
					{
						boutStream.write(new String("Workflow not serializable " + wfStr + "\n" + tout.toString()).getBytes());
					}			
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
		}	
	}

	/**
	 * Uses the static accountName, workflowGroup and workflowName set by main. The service flag
	 * picks one of two branches, and only the non-service branch cleans up the database pool
	 * afterwards.
	 */
	public void execute()
	{
		Log.info(getClass(), "accountName" + accountName);
		Log.info(getClass(), "workflowGroup " + workflowGroup);
		Log.info(getClass(), "workflowName " + workflowName);
		
		// The name schema_migrate, in any case, first deletes regression-times.txt and migrates
		// the schema. Execution then goes on into the branches below, with schema_migrate as the
		// workflow name.
		if("schema_migrate".equalsIgnoreCase(workflowName))
		{
			try
			{
				File times = new File("regression-times.txt");
				if(times.exists())
				{
					times.delete();
				}
			}catch(Exception e){}
			new SchemaMigratorUtil(BridgegatePersister.getInstance()).migrateDBSchema();
		}
		
		if(service)
		{
			BridgeGateController.enableCustomCharMapping = useCustomCharMap;
			Service svc = new Service();
			svc.setAccountName(accountName);
			svc.setEnabled(true);
			svc.setName("BRIDGEGATE_CLIENT_SERVICE");
			svc.setWFGroup(workflowGroup);
			svc.setContainingWorkflow(workflowName);
			RealTimeManager rtm = new RealTimeManager();
			// Neither lookup result is checked, so the account, group and workflow must all exist
			// for this branch to work.
			WorkflowGroup wfGroup = BridgeGateController.getInstance().getWfGroupByName(svc.getAccountName(), svc.getWFGroup());
			Workflow wf = wfGroup.getWorkflowByName(svc.getContainingWorkflow());
			
			// processFiles below fills this cache, and its size afterwards tells whether any data
			// was found.
			Cache<String, FileProperties> procFileMap = rtm.getProcessedFilesMap(svc);

			GetData gd = wf.getFirstGetData();
			// The account name goes into the GetData attributes under ACCOUNT and into the
			// adapter's own map under ACCOUNT_NAME, both before processFiles runs.
			gd.getAdapterAttribMap().put("ACCOUNT", svc.getAccountName());
			IAdapter iadapter = gd.getAdapter(gd.getWfSession());
			iadapter.getAdapterAttributeMap().put("ACCOUNT_NAME", svc.getAccountName());
			Log.debug(getClass(), "...... RealTimeManager checking Real Time svc" + svc.getName());
			WFSession wfSession = new WFSession();
			wfSession.setAccount(AdminPersister.getInstance().getAccountByName(svc.getAccountName()));
			// If the account lookup returns null or an account with no name, an Account built from
			// the bare name stands in for it.
			if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null)
			{
				wfSession.setAccount(new Account(svc.getAccountName()));
			}
			wfSession.setWorkflow(wf);
			iadapter.setSession(wfSession);
			rtm.processFiles(iadapter, procFileMap, wf);
			// An empty result is only logged; the service thread below still executes the
			// workflow.
			if(procFileMap.size() == 0)
			{
				Log.info(getClass(), "No data found to process");
			}
			ServiceThread svcThread = new ServiceThread(svc, wfSession);
			svcThread.setIsRealTimeWorkflow(true);
			svcThread.setName("BRIDGEGATE_CLIENT_SERVICE_THREAD");
			// Worker-group-first is turned on only when the first GetData's adapter is a
			// FileAdapter.
			svcThread.setUseWorkerGroupFirst(iadapter instanceof FileAdapter);
			svcThread.executeWorkflow(workflowGroup, workflowName);
		}
		else
		{
			try
			{
				BridgeGateController.enableCustomCharMapping = useCustomCharMap;
				Log.info(getClass(), "sleeptime " + sleepTime);
				boolean morefiles = false;

				// Starts as an empty session, so the first pass copies default values. Each later
				// pass inherits processed files, file override, connections and stop flags from
				// the pass before it.
				WFSession lastSession = new WFSession();
				do
				{
					Log.info(getClass(), "Processing " + workflowName);
					WFSession wfSession = new WFSession();

					if(lastSession != null)
					{
						wfSession.setProcessedFiles(lastSession.getProcessedFiles());
						wfSession.setFileNameOverride(lastSession.getFileNameOverride());

						wfSession.setSyncAdapterMap(lastSession.getSyncAdapterMap());
						wfSession.getSessionOnlyMap().putAll(lastSession.getSessionOnlyMap());
						wfSession.setProcessOnlyOnceOverride(lastSession.getProcessOnlyOnceOverride());
						// The listing is copied into a new ArrayList, so the new pass gets its own
						// list object.
						wfSession.setFileListing(new ArrayList<FileProperties>(lastSession.getFileListing()));
						wfSession.setConnections(lastSession.getConnections());

						wfSession.setStopAllWorkflowProcessingAction(lastSession.isStopAllWorkflowProcessingAction());
						wfSession.setStopAllWorkflowProcessingActionId(lastSession.getStopAllWorkflowProcessingActionId());
						wfSession.setStopAllWorkflowProcessingActionTxnId(lastSession.getStopAllWorkflowProcessingActionTxnId());
						wfSession.setActvTxnStopAllWorkflowProcessing(lastSession.isActvTxnStopAllWorkflowProcessing());
						wfSession.setActvTxnStopAllWorkflowProcessingUser(lastSession.getActvTxnStopAllWorkflowProcessingUser());
						wfSession.setStopForRTPChangedAction(lastSession.isStopForRTPChangedAction());
					}
					lastSession = wfSession;

					BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();

					// The transaction is cleared before init so the pass starts without one.
					wfSession.setTransaction(null);
					bgwfapi.init(wfSession);
					wfSession.setStatus(true);
					wfSession.setTestWorkflow(false);
					long tm = System.currentTimeMillis();

					if(fixTemplates)
					{
						fixTemplates();
						// Returning here from inside the try still runs the finally block, so
						// threads are awaited and the pool is cleared.
						return;
					}

					Workflow wf = bgwfapi.runWf(accountName, workflowGroup, workflowName, null, false, null);
					
					testSerialization(accountName + "/" + workflowGroup + "/" + workflowName, wf);

					if(wf != null && wf.getWfSession() != null)
					{
						Log.info(getClass(), "Processing errors=" + wf.getWfSession().getProcessingErrors());
						Log.info(getClass(), "Translation Errors=" + wf.getWfSession().getTranslationErrors());
						Log.info(getClass(), "Validation Errors=" + wf.getWfSession().getValidationErrors());
						
						// Repeats only when files remain and the workflow is not
						// process-only-once. For example, 3 remaining and processOnlyOnce false
						// gives true, but the loop still needs server to be true.
						morefiles = wf.getFilesRemaining() > 0 && !wf.isProcessOnlyOnce();
					}
					else
					{
						morefiles = false;
					}

					// The first file left in the listing becomes the file-name override; with an
					// empty listing the override is cleared.
					if(wfSession.getFileListing().size() > 0)
					{
						wfSession.setFileNameOverride(wfSession.getFileListing().get(0));
					}
					else
					{
						wfSession.setFileNameOverride(null);
					}
					
					Log.info(getClass(), workflowGroup + "-" + workflowName + "- Processing Time=" + (System.currentTimeMillis() - tm) + "\n\n");
					
					String filePath = new String("./regression-times.txt");
					  
			        try 
			        {
			            File file = new File(filePath);
			            if(!file.exists()) {
			                file.createNewFile();
			            }

			            // Elapsed time is measured again here, so it also covers the logging
			            // above. A line written looks like "1234ms - Processing Time. Workflow =
			            // group/name".
			            long ms = System.currentTimeMillis()-tm;
			            Writer fileWriter = new FileWriter(filePath, true);
			            fileWriter.write(ms + "ms - Processing Time. Workflow = " + workflowGroup  + "/" + workflowName + "\n");
			            fileWriter.flush();
			            fileWriter.close();
			          
			        } 
			        catch (Exception e) 
			        {
			            System.out.println("Problem occurs when deleting the directory : " + filePath);
			            e.printStackTrace();
			        }
				}while(morefiles && server);
				// Prints the status of the final pass only.
				System.out.println(lastSession.getStatus());
				
			}
			catch(Exception e)
			{
				Log.exception(getClass(), e);
			}
			finally
			{
				// Runs after every non-service run, including failed ones: it waits for pending
				// DataDepotPersister work, then clears the BridgeGate pool.
				DataDepotPersister.waitForThreadCompletion();
				DBPool.clearBridgeGatePool();
			}
		}
	}

	/**
	 * args[0] is the -socketclient flag; args[1] to args[4] are host, port, thread count and
	 * expected response size. A sixth argument of any value turns on keep-alive. Too few arguments
	 * or a non-numeric value throws, and the exception is only printed. The threads are started
	 * but never joined.
	 */
	public void executeSocketClient(String[] args)
	{
		try
		{
			String ip = args[1];
			int port = Integer.parseInt(args[2]);
			int ThreadCnt = Integer.parseInt(args[3]);
			int expectedRS = Integer.parseInt(args[4]);
			boolean kp = false;
			if(args.length > 5)
			{
				kp = true;
			}

			for(int i = 0; i < ThreadCnt; i++)
			{
				SocketClientTest st = new SocketClientTest(this, ip, port, kp, i, ThreadCnt, expectedRS);

				st.start();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A load-test thread that sends the same request over and over and counts a response as passed
	 * only when its byte count equals the expected size.
	 */
	class SocketClientTest extends Thread
	{
		BridgeGateClient	bgc;
		int					port;
		String				ip;
		boolean				keepAlive		= false;
		int					tcnt;
		/**
		 * Holds the total number of threads, which appears only in the log text.
		 */
		int					TotalTrans		= 0;
		int					expectedResultSize	= 0;

		public SocketClientTest(BridgeGateClient bgc, String ip, int port, boolean ka, int tc, int tt, int rs)
		{
			this.bgc = bgc;
			this.port = port;
			this.ip = ip;
			keepAlive = ka;
			TotalTrans = tt;
			tcnt = tc;
			expectedResultSize = rs;
		}

		@Override
		public void run()
		{
			try
			{
				SocketAddress sockaddr = new InetSocketAddress(ip, port);
				Socket socket = new Socket();
				// Connects with a 30000 ms timeout; the same timeout is used on every reconnect.
				socket.connect(sockaddr, 30000);
				String data = "9999990101010100000001000000000108040100000101   KWIK001       KW00000100119420117     1        PAUL          SMITH  PlaceHolderMA010203 000000000011234567896701466312300030003001          11            0100000000000100001000000000000000      080401\r\n|";

				// One 1 MiB buffer is reused for every response, and each request is followed by a
				// single read into it.
				byte inBytes[] = new byte[1048576];
				int totcnt = 0;
				// Loops until an exception escapes from the inner catch; only then does the thread
				// end.
				while(true)
				{
					try
					{
						long tm = System.currentTimeMillis();
						totcnt++;
						DataInputStream iStream = new DataInputStream(socket.getInputStream());

						socket.getOutputStream().write(data.getBytes());
						socket.getOutputStream().flush();

						int bytesRead = iStream.read(inBytes);
						double locAvg = 0;
						// This local shadows the static field, which is why the static one is
						// named through BridgeGateClient below.
						long totalCnt = 0;
						synchronized(bgc)
						{
							totalTime = totalTime + (System.currentTimeMillis() - tm);
							BridgeGateClient.totalCnt++;
							totalCnt = BridgeGateClient.totalCnt;
							// totalTime / totalCnt is long division before it becomes a double.
							// For example, 2500 ms over 2 calls gives 1250, which is logged as
							// 1.25 sec.
							locAvg = (totalTime / totalCnt);
						}

						// A read of -1 means the stream has ended. Both -1 and 0 are logged as
						// failures, and no reconnect happens here.
						if(bytesRead == 0 || bytesRead == -1)
						{
							Log.info(getClass(), "Thread " + tcnt + "-" + totcnt + " test FAILED.time=" + (System.currentTimeMillis() - tm) + " totalCnt=" + totalCnt + " (" + TotalTrans + " per " + (locAvg / 1000.0)
									+ "sec) " + "Return Size=" + bytesRead);

						}
						else
						{
							byte[] retVal = new byte[bytesRead];
							System.arraycopy(inBytes, 0, retVal, 0, bytesRead);
							if(bytesRead == expectedResultSize)
							{
								Log.info(getClass(), "Thread " + tcnt + "-" + totcnt + " test passed. time=" + (System.currentTimeMillis() - tm) + " totalCnt=" + totalCnt + " (" + TotalTrans + " per " + (locAvg / 1000.0)
										+ "sec) ");
							}
							else
							{
								Log.info(getClass(), "Thread " + tcnt + "-" + totcnt + " test FAILED.time=" + (System.currentTimeMillis() - tm) + " totalCnt=" + totalCnt + " (" + TotalTrans + " per " + (locAvg / 1000.0)
										+ "sec) " + "Return Size=" + bytesRead);
							}

							// Without keep-alive the socket is closed and reopened after each
							// successful response.
							if(!keepAlive)
							{
								socket.close();
								socket = new Socket();
								socket.connect(sockaddr, 30000);
							}
						}
					}
					catch(Exception e)
					{
						Log.info(getClass(), "Thread " + tcnt + "-" + totcnt + " test FAILED");

						e.printStackTrace();
						// Reconnects after any error. If the reconnect itself throws, the outer
						// catch ends the thread.
						socket.close();
						socket = new Socket();
						socket.connect(sockaddr, 30000);
					}

				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the login server name and a standalone cluster type, then calls Ldtr.check(). If that
	 * check throws, main stops before parsing any arguments.
	 */
	public static void main(String[] args)
	{
		int argPos = 0;
		BridgeGateClient bgc = new BridgeGateClient();
		
		BridgeGateController.loginServer = "REGRESSION TEST";
		SystemManager.clusterType = ClusterType.STANDALONE;
		
		try
		{
			Ldtr.check();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		// Flags are checked in a fixed order: -socketclient, -likeserver, -likeservice,
		// -useCustomCharMap, then -all. Each one consumes the next argument as the account name.
		// For example, "-likeserver acct grp wf1 wf2" sets server, account acct and group grp,
		// then runs wf1 and wf2.
		if(args.length >= 3)
		{
			accountName = args[argPos];
			argPos++;
			if(accountName.equals("-socketclient"))
			{
				bgc.executeSocketClient(args);
				return;
			}
			if(accountName.equals("-likeserver"))
			{
				bgc.server = true;
				accountName = args[argPos];
				argPos++;
			}
			if(accountName.equals("-likeservice"))
			{
				bgc.server = true;
				bgc.service = true;
				accountName = args[argPos];
				argPos++;
			}
			if(accountName.equals("-useCustomCharMap"))
			{
				bgc.useCustomCharMap = true;
				Log.info(BridgeGateClient.class, "useCustomCharMap:");
				accountName = args[argPos];
				argPos++;
			}

			// With -all, the argument right after -all is skipped, the following one becomes the
			// account, and workflowGroup is left unset.
			if(accountName.equals("-all"))
			{
				bgc.processAll = true;
				argPos++;
				accountName = args[argPos++];
			}
			else
			{
				workflowGroup = args[argPos++];
			}
		}
		else
		{
			
			// With the single argument -fixtemplates, the loop below passes "-fixtemplates" as the
			// workflow name, and execute then calls fixTemplates.
			if(args.length == 1)
			{
				if(args[0].equals("-fixtemplates"))
				{
					bgc.fixTemplates = true;
				}
			}
			else
			{
				// Zero arguments or exactly two arguments print usage and exit with status 1.
				Log.info(BridgeGateClient.class, "Usage:");
				Log.info(BridgeGateClient.class, "java BridgeGateClient accountName workflowGroup workflowName");
				Log.info(BridgeGateClient.class, "java BridgeGateClient -socketclient IP PORT THREADS EXPECTEDSIZE  KEEPALIVE");
				System.exit(1);
			}
		}

		// Remote event publishing is switched off before any workflow runs.
		BridgeGateRemoteEventPublisher.getInstance().setEnabled(false);
		for(; argPos < args.length; argPos++)
		{
			workflowName = args[argPos];

			// An exception from one workflow is logged, and the remaining names are still run.
			try
			{
				bgc.execute();
			}
			catch(Exception e)
			{
				Log.info(BridgeGateClient.class, e);
			}

		}

		// Stats shutdown and leaving the cluster happen once, after every workflow name has been
		// handled.
		ActiveThreads.shutdownActiveStatsManager();
		SystemManager.leaveCluster();
	}
	
	
	/**
	 * Loads every workflow group and builds an InboundTemplate and a Translator for each Translate
	 * item, with a fresh session per workflow. A failure in one workflow records its key in
	 * templatesExceptions and moves on to the next.
	 */
	private void fixTemplates ()
	{
	  BridgeGateController bgc = null;
	
	  List<String> templatesExceptions = new ArrayList<String>();
	  
	  Workflow wf = null;
	  WFSession wfSession = new WFSession();
	  Object obj2 = null;
	  
	  try
	  {
      bgc = BridgeGateController.getInstance();
      BridgegatePersister.getInstance();
      bgc.loadWfGroupMap(null, null, null);
      WorkflowGroup wfGroup;
      String accountInfo = "";
      // The map values are type-checked, so entries that are not WorkflowGroup or Workflow are
      // skipped.
      for(Object obj : bgc.getWfGroupMap().values())
      {
      	if(obj instanceof WorkflowGroup)
      	{
          wfGroup = (WorkflowGroup)obj;
          if(wfGroup != null)
          {
            for (Object objIn : wfGroup.getWorkFlowMap().values())
            {                 
            	if(objIn instanceof Workflow)
      			{
                obj2 = (Workflow)objIn;

                wf = (Workflow)obj2;
                if(wf != null)
                { 
                	try
                	{
                		// The key has the form account~group~workflow and is the text recorded
                		// when this workflow fails.
                		accountInfo = wf.getWfGroup().getAccountName()+ "~" + wf.getWfGroup().getName() + "~" + wf.getName();
                		
                		wfSession = new WFSession();
                	  wfSession.setAccount(AdminPersister.getInstance().getAccountByName(wf.getAccountName()));
                    if(wfSession.getAccount() == null || wfSession.getAccount().getAccountName() == null)
                    {
                    	wfSession.setAccount(new Account(wf.getAccountName()));
                    }
                	  wfSession.setWorkflowMap(wfGroup.getWorkFlowMap());
                	  wfSession.init(wf);
                    
	                  for(IWorkflowItem wfItem : wf.getItemList())
	                  {
	                    if(wfItem instanceof Translate)
	                    {
	                    	Translate translate = (Translate) wfItem;
	                    	translate.setWfSession(wfSession);
	                    	
	                    	// Reset the sequence warning count for each translate
	                    	wfSession.sequenceWarnCount = 0;
	                    	
	                    	HashMap<String,Object> attribMap = null;
	                    	if (translate.getInboundId() != null)
	                    	{
	                    	  // The GetData attributes are looked up only when the item has an
	                    	  // inbound id; otherwise the template is built from a null map.
	                    	  attribMap = wfSession.getGetDataAttribMap(translate.getInboundId());
	                    	}
	                    	InboundTemplate inTemplate = new InboundTemplate(attribMap);
	                    	inTemplate.setConditionalTemplates(wfItem.getCondTemplateList());
	                    	inTemplate.setWfItemId(wfItem.getId());
	                    	
	                    	String syncResp = (String)inTemplate.getAdapterAttributeMap().get("SYNCHRONOUS"); 
	                    	boolean isStaticResponse = false;      	
	      	                // The response is static only when SYNCHRONOUS is exactly "TRUE" and
	      	                // STATIC equals "true" ignoring case.
	      	                if("TRUE".equals(syncResp))
	      	                {
	      	                	String isStatic = (String)inTemplate.getAdapterAttributeMap().get("STATIC");
	      	                	
	      	                	if(isStatic != null && isStatic.equalsIgnoreCase("TRUE"))
	      	                	{
	      	          	    	 isStaticResponse = true;
	      	                	}
	      	        	    	else
	      	        	    	{
	      	        	    		isStaticResponse = false;
	      	        	    	}         	
	      	                }
                	    
	                    	Translator translator = new Translator();
	        	    	      translator.setStaticResponse(isStaticResponse);
	        	    	      translator.setWfSession(wfSession);
	        	    	      translator.setWfItem(translate);
	        	    	      translator.setInTemplate(inTemplate);
	                    }	
	                  }
                	}	
                	catch(Exception e)
                	{
                		Log.debug(this.getClass(), "Error Fixing template " + accountInfo);
                		System.out.println("Error Fixing template " + accountInfo);
                		templatesExceptions.add(accountInfo);
                		e.printStackTrace();
                	}
                  // The key gets a prefix here. If the next workflow fails before its own key is
                  // built, the message then shows this earlier one marked as already processed.
                  accountInfo = "Previously Processed = " + accountInfo;
                }
      			}
            }
          }
      	}
      }
    }
    catch(Exception e)
    {
      new BridgeGateException("BridgeGateWFAPI - runWf - Exception " +  e.getMessage(), e);
      e.printStackTrace();
    }
    catch(Throwable t)
    {
    	t.printStackTrace();
    }
  }	
}
