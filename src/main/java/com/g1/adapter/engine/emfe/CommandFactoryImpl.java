/*
 * Supplies EMF-e command strings to the shared command factory. The CommandBundle resource bundle
 * is loaded and converted to a map on each construction, and a missing bundle makes construction
 * fail.
 */
package com.g1.adapter.engine.emfe;

import com.g1.adapter.engine.AbstractCommandFactory;

import java.util.ResourceBundle;

public class CommandFactoryImpl extends AbstractCommandFactory {
    //--- Creation ---
    public CommandFactoryImpl() {
        super(getCommandBundleAsMap(getCommandBundle()));
    }
    //--- Internal ---
    static ResourceBundle getCommandBundle() {
        return ResourceBundle.getBundle("com.g1.adapter.engine.emfe.CommandBundle");
    }

}
