package com.norsalor.bridgegate.connection;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.util.TrustManagerUtils;

/**
 * Establish a connection to an FTP server with an SSL session and session reuse.
 */
public class SSLSessionReuseFTPConnection extends SSLFTPConnection
{
	private volatile SSLSessionReuseFTPSClient ftps = null; // Active FTP client

	/**
	 * Static and reassigned by connect(String) whenever the controller's FTP SSL timeout is
	 * positive, so one connection's setting becomes the default for every instance created
	 * afterwards.
	 */
	private static int TIMEOUT = 30000; // 30 seconds

	/**
	 * Create and configure the FTP client.
	 * 
	 * @param protocol
	 *            - The name of the protocol that should be used for the new client.
	 * @param isImplicit
	 *            - Whether the new client uses implicit SSL mode.
	 */
	@Override
	public void createClient(String protocol, boolean isImplicit)
	{
		// Built through the reuse client so the data channel can resume the control channel's TLS
		// session; servers that require session reuse refuse data transfers otherwise.
		SSLSessionReuseFTPSClient newClient = new SSLSessionReuseFTPSClient(protocol, isImplicit);
		newClient.setParserFactory(new BridgeGateFTPFileEntryParserFactory());
		// Registering this connection as a listener means every command and reply on the control
		// channel is reported back to it.
		newClient.addProtocolCommandListener(this);
		setClient(newClient);
	}

	/**
	 * Return the Object for the FTP SSL client instance currently stored.
	 * 
	 * @return The Object for the FTP SSL client.
	 */
	@Override
	public Object getClient()
	{
		// Double-checked lazy creation; ftps is volatile so a thread that skips the lock still
		// sees a fully built client.
		if (ftps == null)
		{
			synchronized (this)
			{
				if (ftps == null)
				{
					createClient();
				}
			}
		}
		return ftps;
	}

	/**
	 * Returns true if the client is still connected, false otherwise.
	 * 
	 * @return True if the client is still connected, false otherwise.
	 */
	@Override
	public boolean isOpen()
	{
		boolean open = false;
		if (ftps != null)
		{
			try
			{
				if (getClientAsFTP().isConnected())
				{
					// A NOOP round trip catches a control connection the server has already
					// dropped, which isConnected() alone does not detect.
					if (getClientAsFTP().noop() == FTPReply.COMMAND_OK)
					{
						open = true;
					}
					else
					{
						open = false;
					}
				}
				else
				{
					open = false;
				}
			}
			catch (NullPointerException e)
			{
				open = false;
			}
			catch (IOException e)
			{
				open = false;
			}
		}
		return open;
	}

	/**
	 * Set the FTP SSL client.
	 * 
	 * @param client
	 *            - The new FTP SSL client.
	 */
	@Override
	public void setClient(FTPClient client)
	{
		// Only the session-reuse client type is accepted; any other non-null client is rejected
		// rather than stored, and null clears the current client.
		if (client instanceof SSLSessionReuseFTPSClient)
		{
			ftps = (SSLSessionReuseFTPSClient) client;
		}
		else if (client != null)
		{
			throw new BridgeGateException("Attempting to set FTP SSL client as " + client.getClass().getName());
		}
		else
		{
			ftps = null;
		}
	}


	// /////////////////////////////////////////////////
	// connection methods
	// /////////////////////////////////////////////////



