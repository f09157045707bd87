/*
 * EMF-e engine built on AbstractEngine, supplying its protocol name and its command-line
 * arguments. The publication is an INI file whose path is checked while the command line is set
 * up. It must be a readable regular file, or the error is logged and a FileNotFoundException stops
 * setup.
 */
package com.g1.adapter.engine.emfe;

import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.engine.AbstractEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Defines a final and complete working implementation of {@link Engine Engine}
 * by creating a doc1 external media formatting engine (EMF-e).
 */
public class EngineImpl extends AbstractEngine {

    //--- Creation ---
    public EngineImpl(
        EngineMessage.EngineMessageFactory messageFactory,
        CommandFactory commandFactory) {
        super(messageFactory, commandFactory);
    }

    @Override
    protected String getProtocol() {
        return "doc1emfe";
    }

    @Override
    protected void setupCommandLineParameters(List parameters, Engine.EngineFile publication)
        throws FileNotFoundException {
        // Initialization file (.INI file)
        String filename = publication.getCommandLineParameter();
        File filenameFile = new File(filename);
        if (filenameFile.isFile() && filenameFile.canRead()) {
            // For example, a publication at /data/pub.ini appends the single argument
            // ini=/data/pub.ini to the list.
            parameters.add("ini=" + filename);
        } else {
            String errorMesg = "File not found or unreadable: " + filename;
            LOGGER.error(errorMesg);
            throw new FileNotFoundException(errorMesg);
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("EngineImpl[");
        result.append(toBaseString());
        result.append("]");
        return result.toString();
    }
    //--- Accessors ---

    public File getSpoolDirectory() {
        return m_spoolDirectory;
    }
    //--- Data ---
    private File m_spoolDirectory = null;

}
