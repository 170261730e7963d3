/*
 * Tracks user-started batches of transactions to reprocess in a concurrent map held by a
 * singleton, keyed by the user's ID, a tilde and the request ID. A ReprocessRequest built with the
 * full constructor queues one ReprocessWorker per transaction ID on its own WorkerGroup. It then
 * runs that group on a one-thread executor, which marks the request finished and closes the group
 * once waiting ends. The skipped, processing and completed counters are changed through the
 * manager by request key, and an unknown key changes nothing. getStatus reports progress and, on
 * its first call after the group finishes, schedules the request's removal ten minutes later.
 */
package com.norsalor.bridgegate.services;

import com.norsalor.bridgegate.accountMgt.Account;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.threadqueue.WorkerGroup;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.compress.utils.Lists;

public class ReprocessManager
{

	/**
	 * Keys have the form userId~requestId; prefix matching in getReprocessRequestsByUser depends
	 * on that format. The whole map can be swapped through setReprocessRequests.
	 */
	private transient Map<String, ReprocessRequest> reprocessRequests             = new ConcurrentHashMap<String, ReprocessManager.ReprocessRequest>(1);


	private static class _INSTANCE
	{
		@SuppressWarnings("synthetic-access")
		public final static ReprocessManager instance = new ReprocessManager();
	}

	private ReprocessManager()
	{
	    super();
	}
	
	public static ReprocessManager getInstance()
	{
		return _INSTANCE.instance;
	}

	/**
	 * A request with a key already in the map replaces the earlier entry. A null request throws
	 * inside the try and is only logged.
	 */
	public void addReprocessRequest(ReprocessRequest request)
	{
	    try
        {
            getReprocessRequests().put(request.getKey(), request);
        } catch (Exception e)
        {
            Log.debug(this.getClass(), e.getMessage());
        }
	}

	/**
	 * Removes only requests whose group still exists and has an empty work queue. Requests whose
	 * group was already nulled when work finished are left for the removal that getStatus
	 * schedules.
	 */
	public void clearFinishedRequests(User user)
    {
        try
        {
            List<ReprocessRequest> reprocessRequestList = getReprocessRequestsByUser(user);
            for (ReprocessRequest r : reprocessRequestList)
            {
                if (r != null && r.workerGroup != null && r.workerGroup.getWorkQueueSize() < 1)
                {
                    removeReprocessRequest(r.getKey());
                }
            }
        } catch (Exception e)
        {
            Log.debug(this.getClass(), e.getMessage());
        }
    }

	
	/**
	 * Removes the entry and clears its user, worker group and account. Any group still present is
	 * closed first. An unknown key gives a null request, and the resulting exception is printed to
	 * standard error.
	 */
	public void removeReprocessRequest(String key)
	{
	    try
	    {
	        ReprocessRequest request = getReprocessRequests().remove(key);
	        request.setUser(null);
	        WorkerGroup wg = request.workerGroup;
	        // the worker group is already closed and cleared once all work has finished
	        if (wg != null)
	        {
	            wg.close();
	        }
	        request.setWorkerGroup(null);
	        request.setAccount(null);
	        request = null;

	    } catch(Exception e)
	    {
	        System.err.println("removeReprocessRequest() Error:"+e.getMessage());
	    }
	}

	/**
	 * Does nothing when the key is not in the map, for example after the request was removed.
	 */
	public void decrementProcessing(String reprocessRequestKey)
	{
		ReprocessRequest request = getReprocessRequests().get(reprocessRequestKey);
		if (request != null)
		{
			request.getProcessing().decrementAndGet();
		}
	}

	public Map<String, ReprocessRequest> getReprocessRequests()
	{
		return reprocessRequests;
	}

	/**
	 * Matches on the user ID plus a tilde. For example, user ID 7 matches key "7~abc" but not
	 * "70~abc". An entry removed between keySet and get adds a null, which clearFinishedRequests
	 * checks for. A null user throws here, since nothing catches it.
	 */
	public List<ReprocessRequest> getReprocessRequestsByUser(User _user)
	{
		List<ReprocessRequest> userRequests = Lists.newArrayList();
		Map<String, ReprocessRequest> reprocReq = getReprocessRequests();
		String userKey = _user.getId() + "~";
		for (String key : reprocReq.keySet())
		{
			if (key != null && key.startsWith(userKey))
					userRequests.add(reprocReq.get(key));

		}
		return userRequests;
	}

