package com.g1.adapter.engine.gen;

import com.g1.adapter.engine.AbstractCommandFactory;

import java.util.ResourceBundle;

/**
 * Creates commands from the strings of a {@link ResourceBundle}.
 */
public class CommandFactoryImpl extends AbstractCommandFactory {
    //--- Creation ---
    public CommandFactoryImpl() {
        // Commands come from the gen CommandBundle, loaded at construction; a missing bundle
        // throws MissingResourceException.
        super(getCommandBundleAsMap(getCommandBundle()));
    }
    //--- Internal ---
    static ResourceBundle getCommandBundle() {
        return ResourceBundle.getBundle("com.g1.adapter.engine.gen.CommandBundle");
    }
}
