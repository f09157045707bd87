package com.g1.adapter.engine.emfe;

import com.g1.adapter.engine.AbstractEngineFile;

import java.io.File;

/**
 * Represents an INI file on local disk.
 */
class EngineFileImpl extends AbstractEngineFile {
    //--- Creation ---
    /**
     * Create reference to a file on disk.
     * 
     * @param onDisk ini file on disk
     */
    public EngineFileImpl(File onDisk) {
        super(onDisk);
    }

    /**
     * The engine receives the INI file's absolute path, which EngineImpl checks before adding it
     * as ini=.
     */
    public String getCommandLineParameter() {
        return getAbsolutePath();
    }

}
