/*
 * Turns a URL into an EMF-e INI engine file. Only file URLs are accepted, with the protocol
 * compared case-insensitively; any other protocol is rejected with an IllegalArgumentException
 * before a file is touched.
 */
package com.g1.adapter.engine.emfe;

import com.g1.adapter.Engine;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class EngineFileFactoryImpl implements Engine.EngineFileFactory {

    //--- EngineFileFactory implementation
    public Engine.EngineFile create(URL url) throws IOException {

        // We don't support remote
        if (!"file".equalsIgnoreCase(url.getProtocol()))
            throw new IllegalArgumentException("INI file specified with remote URL");

        return new EngineFileImpl(FileUtils.toFile(url));
    }

}
