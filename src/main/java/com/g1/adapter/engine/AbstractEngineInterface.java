package com.g1.adapter.engine;

import com.g1.adapter.Engine;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;

import org.springframework.beans.factory.DisposableBean;

/**
 * Interface which plugin specific AbstractEngine types need to implement.
 *
 */
public interface AbstractEngineInterface extends Engine, DisposableBean
{
    /**
     * Builds the engine connection from host and port, and also adds an engine argument carrying
     * them.
     */
    public void setPortDetails(String host, int port) throws MalformedURLException, IOException;

    /**
     * Set the engine factory instance that has created this Engine instance
     *
     * @param factory  The EngineFactory instance that has created this Engine instance
     */
    public void setEngineFactory(EngineFactory factory);

	/**
	 * Sets the executable associated with this engine.
	 *
     * @param executable          The executable of the engine.
	 */
	public void setExecutable(File executable);

	/**
	 * Adds to the engine's existing arguments.
	 */
	public void setArguments(Collection arguments);
    /**
     * Must be called before setPortDetails for the new connection to get the timeout.
     */
    public void setEngineTimeOut(long engineTimeout);
}
