/*
 * Creates each EMF-e engine with the shared singleton message factory and a new command factory
 * built from the EMF-e command bundle.
 */
package com.g1.adapter.engine.emfe;

import com.g1.adapter.engine.AbstractEngineFactory;
import com.g1.adapter.engine.AbstractEngineInterface;

import java.io.IOException;

/**
 * Factory for creating {@link EngineImpl}.
 */
public class EngineFactoryImpl extends AbstractEngineFactory {
    //--- Creation ---
    @Override
    protected AbstractEngineInterface internalCreateEngine(int port) throws IOException {
        return new EngineImpl(
            EngineMessageFactoryImpl.getInstance(),
            new CommandFactoryImpl());
    }

}
