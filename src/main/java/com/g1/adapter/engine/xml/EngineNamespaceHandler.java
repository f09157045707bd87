package com.g1.adapter.engine.xml;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class EngineNamespaceHandler 
  extends NamespaceHandlerSupport {
  public EngineNamespaceHandler() {
  }
  /**
   * Maps the engine element of this namespace to EngineBeanDefinitionParser.
   */
  public void init () {
    registerBeanDefinitionParser(
      "engine", 
      new EngineBeanDefinitionParser());
  }
}
