package dev.obmeren.libs.mysql.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Legacy socket factory interface.
 */
@Deprecated
public interface SocketFactory {
    /**
     * Called after the handshake has completed.
     * 
     * @return socket
     * @throws SocketException
     * @throws IOException
     */
    public Socket afterHandshake() throws SocketException, IOException;

    /**
     * Gets the socket configured for this provider, connected to the
     * given host and port.
     * 
     * @param host
     * @param portNumber
     * @param props
     * @return socket
     * @throws SocketException
     * @throws IOException
     */
    public Socket connect(String host, int portNumber, Properties props) throws SocketException, IOException;

    /**
     * Called prior to the beginning of the handshake process.
     * 
     * @return socket
     * @throws SocketException
     * @throws IOException
     */
    public Socket beforeHandshake() throws SocketException, IOException;

}
