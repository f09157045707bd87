/*
 * Factory for doc1gen engines driven by the dynamic command bundle. The operator file and spool
 * directory are set as properties and checked for null once properties are set. They are then
 * copied into each engine it creates, the spool directory first passing through the base class's
 * validation. Every engine shares the singleton gen message factory and gets its own new command
 * factory.
 */
package com.g1.adapter.engine.gen;

import com.g1.adapter.engine.AbstractEngineFactory;
import com.g1.adapter.engine.AbstractEngineInterface;
import com.g1.spring.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Factory for creating {@link EngineImpl}.
 */

public class DynamicEngineFactoryImpl extends AbstractEngineFactory {
    //--- Instance Data ---

	private File m_operatorFile;
    private File m_spoolDirectory;

	@Override
	protected AbstractEngineInterface internalCreateEngine(int port) throws IOException {
        LOGGER.debug("internalCreateEngine: port = " + port + " operatorFile = " + getOperatorFile()
            + " spoolDirectory = " + getSpoolDirectory());
        EngineImpl result =
            new EngineImpl(
                EngineMessageFactoryImpl.getInstance(),
                new DynamicCommandFactoryImpl());
        result.setOperatorFile(getOperatorFile());
        result.setSpoolDirectory(validateSpoolDirectory(getSpoolDirectory()));
        return result;

    }

    //--- Accessors ---

    public void setOperatorFile(File operatorFile) {
        m_operatorFile = operatorFile;
    }

    public File getOperatorFile() {
        return m_operatorFile;
    }

    public void setSpoolDirectory(File spoolDirectory) {
        m_spoolDirectory = spoolDirectory;
    }

    public File getSpoolDirectory() {
        return m_spoolDirectory;
    }

    //--- Assertion ---
    @Override
    public void afterPropertiesSet() throws Exception {
        // The base class checks run before the two null checks here, so a base failure is reported
        // first.
        super.afterPropertiesSet();
        internalAfterPropertiesSet();
        LOGGER.debug("afterPropertiesSet: operatorFile = " + getOperatorFile());
    }

    /**
     * Package-private so the null checks can be run without the base class checks.
     */
    void internalAfterPropertiesSet() {
        Assert.notNull(getOperatorFile(), "Operator file must be set");
        Assert.notNull(getSpoolDirectory(), "Spool directory must be set");
    }

}
