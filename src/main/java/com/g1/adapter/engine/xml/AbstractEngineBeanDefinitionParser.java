package com.g1.adapter.engine.xml;

import com.g1.adapter.engine.gen.DynamicEngineFactoryImpl;
import com.g1.spring.beans.xml.ParserContext;
import com.g1.spring.util.Assert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.w3c.dom.Element;

/**
 * Registers an engineFileFactory bean and an engineFactory bean for one engine element. Subclasses
 * supply both classes.
 */
public abstract class AbstractEngineBeanDefinitionParser 
  extends AbstractBeanDefinitionParser {
  public BeanDefinition parse(
    final Element element,
    final ParserContext context) {
    LOGGER.debug("Parsing the engine element ...");
    // The file factory is registered first, under the fixed name engineFileFactory. Its builder is
    // not returned.
    createEngineFileFactoryFor(element, context);
    final BeanDefinitionBuilder builder = 
      createEngineBuilderFor(element, context);
    LOGGER.debug("Engine element parsed");
    return builder.getBeanDefinition();
  }
  protected abstract Class getEngineFileFactoryClass();
  protected abstract Class getEngineFactoryClass();
  protected BeanDefinitionBuilder createEngineFileFactoryFor(
      final Element element, 
      final ParserContext context) {
    LOGGER.debug("Creating engine file factory ...");
    final BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(getEngineFileFactoryClass());
    addBeanToContextWithName(context, "engineFileFactory", builder);
    LOGGER.debug("Engine file factory created");
    return builder;
  }  
  protected BeanDefinitionBuilder createEngineBuilderFor (
    final Element element, 
    final ParserContext context) {
    LOGGER.debug("Creating engine ...");
    final String executableURL = getTextContent(getSubElement(element, "executable"));
    // The executable sub-element must hold a file URL.
    Assert.isFileURL(executableURL);

    BeanDefinitionBuilder builder = null;

    // get the information about the application element from the parse
    // tree to decide whether this is a dynamic run.
    MutablePropertyValues props = 
      context.getRegistry().getBeanDefinition("application").getPropertyValues();
    // The application bean, with a String dynamic property, must already be registered. Only the
    // exact value "true" selects DynamicEngineFactoryImpl.
    String strDynamic = (String) props.getPropertyValue("dynamic").getValue();
    LOGGER.debug("createEngineBuilderFor: executable = " + executableURL + 
      " dynamic = " + strDynamic );

    if (strDynamic.equals("true")) {
      builder = BeanDefinitionBuilder.rootBeanDefinition(DynamicEngineFactoryImpl.class);
    }
    else {
      builder = BeanDefinitionBuilder.rootBeanDefinition(getEngineFactoryClass());
    }

    builder.addPropertyValue("executable", executableURL);
    builder.addPropertyValue("host", element.getAttribute("host"));
    // port and timeout must be decimal integers. If an attribute is missing or malformed, this
    // throws NumberFormatException.
    builder.addPropertyValue("port", Integer.valueOf(element.getAttribute("port")));
    LOGGER.debug("timeout value " + Long.valueOf(element.getAttribute("timeout")));
    builder.addPropertyValue("timeout", Long.valueOf(element.getAttribute("timeout")));
    // The arguments become an anonymous list bean, referenced here by its generated name.
    builder.addPropertyReference("arguments", parseEngineArguments(element, context));

    addBeanToContextWithName(context, "engineFactory", builder);
    LOGGER.debug("Engine element parsed");
    return builder;
  }  
  // ---------------------------------------------------------------------
  // Private methods
  private String parseEngineArguments(
      final Element element,
      final ParserContext context) {
    return addBeanToContextAnonymously(
      context, 
      parseList(getSubElement(element, "arguments"), context));
  }
  /**
   * Per-instance logger named after the concrete subclass.
   */
  protected final Log LOGGER = LogFactory.getLog(getClass()); 
}
