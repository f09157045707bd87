/*
 * Default doc1gen engine factory, following the same steps as the dynamic factory but using the
 * standard command bundle. Its operator file and spool directory must both be set;
 * afterPropertiesSet asserts this after the base checks. Each new engine gets the operator file as
 * given and the spool directory after validateSpoolDirectory.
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
public class EngineFactoryImpl extends AbstractEngineFactory {
    //--- Instance Data ---

	private File m_operatorFile;
    private File m_spoolDirectory;

	@Override
	protected AbstractEngineInterface internalCreateEngine(int port) throws IOException {
        LOGGER.debug("internalCreateEngine: port = " + port);
        EngineImpl result =
            new EngineImpl(
                EngineMessageFactoryImpl.getInstance(),
                new CommandFactoryImpl());
        result.setOperatorFile(getOperatorFile());
        // The engine receives the result of validateSpoolDirectory, so that result is what its
        // spool directory accessor returns.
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
        super.afterPropertiesSet();
        internalAfterPropertiesSet();
    }

    void internalAfterPropertiesSet() {
        Assert.notNull(getOperatorFile(), "Operator file must be set");
        Assert.notNull(getSpoolDirectory(), "Spool directory must be set");
    }


}
