/*
 * Builds TLS socket factories for adapters from the controller's JKS keystore, optionally pinning
 * one private-key alias. getSocketFactory asks getKeyManagers for key managers; getKeyManagers
 * loads the store through getKeystore and either returns the factory's managers or wraps them with
 * customKeyManagers. The wrapper forwards lookups to the first underlying X509 key manager but
 * always answers alias selection with the configured alias, writing a status message to the
 * adapter session instead of failing when that alias is absent. getTrustManagers loads a
 * truststore the same way.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public abstract class AbstractSSLAdapter extends AdapterBase {
    private static final long serialVersionUID = 1L;

    protected static final TrustManager[] TRUST_ALL_CERTIFICATES = new X509TrustManager[] { new X509TrustManager(){
        @Override
        public void checkClientTrusted( X509Certificate[] theX509Certificates, String theMessage ) {
            // Unused 
        }

        @Override
        public void checkServerTrusted( X509Certificate[] theX509Certificates, String theMessage ) {
            // Unused
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }};

    protected static final HostnameVerifier ALL_HOSTNAMES_VERIFIED = new HostnameVerifier() {
        @Override
        public boolean verify( String theUrlHostName, SSLSession theSession ) {
            return true;
        }
    };

    /**
     * Loads the keystore file with the given password and type. The stream is closed by
     * try-with-resources even when load throws, and any load or type error propagates to the
     * caller.
     */
    protected KeyStore getKeystore( File theKeystoreFile, String theStorePass, String theStoreType ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keystore = KeyStore.getInstance( theStoreType );
        try( FileInputStream fis = new FileInputStream( theKeystoreFile ) ) {
            keystore.load( fis, theStorePass.toCharArray() );
        }
        return keystore;
    }

    /**
     * The store password is also passed as the key password to KeyManagerFactory.init, so every
     * private key in the store must be protected by that same password or init fails with
     * UnrecoverableKeyException.
     */
    protected KeyManager[] getKeyManagers( File theKeystoreFile, String theStorePass, String theKeystoreAlias ) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, CertificateException, IOException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        kmf.init( getKeystore( theKeystoreFile, theStorePass, "JKS" ), theStorePass.toCharArray() ); // Hardcoded keystore type.
        // A null, empty or all-whitespace alias falls through to the factory's own key managers,
        // which pick a key by their default rules.
        if( theKeystoreAlias != null && !theKeystoreAlias.trim().isEmpty() ) {
            // If we're using an alias specified by the user, then do that.
            return customKeyManagers( kmf, theKeystoreAlias );
        } else {
            return kmf.getKeyManagers();
        }
    }

    /**
     * Wraps the factory's first key manager, which must be an X509KeyManager or each delegated
     * call fails with ClassCastException. The alias text goes through expandWithSessionVars once,
     * when the managers are built, so later changes to session variables do not affect it.
     */
    protected KeyManager[] customKeyManagers( KeyManagerFactory kmf, String theKeystoreAlias ) {

        final String selectedAlias = expandWithSessionVars( "", theKeystoreAlias, "" );

        // Delegates to the factory's key manager but always picks the selected alias.
        final KeyManager origkm = kmf.getKeyManagers()[ 0 ];
        X509KeyManager km = new X509KeyManager() {

            @Override
            public X509Certificate[] getCertificateChain( String alias ) {
                return ((X509KeyManager) origkm).getCertificateChain( alias );
            }

            @Override
            public PrivateKey getPrivateKey( String alias ) {
                return ((X509KeyManager) origkm).getPrivateKey( alias );
            }

            @Override
            public String[] getClientAliases( String keyType, Principal[] issuers ) {
                return ((X509KeyManager) origkm).getClientAliases( keyType, issuers );
            }

            @Override
            public String[] getServerAliases( String keyType, Principal[] issuers ) {
                return ((X509KeyManager) origkm).getServerAliases( keyType, issuers );
            }

            // Case-insensitive match, so a configured "MyKey" is accepted when the store lists
            // "mykey". A null alias array, which the delegate returns when it has no keys of that
            // type, counts as not found.
            private boolean aliasExists( String selectedAlias, String[] availableAliases ) {
                boolean exists = false;
                if( availableAliases != null ) {
                    for( String anAvailableAlias : availableAliases ) {
                        if( anAvailableAlias.equalsIgnoreCase( selectedAlias ) ) {
                            exists = true;
                            break;
                        }
                    }
                }
                return exists;
            }

            @Override
            public String chooseServerAlias( String str, Principal[] principal, Socket socket ) {
                // The configured alias is returned whether or not it exists; a missing alias only
                // adds a localized status message to the session for this workflow item, and the
                // handshake then proceeds with whatever the delegate returns for that alias.
                String[] aliases = getServerAliases( str, principal );
                if( !aliasExists( selectedAlias, aliases ) ) {
                    getSession().appendStatusMessage( LocalizedText.getLocalizedString( "ERR_PRIVATE_KEY_ALIAS_DOES_NOT_EXIST" ) + ": [" + selectedAlias + "]", getWorkFlowItem().getId() );
                }
                return selectedAlias;
            }

            @Override
            public String chooseClientAlias( String[] str, Principal[] principal, Socket socket ) {
                // Each offered key type is checked in order and querying stops after the first
                // type whose client aliases include the selected alias; the message is written
                // only when no key type has it.
                boolean exists = false;
                for( String aStr : str ) {
                    if( !exists ) {
                        String[] aliases = getClientAliases( aStr, principal );
                        exists = aliasExists( selectedAlias, aliases );
                    }
                }
                if( !exists ) {
                    getSession().appendStatusMessage( LocalizedText.getLocalizedString( "ERR_PRIVATE_KEY_ALIAS_DOES_NOT_EXIST" ) + ": [" + selectedAlias + "]", getWorkFlowItem().getId() );
                }
                return selectedAlias;
            }
        };
        return new KeyManager[] { km };
    }

    protected TrustManager[] getTrustManagers( File theTruststoreFile, String theStorePass ) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        tmf.init( getKeystore( theTruststoreFile, theStorePass, "JKS" ) ); // Hardcoded keystore type.
        return tmf.getTrustManagers();
    }

    /**
     * A new SSLContext is built on every call. Passing null trust managers makes the context use
     * the platform's default trust store, so only the client key material comes from the
     * controller's keystore.
     */
    protected SocketFactory getSocketFactory( String theKeystoreAlias ) throws NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException, KeyStoreException, CertificateException, IOException {
        SSLContext sslContext = SSLContext.getInstance( "SSL" );

        BridgeGateController bgc = BridgeGateController.getInstance();

        sslContext.init( getKeyManagers( bgc.getKeystore(), bgc.getKeystorePassword(), theKeystoreAlias ), null, new SecureRandom() );
        return sslContext.getSocketFactory();
    }
}
