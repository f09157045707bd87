/*
 * Extends the shared engine definition parser for doc1gen. It names the gen engine and engine file
 * factory classes. After the base class builds the engine definition, it reads two child elements
 * and adds their text as properties. The values stay strings in the definition.
 */
package com.g1.adapter.engine.gen;

import com.g1.adapter.engine.xml.AbstractEngineBeanDefinitionParser;
import com.g1.spring.beans.xml.ParserContext;
import com.g1.spring.util.Assert;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.w3c.dom.Element;

/**
 * Parses an engine element, adding its operator file and spool directory
 * to the engine definition.
 */
public class EngineBeanDefinitionParser extends AbstractEngineBeanDefinitionParser {

    @Override
    protected Class getEngineFileFactoryClass() {
        return EngineFileFactoryImpl.class;
    }

    @Override
    protected Class getEngineFactoryClass() {
        return EngineFactoryImpl.class;
    }
    //--- Overridden ---

    @Override
    protected BeanDefinitionBuilder createEngineBuilderFor(
        Element element,
        ParserContext context) {
        LOGGER.debug("createEngineBuilderFor element = " + element.toString() + " context = " + context.toString());
        // The base builder is created first, so the two properties are added to the same
        // definition it returns.
        BeanDefinitionBuilder result = super.createEngineBuilderFor(element, context);
        updateEngineBuilder(element, context, result);
        LOGGER.debug("End of createEngineBuilderFor");
        return result;

    }

    private void updateEngineBuilder(
        Element element,
        ParserContext context,
        BeanDefinitionBuilder engineBuilder) {
        LOGGER.debug("updateEngineBuilder: getting operatorFile & spoolDirectory");
        Element operatorFileElement = getSubElement(element, "operatorFile");
        String operatorFileURL = getTextContent(operatorFileElement);
        // The operator file text must pass the file URL assertion before it is stored.
        Assert.isFileURL(operatorFileURL);
        engineBuilder.addPropertyValue("operatorFile", operatorFileURL);
        LOGGER.debug("operatorFileURL = " + operatorFileURL);

        Element spoolDirectoryElement = getSubElement(element, "spoolDirectory");
        // The spool directory text is stored without any URL check here, unlike the operator file.
        String spoolDirectoryURL = getTextContent(spoolDirectoryElement);
        engineBuilder.addPropertyValue("spoolDirectory", spoolDirectoryURL);
        LOGGER.debug("spoolDirectoryURL = " + spoolDirectoryURL);
    }

}
