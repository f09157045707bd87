/*
 * Reads a properties resource, found relative to the EngineMessage class, into one compiled
 * pattern for parsing engine output and a table of known messages keyed by code. The constructor
 * does all the loading, so a missing resource or a malformed record fails construction. getMatcher
 * and getMessage afterwards only read this state.
 */
package com.g1.adapter.engine;

import com.g1.adapter.EngineMessage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stores engine specific message definitions which are contained in a properties resource. Subclasses
 * are responsible for defining the type of engine and naming the required configuration resource.
 *
 * The regular expression used for parsing engine output is available through getMatcher().
 *
 */
public abstract class AbstractEngineMessageFactory implements EngineMessage.EngineMessageFactory
{
    private static final Log LOGGER = LogFactory.getLog(AbstractEngineMessageFactory.class);

    /**
	 * Loads the message definitions and the parsing regular expression
	 * from the specified configuration resource.
	 *
	 * @param config              Resource containing message details
	 */
    protected AbstractEngineMessageFactory(String config) throws Exception
    {
        final InputStream is=EngineMessage.class.getResourceAsStream(config);
        if(is == null)
        {
            throw new FileNotFoundException(config);
        }

        final Properties properties=new Properties();
        try
        {
            properties.load(is);
        }
        finally
        {
            is.close();
        }

        // The regexp key must be present, since Pattern.compile throws on a null pattern.
        m_pattern = Pattern.compile(properties.getProperty("com.g1.adapter.message.regexp"));

        // Records are numbered from 1 and the scan stops at the first missing code, so a gap ends
        // loading: records 1, 2 and 4 load only 1 and 2.
        for(int i=1;;++i)
        {
            final String start = "com.g1.adapter.message."+i+".";
            final String code = properties.getProperty(start+"code");
            if(code == null)
            {
                // No more records found, break out.
                break;
            }
            if(code.trim().length() == 0)
            {
                throw new IllegalStateException("Code '"+start+"code' cannot be empty");
            }

            final String type = properties.getProperty(start+"type");
            if(type == null || type.trim().length() == 0)
            {
                throw new IllegalStateException("Type '"+start+"type' cannot be unset");
            }

            // An absent message falls back to text naming the code, while one given explicitly as
            // blank is rejected.
            final String message = properties.getProperty(start+"message", "Message code '"+code+"'");
            if (message.trim().length() == 0)
            {
            	throw new IllegalStateException("Message '"+start+"message' cannot be unset");
            }

            final String prefix = properties.getProperty(start+"prefix");
            if (prefix == null || prefix.trim().length() == 0)
            {
                throw new IllegalStateException("Prefix '" + start + "prefix' cannot be unset");
            }

            LOGGER.debug("constructor: prefix = " + prefix + " code = " + code + " type = " + type + " message = " + message);
            // A code repeated under a later number replaces the earlier record.
            m_messages.put(code, new EngineMessage(prefix, code, EngineMessage.EngineMessageType.getByName(type), message));
        }
    }

    /**
     * Each call gives a new Matcher over the shared compiled pattern.
     */
    public Matcher getMatcher(String data)
    {
        return m_pattern.matcher(data);
    }

    /**
     * A known code returns the shared stored message and ignores engineName and reportedMessage.
     * An unknown code yields a new UNKNOWN message built from the caller's values.
     */
    public EngineMessage getMessage(String engineName, String code, String reportedMessage)
    {
        if(m_messages.containsKey(code) == false)
        {
            return new EngineMessage(engineName, code, EngineMessage.EngineMessageType.UNKNOWN, reportedMessage);
        }
        else
        {
            return (EngineMessage)m_messages.get(code);
        }
    }

	private final Pattern m_pattern;
    private final TreeMap m_messages = new TreeMap();
}
