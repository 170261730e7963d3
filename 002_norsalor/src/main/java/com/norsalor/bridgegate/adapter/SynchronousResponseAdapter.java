package com.norsalor.bridgegate.adapter;

/**
 * Sends a workflow's data back as the response to the HTTP request that started it (the
 * synchronous response of a BridgeGateHTTP GetData), with the configured response code and
 * content type. It is only an outbound adapter.
 */
public class SynchronousResponseAdapter extends BridgeGateHTTPAdapter {
	private static final long serialVersionUID = 1L;

	/**
	 * False until setSyncRespFromTrxSrvlt(true) is called.
	 */
	private boolean syncRespFromTrxSrvlt = false;

	@Override
	public String getAdapterType() {
		return "Synchronous Response";
	}

	@Override
	public boolean isServiceSupported() {
		// Returns false in every case.
		return false;
	}

	/** Set when the request came through the transaction servlet, which waits for the response. */
	public void setSyncRespFromTrxSrvlt(boolean syncRespFromTrxSrvlt) {
		this.syncRespFromTrxSrvlt = syncRespFromTrxSrvlt;
	}

	public boolean isSyncRespFromTrxSrvlt() {
		return syncRespFromTrxSrvlt;
	}
}
