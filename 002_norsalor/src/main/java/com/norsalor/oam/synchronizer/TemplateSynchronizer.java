/*
 * Runs one pass of template synchronization across the cluster when synchronization is switched
 * on, then preloads revision ids. The pass gathers an AccountTree from every other member through
 * the serializable GetAccountTree task and merges each into a freshly built local tree, one member
 * at a time. A member whose result cannot be fetched is logged and skipped, and the workflows are
 * refreshed afterwards. The revision preload sits in a finally block, so it runs whether or not
 * the pass fails, but only when synchronization is active.
 */
package com.norsalor.oam.synchronizer;

import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.web4.servlet.PortalConnection;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TemplateSynchronizer implements Runnable{
	  /**
	   * Holder class: the instance is created when getInstance first touches it, and JVM class
	   * initialization makes that creation happen once even under concurrent calls.
	   */
	  private static class _HOLDER{
	        public static TemplateSynchronizer _INSTANCE = new TemplateSynchronizer();
	    }

	    private TemplateSynchronizer(){}
	    public static TemplateSynchronizer getInstance() { return _HOLDER._INSTANCE; }
	    
        /**
         * Serializable so it can be handed to executeOnOthers; each member that runs it returns a
         * new AccountTree built there.
         */
        private static class GetAccountTree implements Callable<AccountTree>, Serializable{
            private static final long serialVersionUID = 1L;
            @Override
            public AccountTree call() throws Exception {
                return new AccountTree();
            }
            
        }
	    @Override
        public void run() {
	    	// Check to see if sync is on
	    	BridgeGateController bgc = BridgeGateController.getInstance();
	    	// Compared as the text TRUE ignoring case; any other value skips both the pass and the
	    	// revision preload.
	    	if(bgc.isSynchronizeActive().equalsIgnoreCase("TRUE")) {	    		
		    	try{
		    		// If synch is on, only synchronize templates if this node is not alone.
		    		Thread.sleep(30000L);
		    		Log.debug(this.getClass(), LocalizedText.getLocalizedString("FRG_SYNCH_ACTIVATED"));
	
		    		// Cluster size must exceed one; a lone node skips the merge but still
		    		// refreshes workflows and preloads revisions.
		    		if(SystemManager.getServerClusterStats().size()>1){
	                    AccountTree localAcctTree = new AccountTree();
	                    AccountTree remoteAccountTree;
	                    
	                    Map <Member, Future<AccountTree>> remoteAccountTrees = SystemManager.executeOnOthers(new GetAccountTree());
	                    
	                    for(Map.Entry<Member ,Future<AccountTree>> remoteEntry : remoteAccountTrees.entrySet()){
	                        try{
	                            // get() waits with no timeout, so members are handled one after
	                            // another in map order and a slow member delays the rest.
	                            remoteAccountTree = remoteEntry.getValue().get();
	                            localAcctTree.synchronize(remoteAccountTree, remoteEntry.getKey());
	                        }catch(CancellationException ce){
	                            Log.warn(this.getClass(),"Could not get template synchonization information from server: "+remoteEntry.getKey());
	                            Log.debug(this.getClass(), ce);
	                        }catch(InterruptedException ie){
	                            Log.warn(this.getClass(),"Could not get template synchonization information from server: "+remoteEntry.getKey());
	                            Log.debug(this.getClass(), ie);
	                        }catch(ExecutionException ee){
	                            Log.warn(this.getClass(),"Could not get template synchonization information from server: "+remoteEntry.getKey());
	                            Log.debug(this.getClass(), ee);
	                        }
	                    }
	                } 
		    		// Runs once all members are processed, even when every fetch failed.
		    		BridgeGateController.getInstance().refreshWorkflows();
		    		Log.debug(this.getClass(), LocalizedText.getLocalizedString("FRG_SYNCH_COMPLETED"));
		    	}catch(Exception ex){
		    		// Any other exception, including one from the 30-second sleep or the cluster
		    		// calls, ends the pass but still lets the finally block run.
		    		Log.exception(this.getClass(), ex);
		    	}catch(Error er){
		    		Log.error(this.getClass(), er.getMessage());	
		    	} finally {
		    		// Preload the revision map
		    		try {
			    		// Built from the controller's serverUrl plus /portal/gui; the _LRID
			    		// request is sent with an empty argument list.
			    		String serverUrl = bgc.serverUrl;
			    		serverUrl+="/portal/gui";					
		                Log.debug(getClass(), "Attempting to load all revision ids from here: "+serverUrl);
		                PortalConnection.sendRequest(serverUrl, "_LRID", new ArrayList<String>());
		                Log.debug(getClass(), "Loading complete");
		    		} catch(Exception e) {
		    			// Preload failures are only logged at debug level and never reach the
		    			// outer handlers.
		    			Log.debug(this.getClass(), e);
		    		}
		    	}        
	    	}
        }
}
