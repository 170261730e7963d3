/*
 * Implements HTTP Negotiate authentication: processChallenge decodes the server's token from each
 * challenge, and authenticate feeds that token into a GSS context created on first use and returns
 * the next token as a header value. The context, the last server token and the completion flag are
 * kept between calls, so one instance serves one handshake.
 */
package com.norsalor.bridgegate.adapter.webservices;

import java.util.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * HTTP "Negotiate" (SPNEGO) authentication for the web service adapter: builds a Kerberos token
 * for HTTP@host with the Kerberos login of this process and answers each challenge with it.
 */
public class SpnegoAuthScheme implements AuthScheme {
	private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

	private GSSContext context;
	private byte[] serverToken = new byte[0];
	private boolean complete = false;

	@Override
	public void processChallenge(String challenge) throws MalformedChallengeException {
		// The trimmed challenge must begin with Negotiate in any letter case; a shorter challenge
		// or any other scheme is rejected.
		if (challenge == null || !challenge.trim().regionMatches(true, 0, "Negotiate", 0, 9)) {
			throw new MalformedChallengeException("Not a Negotiate challenge: " + challenge);
		}
		String token = challenge.trim().substring(9).trim();
		// A bare Negotiate challenge, as in the first round, carries no token, so an empty array
		// is kept.
		serverToken = token.isEmpty() ? new byte[0] : Base64.getDecoder().decode(token);
		// Complete reflects the state of the context before this token is used, because the token
		// is only consumed by the next authenticate call.
		complete = context != null && context.isEstablished();
	}

	@Override
	public String authenticate(Credentials credentials, HttpMethod method) throws AuthenticationException {
		try {
			// The context is built once, for the service HTTP at the request's host, with mutual
			// authentication requested.
			if (context == null) {
				String host = method.getURI().getHost();
				GSSManager manager = GSSManager.getInstance();
				GSSName server = manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE);
				context = manager.createContext(server, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
				context.requestMutualAuth(true);
			}
			byte[] token = context.initSecContext(serverToken, 0, serverToken.length);
			// A null output token is sent as empty, which gives the header Negotiate followed by a
			// single space.
			return "Negotiate " + Base64.getEncoder().encodeToString(token == null ? new byte[0] : token);
		} catch (GSSException | URIException e) {
			throw new AuthenticationException("SPNEGO authentication failed: " + e.getMessage(), e);
		}
	}

	@Override
	@Deprecated
	public String authenticate(Credentials credentials, String method, String uri) throws AuthenticationException {
		throw new AuthenticationException("Negotiate needs the HTTP method");
	}

	@Override
	public String getSchemeName() {
		return "Negotiate";
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	@Override
	public String getRealm() {
		return null;
	}

	@Override
	@Deprecated
	public String getID() {
		return getSchemeName();
	}

	@Override
	public boolean isConnectionBased() {
		return true;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}
}
