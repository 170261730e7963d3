/*
 * Builds the "Authorization: Negotiate" header for fetching a WSDL. It logs in to Kerberos with
 * the credentials' username, realm and password and takes one SPNEGO token for the HTTP service on
 * the URL's host. The login subject is logged out once the header is set.
 */
package com.norsalor.bridgegate.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.adapter.webservices.KerberosCredentials;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A CachedWSDL whose WSDL is fetched with HTTP "Negotiate" (SPNEGO) authentication: it logs in
 * to Kerberos as user@REALM with the credentials' password and sends the token for HTTP@host.
 */
public class KerberosCachedWSDL extends CachedWSDL {
    /**
     * The SPNEGO mechanism OID passed to createContext.
     */
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    private final KerberosCredentials credentials;

    public KerberosCachedWSDL(KerberosCredentials credentials, String originalPath) {
        super(originalPath);
        this.credentials = credentials;
    }

    @Override
    protected void addHeaders(final HttpURLConnection connection) throws BridgeGateException {
        try {
            // The Kerberos config under the BridgeGate root is used only when that file exists.
            // The system property is JVM-wide and stays set for later logins.
            File krbConf = new File(BridgeGateController.getInstance().getBridgeGateRootDir(), BridgeGateController.getKerberosConfFile());
            if (krbConf.isFile()) {
                System.setProperty("java.security.krb5.conf", krbConf.getPath());
            }
            final String principal = credentials.getUsername() + "@" + credentials.getRealm();
            // The handler answers the login module's prompts: the name is user@REALM, and a null
            // password is sent as an empty char array.
            LoginContext login = new LoginContext("KerberosCachedWSDL", new Subject(), callbacks -> {
                for (Callback callback : callbacks) {
                    if (callback instanceof NameCallback) {
                        ((NameCallback) callback).setName(principal);
                    } else if (callback instanceof PasswordCallback) {
                        String password = credentials.getPassword();
                        ((PasswordCallback) callback).setPassword(password == null ? new char[0] : password.toCharArray());
                    }
                }
            }, new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    // With no ticket cache and no stored key, every call logs in afresh with the
                    // password. The same entry is returned whatever name is asked for.
                    Map<String, String> options = new HashMap<>();
                    options.put("useTicketCache", "false");
                    options.put("storeKey", "false");
                    return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
                }
            });
            login.login();
            try {
                // Running as the logged-in subject lets the GSS context find the ticket that login
                // obtained.
                byte[] token = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
                    GSSManager manager = GSSManager.getInstance();
                    GSSName server = manager.createName("HTTP@" + connection.getURL().getHost(), GSSName.NT_HOSTBASED_SERVICE);
                    GSSContext context = manager.createContext(server, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
                    try {
                        // Only the first token is produced from empty input, and the context is
                        // disposed right after, so no server reply is fed back into it.
                        return context.initSecContext(new byte[0], 0, 0);
                    } finally {
                        context.dispose();
                    }
                });
                connection.setRequestProperty("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(token));
            } finally {
                // The logout runs even if building the token failed.
                login.logout();
            }
        } catch (Exception e) {
            // A login failure, a GSS error or any other exception reaches the caller as a
            // BridgeGateException that names the URL.
            throw new BridgeGateException("Kerberos authentication failed for " + connection.getURL() + ": " + e.getMessage(), e);
        }
    }
}
