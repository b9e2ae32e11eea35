/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: the mark of a
 * plugin API member that needs at least the named host version.
 */
package com.elrotec.framework.versionsafe;

import java.lang.annotation.Documented;

@Documented
public @interface AvailableAfterVersion {
    String value();
}
