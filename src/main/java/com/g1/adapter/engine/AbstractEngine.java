package com.g1.adapter.engine;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;
import com.g1.adapter.engine.system.SystemProcess;
import com.g1.adapter.engine.system.SystemProcessFactoryImpl;
import com.g1.spring.util.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Abstract implementation of an engine. Subclasses need to specify a valid protocol for the driver
 * used to communicate.
 *
 */
public abstract class AbstractEngine implements AbstractEngineInterface,
                                               InitializingBean,
                                               SystemProcessListenerImpl.Helper
{
    /**
     * The logger is named after the concrete subclass, not AbstractEngine.
     */
    protected final Log LOGGER=LogFactory.getLog(getClass());

    /**
     * Constructs an abstract engine using the specified engine message factory and command
     * factory, defaulting the system process factory. Arguments cannot be null.
     *
     * @param messageFactory Factory for creating engine messages
     * @param commandFactory Factory for creating engine commands
     */
    protected AbstractEngine(EngineMessage.EngineMessageFactory messageFactory, CommandFactory commandFactory)
    {
        // Uses the shared default system process factory.
        this(messageFactory, commandFactory, SystemProcessFactoryImpl.getInstance());
    }

    /**
     * Constructor allowing the system process factory to be supplied.
     *
     * @param messageFactory Factory for creating engine messages
     * @param commandFactory Factory for creating engine commands
     * @param systemProcessFactory Factory for creating system processes
     */
    AbstractEngine(EngineMessage.EngineMessageFactory messageFactory, CommandFactory commandFactory,
                   SystemProcess.SystemProcessFactory systemProcessFactory)
    {
        m_messageFactory=messageFactory;
        m_commandFactory=commandFactory;
        m_processFactory=systemProcessFactory;
    }

    public void send(Command command) throws IOException
    {
        Assert.notNull(command, "Command cannot be null");
        // Throws IllegalStateException if start has not been called, or if the process has already
        // ended.
        checkIsRunning();

        getLogger().debug("Sending '"+command+"' to engine");
        getConnection().send(command);
        getLogger().debug("Command '"+command+"' sent successfully");
    }

    public void close() throws IOException
    {
        checkIsRunning();

        LOGGER.debug("Calling connection close() ...");
        getConnection().close();
    }

    public void setEventHandler(EventHandler handler)
    {
        Assert.notNull(handler, "EventHandler cannot be null");
        m_handler=handler;
    }

    public void removeEventHandler(EventHandler handler)
    {
        Assert.notNull(handler, "EventHandler cannot be null");
        m_handler=new NullEventHandler(); //Set to a null handler, thereby ignoring all events
    }

    public boolean isRunning()
    {
        // The process is null before start and after reset.
        return m_process!=null && m_process.isRunning();
    }

    public Publication getCurrentPublication()
    {
        return m_publication;
    }

    protected abstract void setupCommandLineParameters (List<String> args, Engine.EngineFile file) throws FileNotFoundException;

    /**
     * Arguments are ordered as spool directory, then "ops=<operator file>", then configured
     * arguments. The default getOperatorFile fails, so subclasses using this overload must
     * override it. The publication is set before the executable check, so a failed start leaves it
     * set.
     */
    public void start(final Publication publication, String spoolDir)
                      throws IOException, IllegalStateException, FileNotFoundException
    {
        Assert.notNull(publication, "Publication cannot be null");
        checkIsNotRunning();

        //Set the publication, so that all logging can be switched over the the
        //correct logger.
        m_publication=publication;

        final ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(spoolDir);
        //the operator file goes before the engine's configuration-based command line arguments
        arguments.add("ops="+getOperatorFile().getAbsolutePath());
        int i = 0;
        for(i = 0; i < arguments.size(); i++)
        {
            LOGGER.debug("next argument = " +  arguments.get(i));
        }

        for(i = 0; i < m_arguments.size(); i++)
        {
            LOGGER.debug("next argument added = " +  m_arguments.get(i));
        }
        // Configured arguments always come last.
        arguments.addAll(m_arguments);

        File fileObj = getExecutable();
        // afterPropertiesSet requires a non-null executable. Without it this throws
        // NullPointerException.
        if(fileObj.isFile() && fileObj.canRead())
        {
        //Create the process and add in a process listener. Do this before actually
        //starting the process, so we don't miss any messages and so that we handle them
        //using the correct (and only) listener
            m_process=m_processFactory.create(getExecutable(), arguments.toArray(new String[arguments.size()]));
            m_process.setListener(new SystemProcessListenerImpl(this));
            m_process.start();
        }
        else
        {
            //The executable is missing or unreadable
            String errorString="File '"+getExecutable()+"'";
            LOGGER.error(errorString);

            throw new FileNotFoundException(errorString);
        }

    }

    /**
     * Unlike the spool-directory overload, the leading arguments come only from
     * setupCommandLineParameters; no spool directory or ops argument is added.
     */
    public void start(final Publication publication, EngineFile outputFile)
                      throws IOException, IllegalStateException, FileNotFoundException
    {
        Assert.notNull(publication, "Publication cannot be null");
        Assert.notNull(outputFile, "Engine file cannot be null");

        checkIsNotRunning();

        //Set the publication, so that all logging can be switched over the the
        //correct logger.
        m_publication=publication;

        final ArrayList<String> arguments = new ArrayList<String>();

        //engine-specific arguments go before the engine's configuration-based command line arguments
        setupCommandLineParameters(arguments, outputFile);

        int i = 0;
        for(i = 0; i < arguments.size(); i++)
        {
            LOGGER.debug("next argument = " +  arguments.get(i));
        }

        for(i = 0; i < m_arguments.size(); i++)
        {
            LOGGER.debug("next argument added = " +  m_arguments.get(i));
        }

        arguments.addAll(m_arguments);

        File fileObj = getExecutable();
        if(fileObj.isFile() && fileObj.canRead())
        {
        //Create the process and add in a process listener. Do this before actually
        //starting the process, so we don't miss any messages and so that we handle them
        //using the correct (and only) listener
            m_process=m_processFactory.create(getExecutable(), arguments.toArray(new String[arguments.size()]));
            m_process.setListener(new SystemProcessListenerImpl(this));
            m_process.start();
        }
        else
        {
            //The executable is missing or unreadable
            String errorString="File '"+getExecutable()+"'";
            LOGGER.error(errorString);

            throw new FileNotFoundException(errorString);
        }

    }

    /**
     * The connection is closed before the running check, and close errors are only logged.
     * Stopping an engine that is not running still closes the connection and then throws
     * IllegalStateException.
     */
    public void stop()
    {
        LOGGER.debug("stop: stopping engine - close any open socket");
        closeConnection("stop");

        checkIsRunning();

        LOGGER.debug("Stopping the engine process ...");
        // m_process is kept after destroy. isRunning then depends on the process reporting itself
        // stopped, and reset clears it.
        m_process.destroy();
        LOGGER.debug("Engine process stopped");
    }

    /**
     * Closes the connection, so that the next send opens a new socket. Close errors are only
     * logged.
     */
    private void closeConnection(String caller)
    {
        try
        {
            getConnection().close();
        }
        catch (Exception e)
        {
            LOGGER.error(caller + ": exception " + e.toString() + " thrown while closing socket");
        }
    }

    private void checkIsNotRunning()
    {
        if (isRunning())
        {
            throw new IllegalStateException("Engine is running");
        }
    }

    private void checkIsRunning()
    {
        if (!isRunning())
        {
            throw new IllegalStateException("Engine is not running");
        }
    }

    public File getOperatorFile()
    {
        // Not implemented by default.
        Assert.isTrue(false, "getOperatorFile not implemented for this Engine");
        return null;
    }

    public void setExecutable(File executable)
    {
        m_executable=executable;
    }

    public File getExecutable()
    {
        return m_executable;
    }

    public void setPortDetails(String host, int port) throws MalformedURLException, IOException
    {
        setURL(new URL(getProtocol(), host, port, ""));

        //need to pass that info to the engine so it can send its responses back
        addArgument("CommandQueue=HOST:"+host+":"+port); //command/nextQueue
    }

    protected abstract String getProtocol();

    public void setURL(URL url) throws IOException
    {
        setConnection((EngineConnection) url.openConnection());
    }

    public void setConnection(EngineConnection connection)
    {
        m_engineConnection=connection;
        // The timeout is copied into the connection only here. Set it before setPortDetails,
        // setURL or setConnection, because a later setEngineTimeOut does not reach an existing
        // connection.
        m_engineConnection.setEngineTimeOut(getEngineTimeout());
    }

    public EngineConnection getConnection()
    {
        return m_engineConnection;
    }

    public void setArguments(Collection arguments)
    {
        // Adds to, rather than replaces, the current arguments.
        m_arguments.addAll(arguments);
    }

    public void addArgument(String argument)
    {
        m_arguments.add(argument);
    }

    public void afterPropertiesSet()
    {
        Assert.notNull(getExecutable(), "Executable path must be set");
        Assert.notNull(getConnection(), "Engine URL must be set");
    }

    public void setEngineFactory(EngineFactory factory)
    {
        m_engineFactory=factory;
    }

    public EngineFactory getEngineFactory()
    {
        return m_engineFactory;
    }

    public long getEngineTimeout()
    {
        return m_engineTimeOut;
    }

    public void setEngineTimeOut(long engineTimeout)
    {
        m_engineTimeOut = engineTimeout;
    }


    public void release() throws InterruptedException
    {
        // Needs setEngineFactory to have been called; otherwise this throws NullPointerException.
        getEngineFactory().release(this);
    }

    public static String newLine = System.getProperty("line.separator");

    /**
     * Returns the base state of this engine, in string form.
     *
     * @return Engine state
     */
    protected String toBaseString()
    {
        final StringBuffer buffer=new StringBuffer();

        buffer.append("executable=");
        buffer.append(getExecutable());
        buffer.append(",connection=");
        buffer.append(getConnection());
        buffer.append(newLine);

        buffer.append("arguments=");
        buffer.append(m_arguments);

        return buffer.toString();
    }

    /**
     * Two engines are equal when their connections are equal. A null connection makes this throw
     * NullPointerException.
     */
    public boolean equals(Object object)
    {
        if (object == null)
        {
            return false;
        }

        //if the object is of the same type
        if (object instanceof AbstractEngine)
        {
            //compare connections
            //we don't compare executable name because it should be the same as the connection
            return getConnection().equals(((AbstractEngine)object).getConnection());
        }
        else
        {
            //if it's not of the same type just return false
            return false;
        }
    }

    //Remember to also overridde hashCode if you override equals
    public int hashCode()
    {
        // Kept consistent with equals by hashing the same connection.
        return getConnection().hashCode();
    }

    public void destroy()
    {
        LOGGER.debug("Shutting down the engine ...");
        // The running check avoids the IllegalStateException that stop throws for an engine that
        // is not running.
        if (isRunning())
        {
            stop();
        }
        LOGGER.debug("Engine is shutdown");
    }

    private final EngineMessage.EngineMessageFactory m_messageFactory;
    private final CommandFactory m_commandFactory;
    private final SystemProcess.SystemProcessFactory m_processFactory;
    private EngineFactory m_engineFactory;

    public Engine getEngine()
    {
        return this;
    }

    public Log getLogger()
    {
        // Uses the current publication's logger when there is one, else the class logger.
        return m_publication != null ? m_publication.getLogger() != null ? m_publication.getLogger() : LOGGER : LOGGER;
    }

    public EventHandler getEventHandler()
    {
        return m_handler;
    }

    public EngineMessage.EngineMessageFactory getEngineMessageFactory()
    {
        return m_messageFactory;
    }

    public CommandFactory getCommandFactory()
    {
        return m_commandFactory;
    }

    /**
     * Resets the running status/publication specific to this engine and closes its connection, so
     * that the next run's first send opens a new socket.
     */
    public void reset()
    {
        // Forgets the process and publication; the process itself is not destroyed here.
        closeConnection("reset");
        m_process=null;
        m_publication=null;
    }

    File m_executable = null;
    final ArrayList<String> m_arguments=new ArrayList<String>();
    EngineConnection m_engineConnection = null;
    long m_engineTimeOut = 0;
    SystemProcess m_process=null;
    private Publication m_publication=null;
    /**
     * Volatile so a replaced handler is visible to threads that read getEventHandler.
     */
    private volatile EventHandler m_handler=new NullEventHandler();
}
