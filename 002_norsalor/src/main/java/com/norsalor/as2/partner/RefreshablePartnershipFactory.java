package com.norsalor.as2.partner;

import com.norsalor.as2.BridgeGateAS2Exception;

/**
 * A partnership source that can be reloaded while the server runs.
 */
public interface RefreshablePartnershipFactory {
	/**
	 * Reloads the partnerships; a failure is thrown as a BridgeGateAS2Exception.
	 */
	void refresh() throws BridgeGateAS2Exception;
}
