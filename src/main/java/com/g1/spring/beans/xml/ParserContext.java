package com.g1.spring.beans.xml;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Wraps the context that Spring hands to a bean definition parser.
 */
public class ParserContext {
    //--- Creation ---
    public ParserContext(org.springframework.beans.factory.xml.ParserContext context) {
        m_context = context;
    }

    //--- Accessors ---
    public BeanDefinitionRegistry getRegistry() {
        return m_context.getRegistry();
    }

    //--- Data ---
    private final org.springframework.beans.factory.xml.ParserContext m_context;
}
