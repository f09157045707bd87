package com.g1.adapter.engine.gen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateParser;
import org.apache.commons.io.CopyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a file on disk whose content is downloaded from a remote
 * resource.
 */
final class RemoteHipEngineFile extends EngineFileImpl {
    //--- Creation ---
    /**
     * Create reference to a file on disk which corresponds to a resource
     * at a given URL.
     * 
     * @param resource pointer to remote resource 
     */
    public RemoteHipEngineFile(URL resource)
        throws IOException {
        // super must come first, so the local temp file is made by a static helper. The first
        // download runs only after m_url is set.
        super(createTemporaryLocalFile());

        // Remember
        m_url = resource;

        // Force through first to get initial date and file
        setLastModifiedDate(downloadURL());
    }
    //--- Framework (Subclass Implementation) ---
    @Override
    protected long getCurrentModifiedDate() throws IOException {

        // A HEAD request reads the remote Last-Modified date without fetching the body.
        HeadMethod remoteInfo = new HeadMethod(getURL().toString());
        try {
            m_httpClient.executeMethod(remoteInfo);
            return getLastModifiedDate(remoteInfo);
        } finally {
            remoteInfo.releaseConnection();
        }
    }

    private long getLastModifiedDate(HttpMethodBase remoteInfo) throws IOException {
        Header lastModified = remoteInfo.getResponseHeader("Last-Modified");
        // A missing or unparseable Last-Modified header is an IOException, both on the HEAD check
        // and after every download. A server that omits the header therefore cannot serve a
        // publication.
        if (lastModified == null) {
            throw new IOException(
                "Unable to determine the 'Last-Modified' date for '" + remoteInfo + "'");
        }
        try {
            return DateParser
                .parseDate(lastModified.getValue())
                .getTime();
        } catch (DateParseException exception) {
            throw new IOException(
                "Unable to determine the 'Last-Modified' date for '" + remoteInfo + "'");
        }
    }

    /**
     * Fetches the whole body again into the same temp file.
     */
    @Override
    protected void handleModified() throws IOException {
        // Download
        downloadURL();
    }
    //--- Internal ---
    private long downloadURL() throws IOException {
        LOGGER.debug(
            "Downloading '" + getURL() + "' to '" + getEngineFileOnDisk() + "' ...");
        GetMethod remoteInfo = new GetMethod(getURL().toString());
        try {
            if (m_httpClient.executeMethod(remoteInfo) != HttpStatus.SC_OK) {
                throw new IOException("Unable to download '" + getURL() + "': " + remoteInfo.getStatusLine());
            }
            // The body of a successful response overwrites the local file first, and the date is
            // read from the same response afterwards.
            FileOutputStream output = new FileOutputStream(getEngineFileOnDisk());
            try {
                CopyUtils.copy(remoteInfo.getResponseBodyAsStream(), output);
            } finally {
                output.close();
            }
            LOGGER.debug("Download successful");
            return getLastModifiedDate(remoteInfo);
        } finally {
            remoteInfo.releaseConnection();
        }
    }

    private static File createTemporaryLocalFile() throws IOException {
        // Each instance gets its own temp file, e.g. doc1-publication-123.hip in the system temp
        // directory, deleted when the JVM exits normally.
        File result = File.createTempFile("doc1-publication-", ".hip");
        result.deleteOnExit();
        return result;
    }
    //--- Accessors ---
    private URL getURL() {
        return m_url;
    }
    //--- Data ---
    private static final Log LOGGER = LogFactory.getLog(RemoteHipEngineFile.class);
    /**
     * One client per file, used for both the HEAD and GET requests, with the connection released
     * after each request.
     */
    private final HttpClient m_httpClient = new HttpClient();
    private final URL m_url;

}
