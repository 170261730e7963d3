/*
 * Sets up and tears down FTP-over-TLS sessions for a workflow item, reporting each step to its
 * status messages. The FTPSClient is built lazily on first use: implicit TLS when the connection
 * strategy is "IMPLICIT", explicit otherwise. connect() splits the configured host into a primary
 * and an optional failover host and passes each in turn to connect(String). That overload sets the
 * timeouts and certificate checking, opens the socket, logs in, protects the data channel, and
 * picks the transfer mode and file type. disconnect() logs out and clears the stored client, so
 * the next getClient() builds a new one.
 */
package com.norsalor.bridgegate.connection;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class SSLFTPConnection extends FTPConnection
{
    /**
     * Milliseconds, used as both the default socket timeout and the connect timeout. Being static,
     * a value taken from the controller by one connection stays in force for every instance
     * created after it.
     */
    private static int TIMEOUT = 30000; // default timeout is 30 seconds, replaced by the controller's FTP SSL timeout when set
    /**
     * Volatile so that the double-checked read in getClient sees a client that is fully built and
     * stored by another thread.
     */
    private volatile FTPSClient ftps = null;

    @Override
    public void createClient()
    {
        // In commons-net, implicit mode starts TLS as soon as the socket opens. Explicit mode
        // connects in plain text and then upgrades the connection with AUTH.
        createClient("SSL", "IMPLICIT".equalsIgnoreCase(getConnectionStrategy()));
    }

    public void createClient(String protocol, boolean isImplicit)
    {
        FTPSClient newClient = new FTPSClient(protocol, isImplicit);
        newClient.setParserFactory(new BridgeGateFTPFileEntryParserFactory());
        // Registering this object as a protocol listener means it sees every command and reply on
        // the new client.
        newClient.addProtocolCommandListener(this);
        setClient(newClient);
    }

    @Override
    public Object getClient()
    {
        // The unsynchronized check keeps the common path lock-free. The second check inside the
        // lock stops two threads from both calling createClient, which stores its result through
        // setClient.
        if (ftps == null) {
            synchronized (this) {
                if (ftps == null) {
                    createClient();
                }
            }
        }
        return ftps;
    }

    @Override
    public void setClient(FTPClient client)
    {
        // Only an FTPSClient is accepted and a plain FTPClient is rejected. Null clears the field,
        // which disconnect relies on.
        if (client instanceof FTPSClient)
        {
            ftps = (FTPSClient) client;
        } else if (client != null) {
            throw new BridgeGateException("Attempting to set FTP SSL client as " + client.getClass().getName());
        } else {
            ftps = null;
        }
    }

    @Override
    public void connect() throws BridgeGateException
    {
        // Starts as an empty string so the catch block can still build an error message if the
        // host cannot be split.
        String hostname = "";
        String failoverHostname = null;
        try
        {
            // failover support
            if (this.host.indexOf(",") != -1)
            {
                // Only the first comma splits the host. For "hostA,hostB:990", the primary is
                // "hostA" and the failover is "hostB:990", with any port still attached for
                // connect(String) to parse.
                hostname = this.host.substring(0, this.host.indexOf(","));
                failoverHostname = this.host.substring(this.host.indexOf(",") + 1);
            }
            else
            {
                hostname = this.host;
            }
            try
            {
                connect(hostname);
            }
            catch (Exception ee)
            {
                if (failoverHostname == null)
                {
                    // With no failover host, the original exception goes straight to the outer
                    // handlers.
                    throw ee;
                }
                getWorkFlowItem().appendStatusMessage(
                    LocalizedText.encodeKey("WAR_RETRY_FTP") + failoverHostname);
                // The failover host gets exactly one attempt. If it fails too, that exception
                // propagates without another retry.
                connect(failoverHostname); //failover scenario
            }
        }
        //Rethrow. This is an error that isn't sent back to the client
        catch (BridgeGateException be)
        {
            throw be;
        }
        catch (Exception e)
        {
            Log.debug(this.getClass(), e);
            Log.debug(this.getClass(), LocalizedText
                .getLocalizedString("_EXCEPTION_") + e.getMessage());
            // connect(String) already wraps its failures as BridgeGateException, so this branch
            // handles errors raised here, such as a null host. It ends the data flow and rethrows
            // with the ERR_CONN_SERV_ key prefixed.
            setHasMoreData(false);
            String errMsg = hostname;

            if (e.getMessage() != null) //if a message text exists for the exception
            {
                errMsg += " " + e.getMessage();
            }
            else
            {
                errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
            }
            getWorkFlowItem().appendStatusMessage(
                LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg);
            throw new BridgeGateException(LocalizedText
                .encodeKey("ERR_CONN_SERV_") + errMsg, e);
        }
    }

    public void connect(String hostname) throws BridgeGateException
    {
        // The standard FTP control port, kept when the host has no ":port" suffix or the suffix
        // fails to parse.
        int port = 21; //the port to connect to
        try
        {
            // Runs the session setup for each FTPSClient that GeneralUtil.safeCast yields from
            // getClient().
            for (FTPSClient client : GeneralUtil.safeCast(getClient(), FTPSClient.class))
            {
                int bgFtpSSLTimeout = BridgeGateController.getInstance().getFtpSSLTimeout();
                // Only a positive controller value replaces the timeout. Zero or a negative value
                // leaves the current TIMEOUT as it is.
                if (bgFtpSSLTimeout > 0)
                {
                    getWorkFlowItem().appendStatusMessage("FTP SSL TIMEOUT:" + bgFtpSSLTimeout);
                    TIMEOUT = bgFtpSSLTimeout;
                }

                // optional port after the host name
                if (hostname.indexOf(":") != -1)
                {
                    // For "hostB:2121", the host becomes "hostB" and the port 2121. For
                    // "hostB:abc", a status message is logged and the port stays 21.
                    String strPort =
                        hostname.substring(hostname.indexOf(":") + 1);
                    hostname = hostname.substring(0, hostname.indexOf(":"));
                    try
                    {
                        port = Integer.parseInt(strPort);
                    }
                    catch (Exception e)
                    {
                        getWorkFlowItem()
                            .appendStatusMessage(
                                LocalizedText.encodeKey("ERR_UNREC_PORT")
                                + LocalizedText.encodeKey("_PORT_") + strPort);
                        Log.debug(this.getClass(), LocalizedText
                            .getLocalizedString("ERR_UNREC_PORT")
                            + " " + strPort);
                    }
                }

                // connect to the designated host
                Log.debug(this.getClass(), LocalizedText
                    .getLocalizedString("MSG_CONNECTING")
                    + " " + hostname + ":" + port + " - " + user);
                getWorkFlowItem().appendStatusMessage(
                    LocalizedText.encodeKey("MSG_CONNECTING") + " " + hostname
                        + ":" + port + " - " + user);
                // Both settings must be in place before connect, because the TLS handshake happens
                // during connect in implicit mode and right after it in explicit mode.
                // Certificates are checked against the JVM's default trust store, and the host
                // name is checked against the certificate.
                client.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                client.setEndpointCheckingEnabled(true);
                client.setDefaultTimeout(TIMEOUT);
                client.setConnectTimeout(TIMEOUT);
                client.connect(hostname, port);

                // This is the server greeting. Anything other than a 2xx reply disconnects and
                // throws a BridgeGateException, which the catch below passes on unchanged.
                int reply = client.getReplyCode();

                if (!FTPReply.isPositiveCompletion(reply))
                { // FTP Server
                    // refused the
                    // connection.
                    client.disconnect();
                    getWorkFlowItem().appendStatusMessage(
                        LocalizedText.encodeKey("ERR_REFUSE_CONN_")
                            + LocalizedText.encodeKey("ERR_CHK_CONN_")
                            + LocalizedText.encodeKey("_HOST_") + hostname);
                    throw new BridgeGateException(LocalizedText
                        .encodeKey("ERR_REFUSE_CONN_")
                        + LocalizedText.encodeKey("ERR_CHK_CONN_")
                        + LocalizedText.encodeKey("_HOST_") + hostname);
                }

                // log in, with the account when one is set
                if (account != null && account.length() != 0)
                {
                    // The three-argument login also sends the account (ACCT) when one is
                    // configured.
                    client.login(user, password, account);
                }
                else
                {
                    client.login(user, password);
                }

                String replyMessage = client.getReplyString();

                getWorkFlowItem().appendStatusMessage(
                    LocalizedText.encodeKey("_REPLY_MSG_") + replyMessage);
                // Refreshed so it reflects the login reply rather than the greeting.
                reply = client.getReplyCode();

                // once logged in, check for a positive reply
                if (FTPReply.isPositiveCompletion(reply))
                {
                    getWorkFlowItem().appendStatusMessage(LocalizedText.getLocalizedString("MSG_TLS_CONNECTING"));
                    //encrypt the data
                    client.execPBSZ(0);
                    client.execPROT("P");

                    // set to passive mode if required or by default entirely.
                    if (pasv != null && pasv.equals("FALSE"))
                    {
                        getWorkFlowItem().appendStatusMessage(
                            LocalizedText.encodeKey("FRG_ACTIVE_MODE"));
                        client.enterLocalActiveMode();
                    }
                    else
                    {
                        getWorkFlowItem().appendStatusMessage(
                            LocalizedText.encodeKey("FRG_PASSIVE_MODE"));
                        client.enterLocalPassiveMode();
                    }

                    // The range is applied whenever both controller bounds are positive, whichever
                    // mode was chosen. It only affects connections made in active mode.
                    if (BridgeGateController.getInstance().ftpsslClientMinPort > 0
                        && BridgeGateController.getInstance().ftpsslClientMaxPort > 0)
                    {
                        getWorkFlowItem()
                            .appendStatusMessage(
                                "ACTIVE PORT RANGE MIN PORT:"
                                + BridgeGateController.getInstance().ftpsslClientMinPort
                                + " MAX PORT:"
                                + BridgeGateController.getInstance().ftpsslClientMaxPort);
                        client
                            .setActivePortRange(
                                BridgeGateController.getInstance().ftpsslClientMinPort,
                                BridgeGateController.getInstance().ftpsslClientMaxPort);
                    }

                    // set binary or ascii
                    int fileType;
                    // Boolean.valueOf accepts "true" in any letter case. Null or any other value
                    // gives binary.
                    if (Boolean.valueOf(this.ascii).booleanValue()) {
                        fileType = FTP.ASCII_FILE_TYPE;
                    } else {
                        fileType = FTP.BINARY_FILE_TYPE;
                    }
                    // The status text is chosen by an exact, case-sensitive match on "TRUE".
                    if ("TRUE".equals(this.ascii))
                    {
                        getWorkFlowItem().appendStatusMessage(
                            LocalizedText.encodeKey("MSG_SETTING_ASCII_MODE"));
                    }
                    else
                    {
                        getWorkFlowItem().appendStatusMessage(
                            LocalizedText.encodeKey("MSG_SETTING_BINARY_MODE"));
                    }
                    client.setFileType(fileType);
                }
                else
                {
                    // A failed login reports the server's reply text inside the exception.
                    throw new BridgeGateException(LocalizedText
                        .encodeKey("ERR_REFUSE_CONN_") + replyMessage);
                }
            }
        }
        //Rethrow. This is an error that isn't sent back to the client
        catch (BridgeGateException be)
        {
            throw be;
        }
        catch (Exception e)
        {
            // IOExceptions from connect or login end up here. The message carries the host name
            // without its port, because the port suffix was already stripped.
            Log.debug(this.getClass(), e);
            Log.debug(this.getClass(), LocalizedText
                .getLocalizedString("_EXCEPTION_") + e.getMessage());
            setHasMoreData(false);
            String errMsg = hostname;

            if (e.getMessage() != null) //if a message text exists for the exception
            {
                errMsg += " " + e.getMessage();
            }
            else
            {
                errMsg += LocalizedText.encodeKey("ERR_FTP_NOT_SET");
            }
            getWorkFlowItem().appendStatusMessage(
                LocalizedText.encodeKey("ERR_CONN_SERV_") + errMsg);
            throw new BridgeGateException(LocalizedText
                .encodeKey("ERR_CONN_SERV_") + errMsg, e);
        }
    }

    @Override
    public void disconnect() throws Exception
    {
        // Logout comes before disconnect. Clearing the client afterwards makes the next
        // getClient() call create a fresh FTPSClient.
        for (FTPSClient client : GeneralUtil.safeCast(getClient(), FTPSClient.class))
        {
            getWorkFlowItem().appendStatusMessage(
                LocalizedText.encodeKey("FRG_DISCONNECTING"));
            Log.debug(this.getClass(), LocalizedText
                .getLocalizedString("FRG_DISCONNECTING"));
            // logout and disconnect
            client.logout();
            client.disconnect();
            setClient(null);
        }

    }
}
