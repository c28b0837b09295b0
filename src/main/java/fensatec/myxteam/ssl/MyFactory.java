/*
 * Gives the Apache HttpClient a socket factory whose sockets come from a JSSE factory built from a
 * default TLS SSLContext. Every SSLSocket it returns has its enabled protocols limited to TLSv1.2.
 * The trust store handed to the constructor goes only to the superclass. getKeyStore supplies an
 * empty store of the platform default type for that constructor.
 */
package fensatec.myxteam.ssl;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MyFactory extends SSLSocketFactory {

    private javax.net.ssl.SSLSocketFactory internalSSLSocketFactory;

    /**
     * Loading with a null stream and null password creates an empty store. Any failure is printed
     * and null is returned to the caller.
     */
    public static KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return keyStore;
    }

    public MyFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context fall back to the
        // platform defaults.
        context.init(null, null, null);
        internalSSLSocketFactory = context.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is returned unconnected, with its protocols already restricted before the
        // client connects it.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket,
                host, port, autoClose));
    }

    private Socket enableTLSOnSocket(Socket socket) {
        // A null or non-SSL socket passes through unchanged. setEnabledProtocols throws
        // IllegalArgumentException if the platform does not support TLSv1.2.
        if (socket != null && (socket instanceof SSLSocket)) {
            // restrict the socket to TLSv1.2
            ((SSLSocket) socket)
                    .setEnabledProtocols(
                            new String[]{"TLSv1.2"});
        }
        return socket;
    }
}
