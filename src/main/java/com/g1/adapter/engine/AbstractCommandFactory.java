package com.g1.adapter.engine;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.spring.util.Assert;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract callback used to create commands based on raw strings listed in a resource bundle.
 *
 */
public abstract class AbstractCommandFactory implements CommandFactory
{
    /**
     * Static logger for the factory helpers. Each CommandImpl and MacroCommandImpl has its own
     * logger.
     */
    private static final Log LOGGER=LogFactory.getLog(AbstractCommandFactory.class);
    private final Map m_commands;

    /**
     * Retrieves all commands in the specified bundle as a Map of command identifier to
     * message.format() strings.
     * @param commandBundle Bundle containing engine commands
     * @return A Map of commands loaded
     */
    protected static Map getCommandBundleAsMap(ResourceBundle commandBundle)
    {
        // A TreeMap keeps the commands sorted by key, so the debug output below comes out in key
        // order.
        final TreeMap treeMap = new TreeMap();
        for (final Enumeration e = commandBundle.getKeys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            // getString resolves each key through the bundle's parent chain, so an inherited key
            // maps to the value that wins the lookup.
            String value = commandBundle.getString(key);

            treeMap.put(key, value);

            LOGGER.debug("getCommandBundleAsMap: key = " + key +" value = " + value);
        }

        return treeMap;
    }

    /**
     * Default command factory implementation constructor.
     *
     * @param commands Commands to use
     */
    protected AbstractCommandFactory(Map commands)
    {
        // The map is kept as given, not copied. Later changes to it by the caller change which
        // commands can be created.
        m_commands = commands;
    }

    public Command createCommand(Command.CommandType type)
    {
        return createCommand(type, new Object[0]);
    }

    /**
     * The format is looked up by type.getName(). A missing or empty entry throws
     * IllegalStateException rather than producing an empty command.
     */
    public Command createCommand(Command.CommandType type, Object[] parameters)
    {
        Assert.notNull(type, "Type cannot be null");
        Assert.notNull(parameters, "Parameters cannot be null");

        final String format = (String) m_commands.get(type.getName());
        if (format == null || format.length() == 0)
        {
            throw new IllegalStateException("Command '"+type.getName()+"' is not configured");
        }
        else
        {
            // For example, format "comment {0}" with parameters {"job7"} sends "comment job7".
            return new CommandImpl(format, parameters);
        }
    }

    public Command createCompositeCommand(List commands)
    {
        // An empty list fails the notEmpty check in the private overload.
        return createCompositeCommand((Command[]) commands.toArray(new Command[commands.size()]));
    }

    public Command createShutdownEngine(String identifier)
    {
        // The three commands are sent in this order: comment, QUIT, SHUTDOWN. If any of the three
        // types is not configured, createCommand throws and no macro is built.
        return createCompositeCommand(
                new Command[] {
                        createCommand(Command.SUBMISSION_COMMENT, new Object[] {identifier}),
                        createCommand(Command.QUIT),
                        createCommand(Command.SHUTDOWN)
                }
                );
    }

    private Command createCompositeCommand(Command[] commands)
    {
        // A composite must hold at least one command.
        Assert.notEmpty(commands, "Commands cannot be empty");
        return new MacroCommandImpl(commands);
    }

    /**
     * Basic command implementation which uses a String format and parameters to construct the resulting
     * command string.
     *
     *
     */
    public static class CommandImpl implements Command
    {
        /**
         * Holds a MessageFormat pattern and its arguments. The command text is rebuilt from them
         * each time it is needed.
         */
        private static final Log LOGGER=LogFactory.getLog(CommandImpl.class);

        /**
         * Constructor.
         *
         * @param format String format required to construct the command's string
         * @param params Parameters required to populate the command
         */
        CommandImpl(String format, Object[] params)
        {
            m_format = format;
            // The parameter array is kept by reference, so changes to it after construction change
            // the text that is sent.
            m_params = params;
            // The concatenation runs even when debug is off. An invalid pattern therefore throws
            // IllegalArgumentException here, at construction, not only at send time.
            LOGGER.debug("constructor: format = "+m_format+" full command = "+this.toString());
        }

        public void send(Engine.PacketHandler handler) throws IOException
        {
            Assert.notNull(handler, "PacketHandler cannot be null");
            handler.send(toString());
        }

        public String toString()
        {
            // MessageFormat treats single quotes as escapes, so a literal apostrophe in a
            // configured format must be written as two quotes.
            return MessageFormat.format(m_format, m_params);
        }

        public String getFormat()
        {
            return m_format;
        }

        private final String m_format;
        private final Object[] m_params;
    }

    /**
     * An implementation of a macro command, holding a set of commands to execute
     * in sequence
     *
     *
     */
    public static class MacroCommandImpl implements Command
    {
        private static final Log LOGGER=LogFactory.getLog(MacroCommandImpl.class);

        /**
         * Creates a new MacroCommandImpl instance, storing the list
         * of commands
         *
         * @param commands Commands to issue
         */
        MacroCommandImpl(Command[] commands)
        {
            m_commands = commands;
        }

        /**
         * Commands go out in array order. An IOException stops the loop, leaving earlier commands
         * already sent and later ones unsent.
         */
        public void send(Engine.PacketHandler handler) throws IOException
        {
            int i;

            for (i = 0; i < m_commands.length; i++)
            {
                m_commands[i].send(handler);
            }
        }

        public String getFormat()
        {
            // A macro has no single format of its own, so this returns null.
            Assert.notNull(m_commands, "This getFormat() function should never be called");
            return null;
        }

        private Command[] m_commands;
    }
}
