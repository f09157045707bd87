/*
 * Ignores every engine event and setter call, only logging it at debug level. AbstractEngine
 * installs it as the default handler and again in removeEventHandler, so events that arrive with
 * no real handler are dropped instead of reaching a null reference.
 */
package com.g1.adapter.engine;

import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;
import com.g1.adapter.PublicationContext;
import com.g1.adapter.Request;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class NullEventHandler implements Engine.EventHandler
{
    private static final Log LOGGER=LogFactory.getLog(NullEventHandler.class);

    public void ready(Engine engine, Publication publication)
    {
        LOGGER.debug("Ignoring ready message from "+engine+" with publication "+publication);
    }

    public void message(Engine engine, EngineMessage message)
    {
        LOGGER.debug("Ignoring message "+message+" from "+engine);
    }

    public void halted(Engine engine)
    {
        LOGGER.debug("Ignoring halted message from "+engine);
    }

    public void setContext(PublicationContext context)
    {
        LOGGER.debug("Ignoring setContext call");
    }

    public void setEngine(Engine engine)
    {
        LOGGER.debug("Ignoring setEngine call");
    }

    /**
     * The latch is not kept, so nothing ever releases it through this handler.
     */
    public void setLatch(Sync latch)
    {
        LOGGER.debug("Ignoring setLatch call");
    }

    public void setPublication(Publication publication)
    {
        LOGGER.debug("Ignoring setPublication call");
    }

    /**
     * Returns false, and getException returns null, so a caller checking this handler never finds
     * an error to raise.
     */
    public boolean thrownException()
    {
        LOGGER.debug("Ignoring thrownException call");
        return false;
    }

    public Request.RequestException getException()
    {
        LOGGER.debug("Ignoring getException call");
        return null;
    }

    public void setIdentifier(String identifier)
    {
        LOGGER.debug("Ignoring setIdentifier call");
    }
}
