/*
 * An SSLSocketFactory that builds sockets from a TLS SSLContext initialized with the platform's
 * default X509 trust managers. It narrows each SSL socket's enabled protocols to TLSv1.2 and
 * TLSv1.3 where the socket supports them. Every createSocket overload delegates to the context's
 * factory and passes the result through the same protocol filter. Cipher suite queries are
 * forwarded unchanged.
 */
package com.galrifen.dl.stream

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal class TLSSocketFactory : SSLSocketFactory() {
    private val delegate: SSLSocketFactory

    init {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, createTrustManagers(), SecureRandom())
        delegate = sslContext.socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    private fun enableTLSOnSocket(socket: Socket): Socket {
        // Non-SSL sockets are returned untouched.
        if (socket is SSLSocket) {
            try {
                val protocols = socket.supportedProtocols
                    .filter { it in PROTOCOL_ARRAY }
                    .toTypedArray()
                // A socket that supports neither listed version keeps its default protocols, and
                // any exception while setting them is swallowed, leaving the defaults in place.
                if (protocols.isNotEmpty()) {
                    socket.enabledProtocols = protocols
                }
            } catch (e: Exception) {}

        }
        return socket
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    override fun createSocket(
        host: String, port: Int, localHost: InetAddress,
        localPort: Int
    ): Socket {
        return enableTLSOnSocket(
            delegate.createSocket(host, port, localHost, localPort)
        )
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTLSOnSocket(delegate.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress, port: Int, localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return enableTLSOnSocket(
            delegate.createSocket(address, port, localAddress, localPort)
        )
    }

    /**
     * Layers TLS over the existing socket s, and autoClose decides whether closing the new socket
     * also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose))
    }

    companion object {

        private val PROTOCOL_ARRAY = arrayOf("TLSv1.2", "TLSv1.3")

        /**
         * 使用系统默认的证书校验
         */
        fun createTrustManagers(): Array<X509TrustManager> {
            // Uses the platform's default trust-manager algorithm.
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init(null as KeyStore?)
            // Keeps only the X509 trust managers, the type SSLContext.init receives above.
            return factory.trustManagers.filterIsInstance<X509TrustManager>().toTypedArray()
        }
    }
}
