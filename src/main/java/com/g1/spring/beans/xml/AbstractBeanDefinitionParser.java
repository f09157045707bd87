package com.g1.spring.beans.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ListFactoryBean;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the elements of one XML namespace into bean definitions, with helpers for reading child
 * elements and registering beans.
 */
public abstract class AbstractBeanDefinitionParser implements BeanDefinitionParser {
    //--- BeanDefinitionParser implementation ---
    public BeanDefinition parse(
        Element element,
        org.springframework.beans.factory.xml.ParserContext context) {
        return parse(element, new ParserContext(context));
    }

    //--- Subclass Template Methods ---
    public abstract BeanDefinition parse(Element element, ParserContext context);

    /**
     * @return The XML namespace of the elements this parser reads
     */
    protected abstract String getNamespace();

    //--- Helpers ---
    /**
     * @return The first child element of this parser's namespace with the given name, or null
     */
    protected Element getSubElement(Element element, String name) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element
                && getNamespace().equals(node.getNamespaceURI())
                && name.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * @return The element's text without surrounding white space
     */
    protected String getTextContent(Element element) {
        return element.getTextContent().trim();
    }

    protected void addBeanToContextWithName(
        ParserContext context,
        String name,
        BeanDefinitionBuilder builder) {
        context.getRegistry().registerBeanDefinition(name, builder.getBeanDefinition());
    }

    /**
     * @return The name generated for the bean
     */
    protected String addBeanToContextAnonymously(
        ParserContext context,
        BeanDefinitionBuilder builder) {
        return BeanDefinitionReaderUtils.registerWithGeneratedName(
            builder.getBeanDefinition(), context.getRegistry());
    }

    /**
     * Builds a List bean holding the text of each child element, in document order.
     */
    protected BeanDefinitionBuilder parseList(Element element, ParserContext context) {
        final List values = new ArrayList();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                values.add(getTextContent((Element) node));
            }
        }
        return BeanDefinitionBuilder
            .rootBeanDefinition(ListFactoryBean.class)
            .addPropertyValue("sourceList", values);
    }

    //--- Data ---
    /**
     * Per-instance logger named after the concrete subclass.
     */
    protected final Log LOGGER = LogFactory.getLog(getClass());
}
