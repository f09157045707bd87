package com.g1.adapter.engine.gen;

import com.g1.adapter.engine.AbstractEngineFile;

import java.io.File;

/**
 * Represents a hip file on local disk, passed to the engine by its
 * absolute path.
 */
class EngineFileImpl extends AbstractEngineFile {
    //--- Creation ---
    /**
     * Create reference to a file on disk.
     * 
     * @param onDisk hip file on disk
     */
    protected EngineFileImpl(File onDisk) {
        super(onDisk);
    }

    /**
     * The hip path goes to the engine as a bare argument with no key= prefix.
     */
    public String getCommandLineParameter() {
        return getAbsolutePath();
    }

}