	public void incrementCompleted(String reprocessRequestKey)
	{
		ReprocessRequest request = getReprocessRequests().get(reprocessRequestKey);
		if (request != null)
		{
			request.getCompleted().incrementAndGet();
		}
	}

	public void incrementSkipped(String reprocessRequestKey)
	{
		ReprocessRequest request = getReprocessRequests().get(reprocessRequestKey);
		if (request != null)
		{
			request.getSkipped().incrementAndGet();
		}
	}


	public void incrementProcessing(String reprocessRequestKey)
	{
		ReprocessRequest request = getReprocessRequests().get(reprocessRequestKey);
		if (request != null)
		{
			request.getProcessing().incrementAndGet();
		}
	}

	public void setReprocessRequests(Map<String, ReprocessRequest> _reprocessRequests)
	{
		reprocessRequests = _reprocessRequests;
	}

		

    
    public static class ReprocessRequest
	{
		private Account		 account     = null;
		private String id            = null;
		private String key           = null;
		private List<String> txnIds        = null;
		private User user          = null;
		private WorkerGroup workerGroup = null; 
		/**
		 * Thread count of the request's worker group; defaults to 1.
		 */
		private int maxConcurrent = 1;
		private AtomicLong total       = new AtomicLong(0l);
		private AtomicLong skipped     = new AtomicLong(0l);
		private AtomicLong completed   = new AtomicLong(0l);
		private AtomicLong processing  = new AtomicLong(0l);   
		/**
		 * Set once the finished message has been returned. From then on getStatus returns an empty
		 * string.
		 */
		private AtomicBoolean reportedFinished  = new AtomicBoolean(false);
		
		/**
		 * Set by the executor task in its finally block, so a group that threw still counts as
		 * finished.
		 */
		private AtomicBoolean workerGroupFinished  = new AtomicBoolean(false);
		
		/**
		 * Builds an empty request with no worker group; nothing is queued or started.
		 */
		public ReprocessRequest()
		{
		    
		}
		
		/**
		 * Needs non-null user, ID list and account, since each worker gets the account ID. For
		 * example, 3 transaction IDs with _maxConcurrent 2 give total 3 and a 2-thread group named
		 * by the key, holding 3 work items. All work is added before startWorkerGroup runs.
		 */
		public ReprocessRequest(User _user, String _id, List<String> _txnIds, Account acc, int _maxConcurrent)
		{
		    this.maxConcurrent = _maxConcurrent;
		    this.account = acc;
		    this.user = _user;
	        this.id = _id;
	        this.key = _user.getId() + "~" + _id;
	        this.txnIds = _txnIds;
	        this.setTotal(new AtomicLong(txnIds.size()));
	        
	        this.workerGroup = new WorkerGroup(maxConcurrent, key);
	        for(String txnId : txnIds)
	        {
	            this.workerGroup.addWork(new ReprocessWorker(this.account.getAccountId(),this.user, txnId, this.key));
	        }
		    startWorkerGroup();
		}
		
