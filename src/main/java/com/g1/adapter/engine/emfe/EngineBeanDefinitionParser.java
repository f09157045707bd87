/*
 * Lets the shared engine definition parser build EMF-e engines by naming this package's engine
 * file factory and engine factory classes.
 */
package com.g1.adapter.engine.emfe;

import com.g1.adapter.engine.xml.AbstractEngineBeanDefinitionParser;

public class EngineBeanDefinitionParser extends AbstractEngineBeanDefinitionParser {
    @Override
    protected Class getEngineFileFactoryClass() {
        return EngineFileFactoryImpl.class;
    }

    @Override
    protected Class getEngineFactoryClass() {
        return EngineFactoryImpl.class;
    }

}
