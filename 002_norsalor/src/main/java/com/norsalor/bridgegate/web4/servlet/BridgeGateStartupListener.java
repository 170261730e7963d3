package com.norsalor.bridgegate.web4.servlet;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.clustering.BridgeGateLoadBalancePolicy;
import com.norsalor.util.log.Log;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * Starts BridgeGate when the web application starts: loads bridgegate.xml from the BRIDGEGATE_ROOT
 * directory in server mode, then runs the background processes of
 * {@link BridgeGateLoadBalancePolicy} on a daemon thread. Without a valid licence the policy
 * constructor throws and the web application does not start.
 */
@WebListener
public class BridgeGateStartupListener implements ServletContextListener {

	private BridgeGateLoadBalancePolicy policy;

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// Called only so that the controller exists before the policy is built.
		BridgeGateController.getInstance();
		BridgeGateLoadBalancePolicy started = new BridgeGateLoadBalancePolicy();
		if (started.isStopDueToFailedDBCheck()) {
			Log.error(getClass(), "BridgeGate background processes not started: the database check failed");
			return;
		}
		Thread thread = new Thread(started, "BridgeGateLoadBalancePolicy");
		// A daemon thread does not keep the JVM alive once Tomcat stops.
		thread.setDaemon(true);
		thread.start();
		// Set only after the thread has started, so contextDestroyed shuts down nothing when the
		// start was skipped.
		policy = started;
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		if (policy != null) {
			policy.shutdown();
		}
	}
}
