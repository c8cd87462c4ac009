/*
 * Builds a read-only set from two elements through the shared duplicate-checking routine.
 */
package de.brirovex.moveapiece;

import java.util.Set;

public abstract class MainActivity$$ExternalSyntheticBackport2 {
    public static Set setOf(Object e1, Object e2) {
        return MainActivity$$ExternalSyntheticBackport3.createUniqueSet(new Object[]{e1, e2});
    }
}
