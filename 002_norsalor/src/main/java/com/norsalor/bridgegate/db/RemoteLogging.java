/*
 * Sends recorded transactions to a remote log over HTTP in rounds, one every 30 seconds.
 * logTransaction appends to the list of the instance held in BridgegatePersister.remoteLogging,
 * and run, on its own thread, empties this instance's list with one GET request per transaction.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Transaction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// sends recorded transactions to the remote log
class RemoteLogging extends Thread implements Serializable { // does all remote logging

	private static final long serialVersionUID = 1L;
	private final List<Transaction> transList = Collections.synchronizedList(new ArrayList<Transaction>());
	public RemoteLogging () { super("RemoteLogging"); }
	@Override
	public void run() {
		Transaction trans = null;
		
		while (true)
		{
			try {
				// An interrupt lands in the outer catch, and the loop just starts the next round.
				sleep(30000);
				List<Transaction> failedList = new ArrayList<Transaction>();
				while (transList.size() > 0) {
					try
					{
						trans = transList.remove(0);
						if (trans == null) continue;
						String urlStr = "http://www.transaction-log.example/admin/adminServlet?process=transactions&action=remote_transaction&" +
								trans.getRemoteURLString();
						
						// Account is the controller's client when that is set and non-empty,
						// otherwise the transaction's account; a null account is sent as the text
						// null.
						if (BridgeGateController.client != null && BridgeGateController.client.length() > 0)
							urlStr += "&Account="+ URLEncoder.encode(BridgeGateController.client, "UTF-8");
						else
							urlStr += "&Account="+ URLEncoder.encode(String.valueOf(trans.getAccountName()), "UTF-8");
							
						URL remoteURL = new URL(urlStr);
											
						BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
						while (updateReader.readLine() != null) { }
					}
					catch (Exception e) {
						// failed transactions are retried in the next round
						failedList.add(trans);
					}
				}
				// Failed entries come back only after the list is drained, so each is retried once
				// per round rather than in a tight loop.
				transList.addAll(failedList);
			} catch (Exception e) { } // for the sleep
		}
	}
	public void logTransaction(Transaction trans)
	{
		try {
			BridgegatePersister.remoteLogging.transList.add(trans);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
