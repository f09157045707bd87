package com.g1.adapter.protocols;

import com.g1.adapter.Command;
import com.g1.adapter.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract implementation for the engine protocols.
 */
public abstract class AbstractHandler extends URLStreamHandler {
	protected final Log LOGGER = LogFactory.getLog(this.getClass());

	@Override
	protected int getDefaultPort() {
		// Port used when the URL names none; getPort substitutes it for the -1 that URL.getPort
		// returns.
		return 5000;
	}

	/**
	 * Custom URLConnection which enables the caller to interact with the
	 * engine.
	 */
	public abstract class AbstractURLConnection extends URLConnection
		implements Engine.EngineConnection {

		public AbstractURLConnection(URL url) throws IOException {
			super(url);

			// These go to super because the overrides below always throw, so input stays off and
			// output stays on for the life of the connection.
			super.setDoInput(false);
			super.setDoOutput(true);
		}

		/**
		 * #setDoInput is not supported by this protocol.
		 *
		 * @throws UnsupportedOperationException
		 */
		public void setDoInput(boolean doinput) {
			throw new UnsupportedOperationException("Cannot change input status");
		}

		/**
		 * #setDoOutput is not supported by this protocol.
		 *
		 * @throws UnsupportedOperationException
		 */
		public void setDoOutput(boolean dooutput) {
			throw new UnsupportedOperationException("Cannot change output status");
		}

		/**
		 * Connect to the remote application.
		 *
		 * @throws IOException Thrown if an I/O error occured opening a
		 * 	connection to the remote application
		 */
		public void connect() throws IOException {
			// Opening is lazy and happens once; a second call while the socket is open only logs.
			if (m_socket == null) {
				try {
					m_socket = createSocket(getURL().getHost(), getPort());
					LOGGER.info("New socket opened: " + m_socket.toString() + " to: " + getURL().toString());

					m_handler = new PacketHandlerImpl(m_socket.getOutputStream());
				} catch (Exception ex) {
					// Any failure from createSocket, including its plain checked Exception,
					// reaches the caller as an IOException carrying only the text.
					throw new IOException(ex.toString());
				}
			} else {
				LOGGER.debug("connect: socket " + m_socket.toString() + " already open");
			}
		}

		/**
		 * @return resolved TCP/IP port that the connection will be created on
		 */
		public int getPort() {
			return (getURL().getPort() == -1 ? getDefaultPort() : getURL().getPort());
		}

		protected abstract Socket createSocket(final String host, final int port)
					throws UnknownHostException, IOException, Exception;

		/**
		 * #getInputStream is not supported by this protocol.
		 *
		 * @throws UnsupportedOperationException
		 */
		public InputStream getInputStream() {
			throw new UnsupportedOperationException("#getInputStream() is unsupported");
		}

		/**
		 * #getOutputStream is not supported by this protocol.
		 *
		 * @throws UnsupportedOperationException
		 */
		public OutputStream getOutputStream() {
			throw new UnsupportedOperationException("#getOutputStream() is unsupported");
		}

		/**
		 * @inheritDoc
		 */
		public void send(Command command) throws IOException {
			// The first send opens the socket. close nulls both fields, so a later send
			// reconnects.
			if (m_handler == null)
				connect();
            LOGGER.debug("command.send in " + this.getClass() + " handler = " + m_handler.toString());
            long startTime = System.currentTimeMillis();
			command.send(m_handler);
            LOGGER.debug("ELAPSED TIME: sending commands to Doc1Gen = " +
                    (System.currentTimeMillis() - startTime) + " ms");
		}

		/**
		 * Close the connection to the remote application.
		 *
		 * @throws IOException Thrown if an I/O error occured closing the
		 * 	connection to the remote application
		 */
		public void close() throws IOException {
			// TODO Throw an exception if the socket can't be closed?
			if (m_socket != null) {
				LOGGER.warn("close: Closing " + m_socket.toString());
				m_socket.close();
				m_socket = null;
				// The handler is dropped with the socket because it writes to that socket's output
				// stream.
				m_handler = null;
			}
		}

		/**
		 * @see #close
		 */
		@SuppressWarnings("deprecation")
		protected void finalize() throws IOException {
			LOGGER.warn("finalize: calling close");
			close();
		}
		
		/**
		 * @inheritDoc
		 */
		public long getEngineTimeOut() {
			return m_TimeOut;
		}
		
		/**
		 * @inheritDoc
		 */
		public void setEngineTimeOut(long timeOut) {
			m_TimeOut = timeOut;
		}

		private Engine.PacketHandler m_handler = null;

		private Socket m_socket = null;
		
		/**
		 * The handlers' createSocket turns this into a retry count: 0 skips the retry loop,
		 * leaving only the final attempt, and -1 selects 9 retries.
		 */
		private long m_TimeOut = 0;
	}
}
