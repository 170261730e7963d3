/*
 * Makes an SSLContext that works as a freshly initialised TLS context and adds client parameters
 * for SNI and certificate host name checking. The public constructor gets a TLS context,
 * initialises it with defaults and wraps it in DelegatingSpi, which forwards every engine call to
 * it; the host and port are only kept for callers. getParametersForSNI starts from this context's
 * default parameters and adds the server name and the HTTPS identification algorithm.
 */
package com.norsalor.bridgegate.adapter.http;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * The default TLS context, with the parameters an HTTP client needs to present the server name
 * (SNI) and to check that the server's certificate was issued for that host name.
 */
public class ForceHostnameVerificationSSLContext extends SSLContext {
	private final String hostname;
	private final int port;

	public ForceHostnameVerificationSSLContext(String hostname, int port) throws NoSuchAlgorithmException, KeyManagementException {
		this(SSLContext.getInstance("TLS"), hostname, port);
	}

	private ForceHostnameVerificationSSLContext(SSLContext delegate, String hostname, int port) throws KeyManagementException {
		// The delegate is initialised inside spi, a static helper, because the super call must
		// come first and the wrapped context must be ready before it is used.
		super(spi(delegate), delegate.getProvider(), delegate.getProtocol());
		this.hostname = hostname;
		this.port = port;
	}

	private static javax.net.ssl.SSLContextSpi spi(SSLContext delegate) throws KeyManagementException {
		// Null arguments select the default key managers, trust managers and random source.
		delegate.init(null, null, null);
		return new DelegatingSpi(delegate);
	}

	public String getHostname() { return hostname; }
	public int getPort() { return port; }

	/** SNI with the host name, and HTTPS host name verification of the server certificate. */
	public SSLParameters getParametersForSNI() {
		SSLParameters params = getDefaultSSLParameters();
		if (hostname != null && !hostname.isEmpty() && !Character.isDigit(hostname.charAt(0))) {
			params.setServerNames(Collections.singletonList(new SNIHostName(hostname)));
		}
		params.setEndpointIdentificationAlgorithm("HTTPS");
		return params;
	}

	private static final class DelegatingSpi extends javax.net.ssl.SSLContextSpi {
		private final SSLContext d;

		DelegatingSpi(SSLContext d) { this.d = d; }

		@Override
		protected void engineInit(javax.net.ssl.KeyManager[] km, javax.net.ssl.TrustManager[] tm, java.security.SecureRandom sr)
				throws KeyManagementException { d.init(km, tm, sr); }

		@Override
		protected javax.net.ssl.SSLSocketFactory engineGetSocketFactory() { return d.getSocketFactory(); }

		@Override
		protected javax.net.ssl.SSLServerSocketFactory engineGetServerSocketFactory() { return d.getServerSocketFactory(); }

		@Override
		protected javax.net.ssl.SSLEngine engineCreateSSLEngine() { return d.createSSLEngine(); }

		@Override
		protected javax.net.ssl.SSLEngine engineCreateSSLEngine(String host, int port) { return d.createSSLEngine(host, port); }

		@Override
		protected javax.net.ssl.SSLSessionContext engineGetServerSessionContext() { return d.getServerSessionContext(); }

		@Override
		protected javax.net.ssl.SSLSessionContext engineGetClientSessionContext() { return d.getClientSessionContext(); }
	}
}
