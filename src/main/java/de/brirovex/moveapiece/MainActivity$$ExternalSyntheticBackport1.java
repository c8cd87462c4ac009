/*
 * Wraps one element in an array and builds a read-only set from it.
 */
package de.brirovex.moveapiece;

import java.util.Set;

public abstract class MainActivity$$ExternalSyntheticBackport1 {
    public static Set setOf(Object element) {
        return MainActivity$$ExternalSyntheticBackport3.createUniqueSet(new Object[]{element});
    }
}
