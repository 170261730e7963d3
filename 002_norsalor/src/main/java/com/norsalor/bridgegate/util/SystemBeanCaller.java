package com.norsalor.bridgegate.util;

import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.ejb.system.ISystem;
import com.norsalor.util.log.Log;

import java.net.InetSocketAddress;
import java.rmi.RemoteException;

/**
 * Simple utitlty class to mitigate the try/catch coding overhead used by
 * SystemBean based programmers. This allows the programmer to expression code
 * that has no try/catch block.
 * 
 */
public abstract class SystemBeanCaller {
	abstract public void execMethod(ISystem theBean) throws RemoteException;

	public static final void execForAll(SystemBeanCaller sysBeanCaller) {

		// A failure on one server is logged and the loop continues with the rest.
		for (ServerLoadStats stats : SystemManager.activeRemoteServers()) {
			try {

				for (ISystem theSys : SystemManager.getSystem(stats)) {
					sysBeanCaller.execMethod(theSys);
				}

			} catch (Exception e) {
				Log.debug(SystemBeanCaller.class, "Server down "+stats.getName());
				// Marks this server's status inactive after any exception, not only remote ones.
				if(stats!=null)
					SystemManager.setServerStatusActive(new InetSocketAddress(stats.getIpAddress(), stats.getClusterPort()), false);
			}

		}
	}
}
