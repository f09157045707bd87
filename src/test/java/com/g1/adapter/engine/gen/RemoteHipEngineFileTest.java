/*
 * Serves one publication path from an HttpServer on the loopback address and checks how the gen
 * file factory downloads it, refreshes it and refuses bad responses. The handler reads m_body,
 * m_status and m_lastModified on the server's thread, so the tests change what is served by
 * writing those fields between calls. The emfe factory is only checked for refusing an http URL.
 */
package com.g1.adapter.engine.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.adapter.Engine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Publications served over HTTP from a server on loopback.
 */
public class RemoteHipEngineFileTest {
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/pub.hip", exchange -> {
            // ISO-8859-1 matches the charset that the tests use to read the downloaded file.
            final byte[] body = m_body.getBytes(StandardCharsets.ISO_8859_1);
            // Without m_lastModified no Last-Modified header is sent, which
            // refusesWhatCannotBeServed relies on.
            if (m_lastModified != null) {
                exchange.getResponseHeaders().set("Last-Modified", m_lastModified);
            }
            // A HEAD request always gets 200 with no body (length -1), whatever m_status says; any
            // other method gets m_status and the body.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(m_status, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        m_server.start();
        // The URL uses the name localhost while the server is bound to the loopback address.
        m_url = new URL("http://localhost:" + m_server.getAddress().getPort() + "/pub.hip");
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    @Test
    public void downloadsThePublicationAndItsChanges() throws Exception {
        m_body = "first";
        m_lastModified = "Tue, 15 Dec 2026 10:00:00 GMT";
        final Engine.EngineFile file = new EngineFileFactoryImpl().create(m_url);
        // The command line parameter is a local path whose file holds the downloaded body.
        final File onDisk = new File(file.getCommandLineParameter());
        assertEquals("first", FileUtils.readFileToString(onDisk, StandardCharsets.ISO_8859_1));

        // The downloaded file is what the engine gets on its command line.
        final EngineImpl engine = new EngineImpl(EngineMessageFactoryImpl.getInstance(), new CommandFactoryImpl());
        engine.setOperatorFile(new File("run.ops"));
        final List<String> arguments = new ArrayList<String>();
        // The test expects the downloaded file's absolute path, then ops= with the absolute path
        // of the operator file.
        engine.setupCommandLineParameters(arguments, file);
        assertEquals(Arrays.asList(onDisk.getAbsolutePath(), "ops=" + new File("run.ops").getAbsolutePath()),
            arguments);

        m_body = "second";
        // A new body alone is not a modification; only a new Last-Modified value makes
        // checkWhetherModified return true and replace the file's contents.
        assertFalse(file.checkWhetherModified());
        m_lastModified = "Wed, 16 Dec 2026 10:00:00 GMT";
        assertTrue(file.checkWhetherModified());
        assertEquals("second", FileUtils.readFileToString(onDisk, StandardCharsets.ISO_8859_1));
        // A second check with an unchanged date reports no change.
        assertFalse(file.checkWhetherModified());

        // An error page is not a publication: the file keeps the last good download.
        m_status = 500;
        m_body = "error page";
        m_lastModified = "Thu, 17 Dec 2026 10:00:00 GMT";
        try {
            // A 500 response must throw IOException even though its date is newer, and the file
            // must still hold "second".
            file.checkWhetherModified();
            fail("Took an error page as the publication");
        } catch (IOException expected) {
        }
        assertEquals("second", FileUtils.readFileToString(onDisk, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void refusesWhatCannotBeServed() throws Exception {
        m_body = "first";
        try {
            // This test never sets m_lastModified, so no Last-Modified header is sent and the gen
            // factory must throw IOException.
            new EngineFileFactoryImpl().create(m_url);
            fail("Downloaded without a Last-Modified date");
        } catch (IOException expected) {
        }
        try {
            // The emfe factory must reject an http URL with IllegalArgumentException.
            new com.g1.adapter.engine.emfe.EngineFileFactoryImpl().create(m_url);
            fail("emfe took an http URL");
        } catch (IllegalArgumentException expected) {
        }
    }

    private HttpServer m_server;
    private URL m_url;
    /**
     * Volatile because the server's thread reads what the test thread writes.
     */
    private volatile String m_body;
    private volatile String m_lastModified;
    private volatile int m_status = 200;
}
