/*
 * Runs one engine from start to finish on the command line. main loads bean definitions from the
 * XML file named by the first argument and hands the bean factory to run, which takes the engine
 * and file factories from it. run registers a handler whose two latches let it block until the
 * engine reports ready and later halted, starts the engine on a URL or a spool directory, sends
 * one submission comment per remaining argument and then the shutdown macro. The exit status is 0
 * on success, 1 for any exception and 2 for too few arguments.
 */
package com.g1.adapter.example;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;

/**
 * Does the host program's part: configures an engine from Spring XML, starts it on a publication
 * URL or a spool directory, sends a submission comment per identifier, shuts it down and waits
 * until it has halted.
 *
 * Usage: EngineExample engine.xml (publication URL | spool directory) [identifier ...]
 */
public class EngineExample {
    //--- Start ---
    public static void main(String[] args) throws Exception {
        // Identifiers are optional: with only two arguments the engine is still started and shut
        // down.
        if (args.length < 2) {
            System.err.println(
                "Usage: EngineExample engine.xml (publication URL | spool directory) [identifier ...]");
            System.exit(2);
        }
        // The JDK finds the engines' URL handlers only through this property.
        System.setProperty("java.protocol.handler.pkgs", "com.g1.adapter.protocols");
        // Created outside the try so that the finally block can destroy its singletons even when
        // loading the XML fails.
        final DefaultListableBeanFactory context = new DefaultListableBeanFactory();
        int status = 0;
        try {
            new XmlBeanDefinitionReader(context).loadBeanDefinitions(new FileSystemResource(args[0]));
            run(context, args);
        } catch (Exception exception) {
            System.err.println("Error: " + exception);
            status = 1;
        } finally {
            // Runs before System.exit on both the success and the failure path, so the beans'
            // destroy callbacks always get their turn.
            context.destroySingletons();
        }
        System.exit(status);
    }

    private static void run(DefaultListableBeanFactory context, String[] args) throws Exception {
        // Both bean names must be defined in the XML; if one is missing, getBean throws and the
        // program exits with status 1.
        final Engine.EngineFactory factory = (Engine.EngineFactory) context.getBean("engineFactory");
        final Engine.EngineFileFactory files =
            (Engine.EngineFileFactory) context.getBean("engineFileFactory");
        final Engine engine = factory.createEngine();
        // Each latch opens once, which lets the thread in run wait for events that arrive through
        // the handler.
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch halted = new CountDownLatch(1);
        engine.setEventHandler(new Engine.EventHandler() {
            public void ready(Engine source, Publication publication) {
                System.out.println("ready: " + publication);
                ready.countDown();
            }
            public void message(Engine source, EngineMessage message) {
                System.out.println("message: " + message);
            }
            public void halted(Engine source) {
                System.out.println("halted");
                // An engine that dies before it is ready ends the wait for ready too.
                ready.countDown();
                halted.countDown();
            }
        });

        // toString returns the second argument, so the ready line prints what the engine was
        // started on; the engine's messages for it go to this class's logger.
        final Publication publication = new Publication() {
            public Log getLogger() {
                return LOGGER;
            }
            public String toString() {
                return args[1];
            }
        };
        // The outcome of new URL picks the start mode: "file:/data/pub.hip" parses and goes
        // through the file factory, while "/var/spool/x" has no protocol, throws
        // MalformedURLException and is used as a spool directory.
        URL url = null;
        try {
            url = new URL(args[1]);
        } catch (MalformedURLException notURL) {
            // Not a URL: a spool directory.
        }
        if (url != null) {
            engine.start(publication, files.create(url));
        } else {
            engine.start(publication, args[1]);
        }
        // isRunning is checked as well because a halt before ready also opens the ready latch, so
        // an open latch alone does not prove that the engine is ready.
        if (!ready.await(TIMEOUT, TimeUnit.SECONDS) || !engine.isRunning()) {
            throw new IllegalStateException("The engine did not get ready");
        }

        final CommandFactory commands = engine.getCommandFactory();
        // Arguments from index 2 on are identifiers: extra arguments "a b" send two
        // SUBMISSION_COMMENT commands, each with one parameter, in argument order.
        for (int i = 2; i < args.length; i++) {
            engine.send(commands.createCommand(Command.SUBMISSION_COMMENT, new Object[] {args[i]}));
        }
        // The macro ends the submission and stops the engine; the resulting halted event opens the
        // second latch.
        engine.send(commands.createShutdownEngine("example"));
        if (!halted.await(TIMEOUT, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The engine did not halt");
        }
        // The engine goes back to its factory only after it has halted.
        engine.release();
    }

    //--- Data ---
    private static final Log LOGGER = LogFactory.getLog(EngineExample.class);
    /**
     * Seconds, used by both waits, so a run can spend up to two minutes waiting.
     */
    private static final long TIMEOUT = 60;
}
