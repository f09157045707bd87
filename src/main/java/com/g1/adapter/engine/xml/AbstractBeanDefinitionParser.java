package com.g1.adapter.engine.xml;

public abstract class AbstractBeanDefinitionParser 
  extends com.g1.spring.beans.xml.AbstractBeanDefinitionParser {
  /**
   * All engine parsers report the engine configuration XML namespace.
   */
  protected String getNamespace() {
    return "http://g1.com/service/composition/engine";
  }
}
