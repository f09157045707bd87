package com.g1.adapter.protocols.doc1gen;

import com.g1.adapter.protocols.AbstractHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * Protocol implementation for the <code>doc1gen</code> scheme.
 */
public class Handler extends AbstractHandler {
	/**
	 * @see java.net.URLStreamHandler#openConnection(URL)
	 */
	protected URLConnection openConnection(URL url) throws IOException {
		if (url == null) {
			throw new IllegalArgumentException("URL cannot be null");
		}
		// Rejects any URL whose scheme is not doc1gen, even if it was routed to this handler.
		if (!"doc1gen".equals(url.getProtocol())) {
			throw new IOException("Do not support '" + url + "' URLs");
		}
		LOGGER.debug("Opening URLConnection for '" + url + "'");

		return new DOC1GENURLConnection(url);
	}

	private final class DOC1GENURLConnection extends AbstractURLConnection {

		public DOC1GENURLConnection(URL url) throws IOException {
			super(url);
		}

		/**
		 * @inheritDoc
		 */
		protected Socket createSocket(final String host, final int port)
				throws UnknownHostException, IOException, Exception {
			// Try to connect immediately, backing off and retrying any connection
			// attempts that are refused by the engine.
			LOGGER.debug("Opening connection to '" + getURL() + "'");

			// Use specified engine time out if available
			long numOfRetries = 0;
			long engineTimeOut = this.getEngineTimeOut();
			// The time-out is in milliseconds, with one retry per 50 ms wait. 500 gives 10
			// retries, -1 gives 9, and values under 50 give none.
			if (engineTimeOut != -1) {
				numOfRetries = engineTimeOut / 50;
			} else {
				numOfRetries = 9;
			}

			LOGGER.debug("Engine Time Out' " + engineTimeOut + "'");
			
			// Retry the create a given number of times
			for (int ix = 0; ix < numOfRetries; ix++) {
				// Success returns at once. A refusal waits 50 ms before the next try, and any
				// other failure waits 100 ms.
				try {
					return new Socket(host, port);
				} catch (ConnectException exception) {
					LOGGER.warn("Failed to connect to '" + getURL() + "'",
						exception);

					delayRetry();

					LOGGER.info("Retrying to connect to '" + getURL() + "'");
				} catch (Exception ex) {
					String s = "1 Failed to get Socket to " + host + " port  = " + port + "Exception = " + ex.toString();
					LOGGER.warn(s);
					Thread.sleep(100); // Let's try it again in 100ms
				}
			}

			// Attempt to connection one more time
			try {
			// One last attempt always follows the loop, so there are retries plus one attempts in
			// all.
			return new Socket(host, port);
			} catch (ConnectException exception) {
				LOGGER.error("Unable to establish connection to '" + getURL() + "'");
				// A refusal is rethrown as is, while other failures become a plain Exception
				// carrying the message.
				throw exception;
			} catch (Exception ex) {
				String s = "2 Failed to get Socket to " + host + " port  = " + port + "Exception = " + ex.toString();
				LOGGER.warn(s);
				throw new Exception(s);
			}
			
		}

		/**
		 * Waits at most 50 ms on this object's monitor. An interrupt only cuts the wait short, and
		 * retrying goes on.
		 */
		private void delayRetry() {
			synchronized (this) {
				try {
					wait(50);
				} catch (InterruptedException exception) {}
			}
		}
	}
}
