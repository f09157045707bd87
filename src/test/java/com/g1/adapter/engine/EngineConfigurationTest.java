/*
 * Checks that an engine XML element becomes the right factory beans and engine settings. Each test
 * builds a document with EngineXml, loads it through Spring, compares the classes of the
 * engineFactory and engineFileFactory beans with the expected ones and asks the factory for an
 * engine. assertEngine then compares the connection URL, timeout, executable and argument list
 * with what the XML says, and the gen tests also check the operator file and how the spool
 * directory is resolved. refusesBadEngineElements expects loading to fail with a given root cause.
 */
package com.g1.adapter.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.adapter.Engine;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class EngineConfigurationTest {
    /**
     * Gives each test a fresh temporary directory for its spool paths, removed after the test.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void genEngineFromXml() throws Exception {
        final File spool = new File(m_folder.getRoot(), "spool");
        // The spool path names a directory that does not exist yet; the test expects the engine to
        // create it.
        final com.g1.adapter.engine.gen.EngineImpl engine = (com.g1.adapter.engine.gen.EngineImpl)
            createEngine("gen", false, 15001, spool.getPath(),
                com.g1.adapter.engine.gen.EngineFileFactoryImpl.class,
                com.g1.adapter.engine.gen.EngineFactoryImpl.class);
        assertEngine(engine, "doc1gen", 15001);
        assertEquals(new File("target/operator.ops"), engine.getOperatorFile());
        // A missing spool directory is made.
        assertEquals(spool, engine.getSpoolDirectory());
        assertTrue(spool.isDirectory());
    }

    @Test
    public void dynamicGenEngineFromXml() throws Exception {
        // newFile creates an ordinary file, so the spool setting points at something that is not a
        // directory.
        final com.g1.adapter.engine.gen.EngineImpl engine = (com.g1.adapter.engine.gen.EngineImpl)
            createEngine("gen", true, 15002, m_folder.newFile().getPath(),
                com.g1.adapter.engine.gen.EngineFileFactoryImpl.class,
                com.g1.adapter.engine.gen.DynamicEngineFactoryImpl.class);
        assertEngine(engine, "doc1gen", 15002);
        // A spool directory that is a file gives way to the temporary directory.
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile(), engine.getSpoolDirectory());
    }

    @Test
    public void emfeEngineFromXml() throws Exception {
        assertEngine(createEngine("emfe", false, 15003, null,
            com.g1.adapter.engine.emfe.EngineFileFactoryImpl.class,
            com.g1.adapter.engine.emfe.EngineFactoryImpl.class), "doc1emfe", 15003);
    }

    @Test
    public void refusesBadEngineElements() {
        // Without validation the parser sees a type that no parser class serves.
        assertRefused(EngineXml.xml("nope", false, 15004, "file:stubs/engine", null), false,
            IllegalStateException.class);
        // With validation on, an executable given as an http URL must be refused with
        // IllegalArgumentException as the root cause.
        assertRefused(EngineXml.xml("emfe", false, 15004, "http://localhost/engine", null), true,
            IllegalArgumentException.class);
    }

    /**
     * Always loads with validation and the executable "file:stubs/engine"; the two class arguments
     * fix which factory implementations the element must produce for its type and dynamic flag.
     */
    private AbstractEngine createEngine(String type, boolean dynamic, int port, String spool,
        Class fileFactoryClass, Class factoryClass) throws Exception {
        final DefaultListableBeanFactory beans =
            EngineXml.load(EngineXml.xml(type, dynamic, port, "file:stubs/engine", spool), true);
        assertEquals(fileFactoryClass, beans.getBean("engineFileFactory").getClass());
        final Engine.EngineFactory factory = (Engine.EngineFactory) beans.getBean("engineFactory");
        assertEquals(factoryClass, factory.getClass());
        // The cast to AbstractEngine gives the assertions access to the connection, executable and
        // argument list.
        return (AbstractEngine) factory.createEngine();
    }

    private void assertEngine(AbstractEngine engine, String scheme, int port) {
        assertEquals(scheme + "://localhost:" + port,
            ((URLConnection) engine.getConnection()).getURL().toString());
        // 5000 matches the timeout attribute that EngineXml writes for every engine.
        assertEquals(5000, engine.getConnection().getEngineTimeOut());
        assertEquals(new File("stubs/engine"), engine.getExecutable());
        // The XML's single argument comes first, and the command queue setting built from the port
        // is appended after it.
        assertEquals(Arrays.asList("trace=off", "CommandQueue=HOST:localhost:" + port), engine.m_arguments);
    }

    /**
     * Loading must fail with BeanDefinitionStoreException; only the class of the innermost cause
     * is compared, so however deeply Spring wraps it does not matter.
     */
    private void assertRefused(String xml, boolean validating, Class cause) {
        try {
            EngineXml.load(xml, validating);
            fail("Loaded " + xml);
        } catch (BeanDefinitionStoreException exception) {
            assertEquals(cause, exception.getRootCause().getClass());
        }
    }
}
