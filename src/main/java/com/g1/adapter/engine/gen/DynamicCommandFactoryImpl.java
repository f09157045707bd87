package com.g1.adapter.engine.gen;

import com.g1.adapter.engine.AbstractCommandFactory;

import java.util.ResourceBundle;

/**
 * Creates commands from the strings of a {@link ResourceBundle}.
 * Used by {@link DynamicEngineFactoryImpl}.
 */
public class DynamicCommandFactoryImpl extends AbstractCommandFactory {
    //--- Creation ---
    public DynamicCommandFactoryImpl() {
        // Differs from CommandFactoryImpl only in the bundle it reads, DynamicCommandBundle.
        super(getCommandBundleAsMap(getCommandBundle()));
    }
    //--- Internal ---
    static ResourceBundle getCommandBundle() {
        return ResourceBundle.getBundle("com.g1.adapter.engine.gen.DynamicCommandBundle");
    }
}
