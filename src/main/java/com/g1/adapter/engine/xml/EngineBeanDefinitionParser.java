package com.g1.adapter.engine.xml;

import com.g1.spring.beans.xml.ParserContext;

import org.springframework.beans.factory.config.BeanDefinition;
import org.w3c.dom.Element;

/**
 * Hands each engine element to a parser chosen by its xsi:type and loaded by reflection.
 */
public class EngineBeanDefinitionParser 
  extends AbstractBeanDefinitionParser {
  public BeanDefinition parse(
    final Element element,
    final ParserContext context) {
    LOGGER.debug("Parsing engine element ...");
    final BeanDefinition definition = 
      getParserFor(element).parse(element, context);
    LOGGER.debug("Engine built as " + definition);
    return definition;
  }
  private AbstractBeanDefinitionParser getParserFor(final Element element) {
    final String parserClass = getParserClassFor(element);
    try {
      // The named class must have a public no-argument constructor and extend this package's
      // AbstractBeanDefinitionParser.
      return (AbstractBeanDefinitionParser) Class.forName(parserClass).newInstance();
    } catch (ClassNotFoundException exception) {
      throw new IllegalStateException("Cannot construct engine parser '" + parserClass + "'");
    } catch (IllegalAccessException exception) {
      throw new IllegalStateException("Cannot access constructor for '" + parserClass + "'");
    } catch (InstantiationException exception) {
      throw new IllegalStateException("Cannot construct engine parser '" + parserClass + "'");
    }
  }
  /**
   * E.g. xsi:type "dcs-engine:foo" gives com.g1.adapter.engine.foo.EngineBeanDefinitionParser. The
   * prefix is stripped by its length and its text is not checked.
   */
  String getParserClassFor(final Element element) {
    final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    final String type = element.getAttributeNS(XSI, "type");
    final StringBuffer buffer = new StringBuffer();
    buffer.append("com.g1.adapter.engine.");
    buffer.append(type.substring("dcs-engine:".length()));
    buffer.append(".EngineBeanDefinitionParser");
    return buffer.toString();
  }
}
