package com.g1.adapter.engine.gen;

import com.g1.adapter.Engine;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * A non-file URL is downloaded inside create, so create blocks until the download ends and throws
 * IOException if it fails.
 */
public class EngineFileFactoryImpl implements Engine.EngineFileFactory {

    //--- EngineFileFactory implementation
    public Engine.EngineFile create(URL url) throws IOException {

        // Local files are used in place, anything else is downloaded
        if ("file".equalsIgnoreCase(url.getProtocol()))
            return new LocalHipEngineFile(FileUtils.toFile(url));
        else
            return new RemoteHipEngineFile(url);
    }

}
