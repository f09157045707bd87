package com.g1.adapter.engine.emfe;

import com.g1.adapter.EngineMessage;
import com.g1.adapter.engine.AbstractEngineMessageFactory;

import org.apache.commons.lang.exception.NestableError;

/**
 * Implementation of an {@link EngineMessage.EngineMessageFactory} for the EMFE
 * (External Media Formatting Engine) version of doc1
 * core engine. When instantiated the file <code>Messages.properties</code>
 * will be read and used to setup all messages. It will be created as
 * a singleton and accessible via {@link EngineMessageFactoryImpl#getInstance}.
 */
public class EngineMessageFactoryImpl extends AbstractEngineMessageFactory {
    //--- Static Maintenance ---
    public static EngineMessage.EngineMessageFactory getInstance() {
        return s_instance;
    }
    //--- Creation ---
    private EngineMessageFactoryImpl() throws Exception {

        super(CONFIG_FILE);

    }
    //--- Constants ---

    private static final String CONFIG_FILE =
        "/com/g1/adapter/engine/emfe/Messages.properties";
    //--- Data ---
    private static final EngineMessage.EngineMessageFactory s_instance;
    static {
        // The singleton is built when the class initialises. Any failure becomes a NestableError,
        // so the class fails to load, and later uses get NoClassDefFoundError.
        try {
            s_instance = new EngineMessageFactoryImpl();
        } catch (Exception ex) {
            throw new NestableError("Unable to configure messages", ex);
        }
    }
}
