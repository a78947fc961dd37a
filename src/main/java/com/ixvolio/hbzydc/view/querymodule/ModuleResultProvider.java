/*
 * The results a query module exposes: its server string, display text, saved default and validity.
 */
package com.ixvolio.hbzydc.view.querymodule;

public interface ModuleResultProvider {
    String getResultToServer();

    String getResultToShow();

    DefaultValue getDefaultValue();



    boolean isValid();
}
