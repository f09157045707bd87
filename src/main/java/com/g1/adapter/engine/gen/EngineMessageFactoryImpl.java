package com.g1.adapter.engine.gen;

import com.g1.adapter.EngineMessage;
import com.g1.adapter.engine.AbstractEngineMessageFactory;

import org.apache.commons.lang.exception.NestableError;

/**
 * Implementation of an {@link EngineMessage.EngineMessageFactory} for the
 * doc1gen version of doc1 core engine. When instantiated the file
 * <code>Messages.properties</code> will be read and used to setup all
 * messages. It will be created as a singleton and accessible via
 * {@link EngineMessageFactoryImpl#getInstance}.
 */
public class EngineMessageFactoryImpl extends AbstractEngineMessageFactory {
    //--- Constants ---

    private static final String CONFIG_FILE =
        "/com/g1/adapter/engine/gen/Messages.properties";
    //--- Static Maintenance ---

    public static EngineMessage.EngineMessageFactory getInstance() {
        return s_instance;
    }
    //--- Creation ---

    private EngineMessageFactoryImpl() throws Exception {

        super(CONFIG_FILE);

    }
    //--- Data ---
    private static final EngineMessage.EngineMessageFactory s_instance;
    static {
        // The singleton is built when the class initialises from CONFIG_FILE. Any failure becomes
        // a NestableError, the class fails to load, and later uses get NoClassDefFoundError.
        try {
            s_instance = new EngineMessageFactoryImpl();
        } catch (Exception ex) {
            throw new NestableError("Unable to configure messages", ex);
        }
    }
}