	/**
	 * Connect to the configured host. The host may be given as "primary,failover"; if connecting to the primary host
	 * fails, the failover host is tried.
	 */
	@Override
	public void connect() throws BridgeGateException
	{
		String hostname = "";
		int port = 21;

		String failoverHostname = null;

		try
		{

			// Only the first comma splits the value, so "a,b,c" gives primary "a" and failover
			// "b,c".
			if (host.indexOf(",") != -1)
			{
				hostname = host.substring(0, host.indexOf(","));
				failoverHostname = host.substring(host.indexOf(",") + 1);

			}
			else
			{
				hostname = host;
			}

			try
			{
				connect(hostname);
			}
			catch (Exception ee)
			{

				// The failover host is tried once; if it also fails, that failure propagates and
				// the primary's error is lost.
				if (failoverHostname == null)
				{
					throw ee;
				}
				else
				{
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("WAR_RETRY_FTP") + failoverHostname);
					connect(failoverHostname);
					return;
				}
			}

		} catch (BridgeGateException be)
		{
			throw be;
		} 
		catch (Exception e)
		{
			Log.debug(getClass(), e);
			Log.debug(getClass(), LocalizedText.getLocalizedString("_EXCEPTION_") + e.getMessage());
			setHasMoreData(false);

			String errMsg = hostname;
			if (e.getMessage() != null)
			{
				errMsg += (" " + e.getMessage());
			}
			else
			{
				errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
			}
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg);

