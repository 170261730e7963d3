package com.norsalor.bridgegate.connection.as2;

/**
 * Values used by the AS2 connection and the AS2 message statistics.
 */
public final class AS2Constants {

	/**
	 * Holds constants only; never instantiated.
	 */
	private AS2Constants() {
	}

	/** Stands in for the file name of a request that names none. */
	public static final String nul = "NUL";

	public enum DIRECTION {
		IN, OUT
	}

	public enum MSGSTATUS {
		SENT, RCVD, SEND_FAILED, RCVD_FAILED, MISSING_PRTNRSHP
	}

	/** Where an AS2 identifier is known from: bridgegate.xml, or only seen in traffic. */
	public enum ID_TYPE {
		BGXML, UNKNOWN
	}
}
