/*
 * Builds a Spring beans document with a single engine element and loads it into a new bean
 * factory. xml writes the namespaces and schema locations, an abstract application bean that
 * carries the dynamic flag, and the engine element with the given type, port and executable and
 * one trace argument. load parses such a string with schema validation switched on or off.
 */
package com.g1.adapter.engine;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ByteArrayResource;

/**
 * Loads an engine element through Spring, as the composition service does.
 */
public final class EngineXml {
    /**
     * The gen kind also gets target/operator.ops and the given spool directory.
     */
    public static String xml(String type, boolean dynamic, int port, String executable, String spoolDirectory) {
        // The type goes into xsi:type, so "gen" becomes dcs-engine:gen; host and timeout are the
        // same for every call. For any type but gen the operatorFile and spoolDirectory elements
        // are left out, so spoolDirectory may be null there.
        return "<beans xmlns='http://www.springframework.org/schema/beans'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
            + " xmlns:p='http://www.springframework.org/schema/p'"
            + " xmlns:dcs-engine='http://g1.com/service/composition/engine'"
            + " xsi:schemaLocation='http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans.xsd"
            + " http://g1.com/service/composition/engine http://g1.com/service/composition/engine/engine.xsd'>"
            + "<bean id='application' abstract='true' p:dynamic='" + dynamic + "'/>"
            + "<dcs-engine:engine xsi:type='dcs-engine:" + type + "' host='localhost' port='" + port
            + "' timeout='5000'>"
            + "<dcs-engine:executable>" + executable + "</dcs-engine:executable>"
            + "<dcs-engine:arguments><dcs-engine:argument>trace=off</dcs-engine:argument></dcs-engine:arguments>"
            + (type.equals("gen")
                ? "<dcs-engine:operatorFile>file:target/operator.ops</dcs-engine:operatorFile>"
                    + "<dcs-engine:spoolDirectory>" + spoolDirectory + "</dcs-engine:spoolDirectory>"
                : "")
            + "</dcs-engine:engine></beans>";
    }

    public static DefaultListableBeanFactory load(String xml, boolean validating) {
        final DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(beans);
        // Switching validation off lets the parser see elements that the schema would reject.
        reader.setValidating(validating);
        // The string is encoded as UTF-8 first; loading registers definitions only, and a bean is
        // created when it is first asked for.
        reader.loadBeanDefinitions(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
        return beans;
    }
}