			throw new BridgeGateException(LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg, e);

		}

	}


	/**
	 * Connect to FTP server. Otherwise this does the same thing as {@link #connect()}
	 */
	@Override
	public void connect(String hostname) throws BridgeGateException
	{

		// Default FTP port, kept when no ":port" suffix is given or the suffix does not parse as
		// an integer.
		int port = 21;
		try
		{

			for (SSLSessionReuseFTPSClient client : GeneralUtil.safeCast(getClient(),
					SSLSessionReuseFTPSClient.class))
			{


				int bgFtpSSLTimeout = BridgeGateController.getInstance().getFtpSSLTimeout();
				if (bgFtpSSLTimeout > 0)
				{
					getWorkFlowItem().appendStatusMessage("FTP SSL TIMEOUT:" + bgFtpSSLTimeout);
					// Set before the timeouts are applied below, so a positive controller value
					// takes effect on this same attempt.
					TIMEOUT = bgFtpSSLTimeout;
				}


				String strPort;

				/* split an optional port off the host name */
				if (hostname.indexOf(":") != -1)
				{
					// Splits at the first colon, so a bare IPv6 address is cut at its first group.
					strPort = hostname.substring(hostname.indexOf(":") + 1);
					hostname = hostname.substring(0, hostname.indexOf(":"));
					try
					{
						port = Integer.parseInt(strPort);
					}
					catch (Exception e)
					{
						getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_UNREC_PORT") + LocalizedText.encodeKey("_PORT_") + strPort);
						Log.debug(getClass(), LocalizedText.getLocalizedString("ERR_UNREC_PORT") + " " + strPort);
					}
				}

				Log.debug(getClass(), LocalizedText.getLocalizedString("MSG_CONNECTING") + " " + hostname + ":" + port + " - " + user);
				getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_CONNECTING") + " " + hostname + ":" + port + " - " + user);

				// Timeouts and trust manager must be set before connect(), because the socket and
				// TLS handshake are created inside it.
				client.setDefaultTimeout(TIMEOUT);
				client.setConnectTimeout(TIMEOUT);
				client.setTrustManager(serverTrustManager);
				client.setEndpointCheckingEnabled(true);
				client.connect(hostname, port);




				// After connection attempt, you should check the reply code to
				// verify success.
				int reply = client.getReplyCode();

				if (!FTPReply.isPositiveCompletion(reply))
				{
					// Disconnect before throwing so a server that answered with a refusal does not
					// leave an open socket behind.
					client.disconnect();
					getWorkFlowItem().appendStatusMessage(
							LocalizedText.encodeKey("ERR_REFUSE_CONN_") + LocalizedText.encodeKey("ERR_CHK_CONN_")
							+ LocalizedText.encodeKey("_HOST_") + hostname);
					throw new BridgeGateException(LocalizedText.encodeKey("ERR_REFUSE_CONN_") + LocalizedText.encodeKey("ERR_CHK_CONN_")
							+ LocalizedText.encodeKey("_HOST_") + hostname);
				}
				else
				{
					// The three-argument login also sends ACCT, so it is used only when a
					// non-empty account is configured.
					if ((account == null) || (account.length() == 0))
					{
						client.login(user, password);
					}
					else
					{
						client.login(user, password, account);
					}

					String replyMessage = client.getReplyString();
					getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("_REPLY_MSG_") + replyMessage);

					reply = client.getReplyCode();

					if (!FTPReply.isPositiveCompletion(reply))
					{
						throw new BridgeGateException(LocalizedText.encodeKey("ERR_REFUSE_CONN_") + replyMessage);
					}
					else
					{
						getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("MSG_TLS_CONNECTING"));

						// Set protection buffer size
						client.execPBSZ(0);

						// Set data channel protection to private
						client.execPROT("P");

						// Passive mode unless pasv is exactly "FALSE"; a null or any other value,
						// even "false", selects passive.
						if ((pasv == null) || !pasv.equals("FALSE"))
						{
							getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_PASSIVE_MODE"));
							getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FTP_SESSION_RESUMPTION"));

							client.enterLocalPassiveMode();
						}
						else
						{
							getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_ACTIVE_MODE"));

							client.enterLocalActiveMode();
						}


						// The port range is applied whenever both bounds are positive, even in
						// passive mode, where the library only uses it for active transfers.
						if (BridgeGateController.getInstance().ftpsslClientMinPort > 0
								&& BridgeGateController.getInstance().ftpsslClientMaxPort > 0)
						{

							getWorkFlowItem().appendStatusMessage(
									"ACTIVE PORT RANGE MIN PORT:" + BridgeGateController.getInstance().ftpsslClientMinPort + " MAX PORT:"
											+ BridgeGateController.getInstance().ftpsslClientMaxPort);

							client.setActivePortRange(BridgeGateController.getInstance().ftpsslClientMinPort,
									BridgeGateController.getInstance().ftpsslClientMaxPort);
						}



						// Boolean.valueOf ignores case but the status message below matches only
						// "TRUE", so "true" switches to ASCII while reporting binary mode.
						int fileType = ((Boolean.valueOf(ascii).booleanValue()) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);

						if ("TRUE".equals(ascii))
						{
							getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SETTING_ASCII_MODE"));
						}
						else
						{
							getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("MSG_SETTING_BINARY_MODE"));
						}

						client.setFileType(fileType);
					}
				}
			}
		} 
		catch (BridgeGateException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			Log.debug(getClass(), e);
			Log.debug(getClass(), LocalizedText.getLocalizedString("_EXCEPTION_") + e.getMessage());
			setHasMoreData(false);

			String errMsg = hostname;
			if (e.getMessage() != null)
			{
				errMsg += (" " + e.getMessage());
			}
			else
			{
				errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
			}
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg);

			throw new BridgeGateException(LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg, e);

		}
	}

	/**
	 * Disconnect from the FTP server. Log out of the server and then disconnect, and finally set the client to null.
	 * 
	 * @throws Exception
	 *             - If logging out or disconnecting fails.
	 */
	@Override
	public void disconnect() throws Exception
	{
		for (SSLSessionReuseFTPSClient client : GeneralUtil.safeCast(getClient(),
				SSLSessionReuseFTPSClient.class))
		{
			getWorkFlowItem().appendStatusMessage(LocalizedText.encodeKey("FRG_DISCONNECTING"));
			Log.debug(getClass(), LocalizedText.getLocalizedString("FRG_DISCONNECTING"));

			// Logout and disconnect exceptions propagate before setClient(null), leaving the old
			// client stored after a failed disconnect.
			client.logout();
			client.disconnect();
			setClient(null);


		}


	}


	// Validates the server certificate chain against the JVM's default trust store
	static private TrustManager serverTrustManager = createServerTrustManager();

	private static TrustManager createServerTrustManager()
	{
		try
		{
			return TrustManagerUtils.getDefaultTrustManager(null);
		}
		catch (GeneralSecurityException e)
		{
			// A null trust manager makes the SSL context fall back to the JVM's default trust managers
			return null;
		}
	}


}
