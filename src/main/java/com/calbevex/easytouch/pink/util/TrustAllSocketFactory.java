/*
 * Provides an Apache HttpClient SSLSocketFactory whose two createSocket overrides make sockets
 * from its own TLS context. That context is built with the platform's default trust managers and
 * no client keys. createTrustAll is the only way to get an instance: it builds the factory on an
 * empty keystore, sets browser-compatible hostname checking, and returns the library's default
 * factory if anything throws.
 */
package com.calbevex.easytouch.pink.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Initialized after the superclass constructor and before the constructor body. If TLS is
     * unavailable, the NoSuchAlgorithmException is thrown from the constructor.
     */
    final SSLContext sslContext = SSLContext.getInstance("TLS");

    private TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // The superclass gets the empty keystore, or null if loading it failed.
        super(truststore);

        // Validate server certificates against the system trust store
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    private static KeyStore loadDefaultKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty keystore. Any failure is printed and
            // null is returned.
            keyStore.load(null, null);
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        
        return keyStore;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already-connected socket, such as one through a proxy. With
        // autoClose, closing the TLS socket also closes the underlying socket.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public static SSLSocketFactory createTrustAll() {
        SSLSocketFactory result = null;
        try
        {
            final KeyStore truststore = loadDefaultKeyStore();
            result = new TrustAllSocketFactory(truststore);
            result.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
            // Any failure, including a null keystore rejected by the superclass, falls back to
            // HttpClient's default socket factory.
            result = SSLSocketFactory.getSocketFactory();
        }

        return result;
    }

}
