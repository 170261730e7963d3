package com.norsalor.bridgegate.adapter.mq;

import com.ibm.mq.constants.MQConstants;

/**
 * Classifies MQ reason codes: which are real communication errors (an empty queue or a wait that
 * ran out is not), and the text key to report for each.
 */
public final class MQExceptionCodeHandler {

	private MQExceptionCodeHandler() {
	}

	public static boolean isReportableError(int reasonCode) {
		// Only "no message available" and reason MQRC_NONE are not errors. Every other reason code
		// is one.
		return reasonCode != MQConstants.MQRC_NO_MSG_AVAILABLE && reasonCode != MQConstants.MQRC_NONE;
	}

	/** A localization key, or the MQ name of the reason code (e.g. MQRC_Q_FULL). */
	public static String getErrorMessageFor(int reasonCode) {
		switch (reasonCode) {
			case MQConstants.MQRC_NO_MSG_AVAILABLE:
				return "MQ_NO_MSG_AVAILABLE";
			case MQConstants.MQRC_GET_INHIBITED:
				return "FRG_MQ_GET_INHIBITED";
			case MQConstants.MQRC_Q_MGR_QUIESCING:
			// Quiescing, stopping and a broken connection all report as a queue manager shutdown.
			case MQConstants.MQRC_Q_MGR_STOPPING:
			case MQConstants.MQRC_CONNECTION_BROKEN:
				return "FRG_MQ_Q_MGR_SHUTDOWN";
			default:
				String name = MQConstants.lookupReasonCode(reasonCode);
				// A code MQ cannot name gives, for example, "MQRC 12345".
				return name == null || name.isEmpty() ? "MQRC " + reasonCode : name;
		}
	}
}
