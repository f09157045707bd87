/*
 * doc1gen engine built on AbstractEngine. It names its protocol and builds its command line from
 * the publication's parameter followed by an ops= argument holding the operator file's absolute
 * path. The operator file and spool directory are set after construction. afterPropertiesSet
 * requires both to be non-null and runs the base class checks first.
 */
package com.g1.adapter.engine.gen;

import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.engine.AbstractEngine;
import com.g1.spring.util.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Defines a final and complete working implementation of {@link Engine Engine}
 * by creating a doc1gen engine.
 */
public class EngineImpl extends AbstractEngine {

    //--- Creation ---
    public EngineImpl(
        EngineMessage.EngineMessageFactory messageFactory,
        CommandFactory commandFactory) {
        super(messageFactory, commandFactory);
    }

    //--- Subclass Template Methods ---
    @Override
    protected String getProtocol() {
        return "doc1gen";
    }

    @Override
    protected void setupCommandLineParameters(List<String> parameters, Engine.EngineFile publication)
        throws FileNotFoundException {
        // Publication file (.HIP file)
        parameters.add(publication.getCommandLineParameter());
        // The operator file must be set here, or getAbsolutePath throws a NullPointerException.
        // For example, a publication at /pubs/a.hip with operator file /cfg/run.ops gives
        // /pubs/a.hip and then ops=/cfg/run.ops.
        parameters.add("ops=" + getOperatorFile().getAbsolutePath());
    }
    //--- Accessors ---

    public void setOperatorFile(File operatorFile) {
        m_operatorFile = operatorFile;
    }

    @Override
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
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        internalAfterPropertiesSet();
    }

    /**
     * Package-private so these null checks can be run on their own without the base class checks.
     */
    void internalAfterPropertiesSet() {
        Assert.notNull(getOperatorFile(), "Operator file must be set");
        Assert.notNull(getSpoolDirectory(), "Spool directory must be set");
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("EngineImpl[");
        result.append(toBaseString());
        // newLine is inherited. It puts the operator file and spool directory on a line after the
        // base fields, and either one prints as null when unset.
        result.append(newLine);
        result.append("operatorFile=");
        result.append(getOperatorFile());
        result.append(", spoolDirectory =");
        result.append(getSpoolDirectory());
        result.append(']');
        return result.toString();
    }
    //--- Data ---
    private File m_operatorFile = null;
    private File m_spoolDirectory = null;

}
