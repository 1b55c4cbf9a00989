package dev.obmeren.libs.mysql.jdbc;

import dev.obmeren.libs.mysql.cj.conf.PropertySet;
import dev.obmeren.libs.mysql.cj.log.Log;
import dev.obmeren.libs.mysql.cj.protocol.ServerSession;
import dev.obmeren.libs.mysql.cj.protocol.SocketConnection;
import dev.obmeren.libs.mysql.cj.protocol.StandardSocketFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * Adapts a legacy SocketFactory: connect and the handshake hooks go to the legacy factory, while
 * the TLS handshake uses the inherited standard one.
 */
public class SocketFactoryWrapper extends StandardSocketFactory implements dev.obmeren.libs.mysql.cj.protocol.SocketFactory {

    SocketFactory socketFactory;

    public SocketFactoryWrapper(SocketFactory legacyFactory) {
        this.socketFactory = legacyFactory;
    }

    @Override
    public <T extends Closeable> T connect(String hostname, int portNumber, PropertySet pset, int loginTimeout) throws IOException {
        // The legacy factory receives the settings only as Properties; the socket is kept in the
        // inherited rawSocket field as well as being returned.
        this.rawSocket = this.socketFactory.connect(hostname, portNumber, pset.exposeAsProperties());
        // Unchecked cast; the caller's T must be a type that the legacy socket actually is.
        return (T) this.rawSocket;
    }

    @Override
    public <T extends Closeable> T performTlsHandshake(SocketConnection socketConnection, ServerSession serverSession, Log log) throws IOException {
        return super.performTlsHandshake(socketConnection, serverSession, log);
    }

    @Override
    public void beforeHandshake() throws IOException {
        // The sockets returned by the legacy hooks are discarded.
        this.socketFactory.beforeHandshake();
    }

    @Override
    public void afterHandshake() throws IOException {
        this.socketFactory.afterHandshake();
    }

}
