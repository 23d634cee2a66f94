/*
 * Runs a loopback-only HTTP server on port 59999, reached through the single
 * InstanceHolder.INSTANCE. start creates one listener thread, which accepts sockets and hands each
 * connection to its own ConnectionWorker thread. Every request goes to a DecryptRequestHandler.
 * The per-thread streams holder links the handler to the worker: the handler stores the stream it
 * opened on the worker's thread, and the worker closes it in releaseStream once its connection
 * ends.
 */
package com.galrifen.player.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class LocalHttpServer {

    private LocalHttpServer() {
    }

    public Thread thread;

    public synchronized void start() {
        // Only the first successful call creates the listener; if the constructor throws, for
        // example because the port is taken, thread stays null and a later call can try again.
        if (thread == null) {
            try {
                thread = new ListenerThread();
                // A non-daemon listener means the JVM will not exit on its account while it runs.
                thread.setDaemon(false);
                thread.start();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag so the caller still sees the interruption.
                    Thread.currentThread().interrupt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Stream opened by the handler on the current worker thread, closed when its connection ends
    public static final ThreadLocal<StreamHolder> streams = new ThreadLocal<>();

    public static class StreamHolder {
        public DecryptInputStream stream;
    }

    public static class InstanceHolder {
        /**
         * The nested class is initialized on first access, which creates the single instance
         * lazily without locking.
         */
        public static LocalHttpServer INSTANCE = new LocalHttpServer();
    }

    public class ListenerThread extends Thread {

        public final ServerSocket serverSocket;
        public final HttpParams params;
        public final HttpService service;

        public ListenerThread() throws IOException {
            // Binding to the loopback address with a backlog of 50 accepts connections from the
            // same device only.
            this.serverSocket = new ServerSocket(59999, 50, InetAddress.getLoopbackAddress());
            this.params = new BasicHttpParams();
            // The 8 second socket timeout also ends idle keep-alive connections, because the
            // worker's blocked read then throws an IOException.
            this.params
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 8 * 1000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");
            HttpProcessor httpProcessor = new BasicHttpProcessor();
            HttpRequestHandlerRegistry reg = new HttpRequestHandlerRegistry();
            // The "*" pattern routes every request path to the same handler.
            reg.register("*", new DecryptRequestHandler());
            this.service = new HttpService(httpProcessor,
                    new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            this.service.setHandlerResolver(reg);
            this.service.setParams(this.params);
        }

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                try {
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    conn.bind(socket, this.params);
                    Thread t = new ConnectionWorker(this.service, conn);
                    // Workers are daemon threads, one per accepted connection, so an open
                    // connection does not keep the process alive.
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ignore) {
                    // An interrupted accept ends the listener; any other exception is ignored and
                    // the loop accepts again.
                    break;
                } catch (Exception ignore) {
                }
            }
        }
    }

    public class ConnectionWorker extends Thread {

        public final HttpService service;
        public final HttpServerConnection connection;

        public ConnectionWorker(final HttpService service, final HttpServerConnection connection) {
            this.service = service;
            this.connection = connection;
        }

        /**
         * The ThreadLocal only holds what the handler stored while running on this worker's
         * thread, so only this connection's stream is closed.
         */
        public final void releaseStream() {
            if (streams.get() != null) {
                StreamHolder holder = streams.get();
                try {
                    if (holder != null && holder.stream != null) {
                        holder.stream.close();
                    }
                    streams.set(null);
                    streams.remove();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void run() {
            try {
                HttpContext context = new BasicHttpContext(null);
                // Requests on the connection are served in turn until it closes or a call throws;
                // any exception ends the loop.
                while (!Thread.interrupted() && this.connection.isOpen()) {
                    this.service.handleRequest(this.connection, context);
                }
            } catch (ConnectionClosedException ex) {
            } catch (IOException ignore) {
            } catch (HttpException ignore) {
            } catch (Exception ignore) {
            } finally {
                try {
                    this.connection.shutdown();
                } catch (Exception ignore) {
                }
                // Runs after the shutdown on every exit path, so the last stream opened on this
                // connection is always closed.
                releaseStream();
            }
        }
    }
}
