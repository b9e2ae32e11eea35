/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: its config keys.
 */
package com.elrotec.framework.config;

public enum ConfigType {
    CheckBuildInPluginExistence
}
