package com.g1.adapter;

import java.util.regex.Matcher;

/**
 * A message that an engine printed on its console.
 */
public class EngineMessage {
    //--- Creation ---
    public EngineMessage(String prefix, String code, EngineMessageType type, String message) {
        m_prefix = prefix;
        m_code = code;
        m_type = type;
        m_message = message;
    }

    //--- Accessors ---
    public EngineMessageType getType() {
        return m_type;
    }

    /**
     * E.g. "GEN0146I (READY): Engine ready".
     */
    public String toString() {
        return m_prefix + m_code + " (" + m_type + "): " + m_message;
    }

    //--- Inner Classes ---
    /**
     * Typed constants for the kinds of message, named in the engines' Messages.properties.
     */
    public static class EngineMessageType extends org.apache.commons.lang.enums.Enum {
        private EngineMessageType(final String name) {
            super(name);
        }
        public static EngineMessageType getByName(final String name) {
            return (EngineMessageType) getEnum(EngineMessageType.class, name);
        }
        public String toString() {
            return getName();
        }
        public static final EngineMessageType UNKNOWN = new EngineMessageType("UNKNOWN");
        public static final EngineMessageType READY = new EngineMessageType("READY");
    }

    /**
     * Recognises an engine's console lines and turns them into messages.
     */
    public interface EngineMessageFactory {
        Matcher getMatcher(String data);
        EngineMessage getMessage(String engineName, String code, String reportedMessage);
    }

    //--- Data ---
    private final String m_prefix;
    private final String m_code;
    private final EngineMessageType m_type;
    private final String m_message;
}
