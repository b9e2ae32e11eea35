package com.zennono.hula.core.tools;

/**
 * Base of the text tables built from a pair of resource arrays (int keys, string values); each
 * subclass keeps its own table.
 */
public abstract class KeyValueArray {
}
