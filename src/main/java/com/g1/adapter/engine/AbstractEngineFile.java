package com.g1.adapter.engine;

import com.g1.adapter.Engine;

import java.io.File;
import java.io.IOException;

/**
 * Default implementation of base engine file functionality, using the
 * supplied engineFile on disk.
 *
 * The default implementation looks at whether it has been modified since
 * it was first created/looked at.
 *
 */
public abstract class AbstractEngineFile implements Engine.EngineFile
{
    /**
     * Constructs a new instance of this class using the supplied engine file
     * as the default engine file on disk.
     *
     * @param engineFileOnDisk  The file recognized by this instance.
     */
    public AbstractEngineFile(File engineFileOnDisk)
    {
        // The baseline is taken now. File.lastModified gives 0 for a missing file, so a file
        // created later counts as modified.
        this(engineFileOnDisk, engineFileOnDisk.lastModified());
    }

    /**
     * Constructs a new instance of this class using the supplied engine file
     * as the default engine file on disk. If any changes to the file should
     * be ignored, then the lastModified paramater can be set as required.
     *
     * @param engineFileOnDisk  The file recognized by this instance.
     * @param lastModifiedDate  The date used as a basis for
     * {@link #checkWhetherModified()} checks.
     */
    public AbstractEngineFile(File engineFileOnDisk, long lastModifiedDate)
    {
        m_engineFileOnDisk = engineFileOnDisk;
        setLastModifiedDate(lastModifiedDate);
    }

    public boolean checkWhetherModified() throws IOException
    {
        final long currentModifiedDate = getCurrentModifiedDate();
        // Any difference counts as a change, including a time earlier than the baseline.
        if(m_lastModifiedDate == currentModifiedDate)
        {
            return false;
        }

        // handleModified runs before the baseline moves. If it throws, the baseline stays, and the
        // next check reports the change again.
        handleModified();
        setLastModifiedDate(currentModifiedDate);
        return true;
    }

    /**
     * Gets the current modified date of the engine file.
     *
     * @return  The UNIX time representing the engine file's modified date.
     * @throws IOException If this method cannot be checked.
     */
    protected long getCurrentModifiedDate() throws IOException
    {
        return getEngineFileOnDisk().lastModified();
    }

    /**
     * Invoked when the file managed by this instance has been modified.
     *
     * The default implementation is a no-op.
     *
     * @throws IOException
     *            If actions performed when the engine file has been modified
     *            cause an exception to be thrown.
     */
    protected void handleModified() throws IOException
    {
        // Nop intended.
    }

    /**
     * Gets the absolute path of the engine file.
     *
     * @return The absolute path of the engine file.
     */
    protected String getAbsolutePath()
    {
        return getEngineFileOnDisk().getAbsolutePath();
    }

    public String toString()
    {
        // Shows the command line parameter that the subclass supplies.
        return "EngineFile[" + getCommandLineParameter() + "]";
    }

    /**
     * Gets the supplied file.
     *
     * @return The supplied file.
     */
    protected final File getEngineFileOnDisk()
    {
        return m_engineFileOnDisk;
    }

    protected void setLastModifiedDate(long lastModifiedDate)
    {
        m_lastModifiedDate = lastModifiedDate;
    }

    private final File m_engineFileOnDisk;
    private long m_lastModifiedDate;

}