		/**
		 * Runs start, finishedAddingWork and waitUntilFinished on a separate thread, so the
		 * constructor returns at once.
		 */
		private void startWorkerGroup()
		{
		    ExecutorService executor = Executors.newSingleThreadExecutor();
		    executor.submit( () -> {
    		    try
    		    {
    		        try
    		        {
    		            if (this.workerGroup != null)
    		            {
	                        workerGroup.start();
	                        workerGroup.finishedAddingWork();
	                        workerGroup.waitUntilFinished();
    		            }
    		        }catch(Exception e)
    		        {
    		            Log.debug(getClass(),() ->"startWorkerGroup() error: " + e.getMessage(),e );
    		        }
    		        finally
    		        {
    		            // Set before the group is closed and nulled, so getStatus can report
    		            // completion even if waiting failed.
    		            workerGroupFinished.set(true);
                        try
                        {
                            if (this.workerGroup != null)
                            {
                                this.workerGroup.close();
                            }
                            // Once the group is nulled, clearFinishedRequests no longer matches
                            // this request, and removeReprocessRequest skips closing it.
                            this.workerGroup = null;
                        }catch(Throwable t){}
    		        }
    		        executor.shutdown();
                    executor.awaitTermination(5,TimeUnit.SECONDS);
                } catch (InterruptedException e)
                {
                    Log.debug(getClass(),() ->"startWorkerGroup() error: " + e.getMessage(),e );
                }
    		    finally
    		    {
    		        if (!executor.isTerminated())
    		        {
                        Log.debug(getClass(),() ->"startWorkerGroup() executor is not terminated().");
    		        }
    		        executor.shutdownNow();
                    Log.debug(getClass(),() ->"startWorkerGroup() calling executor shutdownNow().");
    		    }
		    });
		}
        
        /**
		 * @return account
		 */
		public Account getAccount()
		{
		    return account;
		}

		public AtomicLong getCompleted()
		{
			return completed;
		}

		public String getId()
		{
			return id;
		}

		public String getKey()
		{
			return key;
		}
		
		public long getMaxConcurrent()
		{
			return maxConcurrent;
		}
		
		public AtomicLong getProcessing()
		{
			return processing;
		}

		public AtomicLong getSkipped()
		{
			return skipped;
		}
		
		/**
		 * 
		 * @return at count of skipped, processing, completed and total
		 */
		public String getStatus()
		{
            // Returns an empty string after the finished message was given once, and when an error
            // is caught.
            String retVal = "";
            try
            {
                if (!reportedFinished.get())
                {
                    if (!workerGroupFinished.get())
                    {
                        // Example result: "2 skipped, 1 processing, 5 completed of  10 total
                        // transactions requested to Reprocess."
                        retVal = getSkipped().toString()+" skipped, "+
                                 getProcessing().toString()+" processing, "+
                                 getCompleted().toString()+" completed of  "+
                                 getTotal().toString()+ " total transactions requested to Reprocess.";
                    }
                    else
                    {
                        // Marked before scheduling, so later calls return an empty string and do
                        // not schedule another removal.
                        reportedFinished.set(true);
                        retVal = "Finished reprocessing - "+
                                 getSkipped().toString()+" skipped, "+
                                 getCompleted().toString()+" completed of  "+
                                 getTotal().toString()+ " total transactions requested to Reprocess.";
                        // Removal runs 10 * 60 * 1000 = 600,000 ms later, through the manager's
                        // removeReprocessRequest using this request's key.
                        ConcurrentUtil.schedule(10 * 60 * 1000L, TimeUnit.MILLISECONDS, () -> {
                            ReprocessManager.getInstance().removeReprocessRequest(getKey());
                        });

                    }
                }
            }
            catch(Exception ex)
            {
                Log.debug(getClass()," getStatus() error:", ex);
            }
            return retVal;
		}
		
		public AtomicLong getTotal()
		{
		    return total;
		}
		
		public User getUser()
		{
		    return user;
		}
		
		public void setAccount(Account account)
		{
		    this.account = account;
		}
		
		public void setCompleted(AtomicLong completed)
		{
			this.completed = completed;
		}
		public void setId(String id)
		{
			this.id = id;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public void setMaxConcurrent(int _maxConcurrent)
		{
			this.maxConcurrent = _maxConcurrent;
		}

		public void setProcessing(AtomicLong processing)
		{
			this.processing = processing;
		}

		public void setSkipped(AtomicLong skipped)
		{
			this.skipped = skipped;
		}

		public void setTotal(AtomicLong total)
		{
			this.total = total;
		}

		public void setUser(User user)
		{
			this.user = user;
		}

        public WorkerGroup getWorkerGroup()
        {
            return workerGroup;
        }

        public void setWorkerGroup(WorkerGroup workerGroup)
        {
            this.workerGroup = workerGroup;
        }
		

	}
}
