package com.norsalor.bridgegate.adapter.http;

/**
 * HTTP header names, status codes and content types offered by the HTTP adapters.
 */
public final class HTTPConstants {

	private HTTPConstants() {
	}

	/**
	 * Header names as they are sent on the wire.
	 */
	public static final class Headers {
		public static final String SOAP_ACTION = "SOAPAction";
		public static final String REFERER = "Referer";
		public static final String CONTENT_TYPE = "Content-Type";

		private Headers() {
		}
	}

	/** Response codes as "code reason"; the adapter uses the first three characters. */
	public static final String[] STATUS_CODES = { "200 OK", "201 Created", "202 Accepted", "204 No Content",
			"400 Bad Request", "401 Unauthorized", "403 Forbidden", "404 Not Found", "405 Method Not Allowed",
			"409 Conflict", "415 Unsupported Media Type", "422 Unprocessable Entity", "500 Internal Server Error",
			"501 Not Implemented", "502 Bad Gateway", "503 Service Unavailable" };

	/**
	 * Plain MIME types, without parameters such as charset.
	 */
	public static final String[] CONTENT_TYPES = { "text/plain", "text/html", "text/xml", "text/csv",
			"application/xml", "application/json", "application/soap+xml", "application/octet-stream",
			"application/edi-x12", "application/edifact" };
}
