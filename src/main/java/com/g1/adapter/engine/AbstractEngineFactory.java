/*
 * Builds and owns a single engine. Once the container has set the executable, host, port, timeout
 * and arguments, afterPropertiesSet creates the engine through the subclass hook and pushes that
 * configuration into it. After that, createEngine hands out that same instance on every call.
 * release only logs, destroy passes shutdown on to the engine, and validateSpoolDirectory helps
 * subclasses turn a spool path into a usable directory or null.
 */
package com.g1.adapter.engine;

import com.g1.adapter.Engine;
import com.g1.spring.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Abstract Engine factory, used to release and create engine instances.
 *
 */
public abstract class AbstractEngineFactory implements Engine.EngineFactory,
                                                       InitializingBean,
                                                       DisposableBean
{
    protected final Log LOGGER=LogFactory.getLog(getClass());

    public void setExecutable(File executable)
    {
        m_executable=executable;
    }

    public File getExecutable()
    {
        return m_executable;
    }

    public void setHost(String host)
    {
        m_host=host;
    }

    public String getHost()
    {
        return m_host;
    }

    public void setPort(int port)
    {
        m_port=port;
    }

    public int getPort()
    {
        return m_port;
    }

    public void setArguments(Collection arguments)
    {
        m_arguments=arguments;
    }

    public Collection getArguments()
    {
        return m_arguments;
    }

    public void setTimeout(long timeout)
    {
        //Store timeout for future use on any created engines
        m_engineTimeOut=timeout;
    }

    public long getTimeout()
    {
        return m_engineTimeOut;
    }

    /**
     * Returns the one engine built in afterPropertiesSet, so all callers share it; before that
     * method has run the result is null.
     */
    public Engine createEngine() throws InterruptedException
    {
        LOGGER.debug("Acquiring an unused engine ...");
        //no multiple engine pool
        final Engine engine=m_engine;
        LOGGER.debug("Acquired engine "+engine);
        return engine;
    }

	/**
	 * Only logs: the engine stays with this factory and the next createEngine hands it out again.
	 */
	public void release(Engine engine) throws InterruptedException
    {
        LOGGER.debug("Releasing engine "+engine);
        LOGGER.debug("Engine "+engine+" released");
    }

    /**
     * Throws NullPointerException if afterPropertiesSet never created the engine.
     */
    public void destroy() throws Exception
    {
        m_engine.destroy();
    }

    protected abstract AbstractEngineInterface internalCreateEngine(int port) throws IOException;

    /**
     * Returns the directory to spool into, or null when it can neither be found nor created, so
     * callers must check for null. A path naming an existing file is replaced by the system
     * temporary directory, and a missing path is created along with its parents.
     */
    protected File validateSpoolDirectory(File spoolDirectory)
    {
    	LOGGER.debug("validateSpoolDirectory: " + spoolDirectory.getAbsolutePath());
        if(spoolDirectory.isFile() == true)
        {
        	LOGGER.warn("Spool directory " + spoolDirectory + " is a file. Creating temporary directory");
        	//fall back to the system temporary directory
    		File tempDirectory = new File(System.getProperty("java.io.tmpdir"));
    		String directoryName = tempDirectory.getAbsolutePath();
    		LOGGER.debug("spoolDirectoryURL not specified, using " + directoryName);
    		spoolDirectory = new File(directoryName);
        }
        if(spoolDirectory.isDirectory() == false)
        {
            boolean result = new File(spoolDirectory.getAbsolutePath()).mkdirs();
        	if(result == false)
        	{
        		//couldn't create the specified directory
        		String strErr = "Failed to create directory " + spoolDirectory.getAbsolutePath();
        		LOGGER.error(strErr);
        		return null;
        	}
       		LOGGER.debug(spoolDirectory.getAbsolutePath() +" successfully created");
    	}
        LOGGER.debug("validateSpoolDirectory returns File: " + spoolDirectory.getAbsolutePath());
        return spoolDirectory;
    }

    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(getExecutable(), "Executable must be set");
        Assert.hasText(getHost(), "Hostname must be set");
        Assert.isTrue(getPort()>0, "Port must be set higher than 0");

        m_engine=internalCreateEngine(m_port);

        // Order matters here: the timeout is set before setPortDetails because the engine applies
        // it when the connection is assigned. setPortDetails also appends its CommandQueue
        // argument after the configured ones, so arguments [a] with host h and port 9000 give [a,
        // CommandQueue=HOST:h:9000].
        m_engine.setEngineFactory(this);
        m_engine.setExecutable(getExecutable());
        m_engine.setArguments(getArguments());
        m_engine.setEngineTimeOut(getTimeout());
        m_engine.setPortDetails(getHost(), getPort());
        LOGGER.debug("Engine Timeout" + getTimeout());
    }

	private File m_executable;
	private String m_host;
    private int m_port;
    private long m_engineTimeOut = 0;
    /**
     * Defaults to empty so an engine gets no extra arguments when none are configured; the engine
     * adds these entries to its own list.
     */
    private Collection m_arguments=new ArrayList();
    private AbstractEngineInterface m_engine;

}
