package com.norsalor.bridgegate.adapter.msmq;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to open DCOM sessions for a queue, in the order they are tried.
 */
final class MSMQFactory {

	private MSMQFactory() {
	}

	static List<MSMQSessionManager> getSessionManagers(MSMQEngineInfo info) {
		// The first manager uses the configured NTLMv2 flag. The second, plain one is added only
		// when NTLMv2 is on.
		List<MSMQSessionManager> managers = new ArrayList<MSMQSessionManager>();
		managers.add(new MSMQSessionManager(info.getHost(), info.getDomain(), info.getUser(), info.getPassword(),
				info.isUseNTLMv2()));
		if (info.isUseNTLMv2()) {
			// servers that refuse session security still accept the plain login
			managers.add(new MSMQSessionManager(info.getHost(), info.getDomain(), info.getUser(), info.getPassword(), false));
		}
		return managers;
	}
}
