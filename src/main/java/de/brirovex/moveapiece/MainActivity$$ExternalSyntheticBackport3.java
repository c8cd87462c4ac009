/*
 * Turns an element array into an unmodifiable set and rejects nulls and repeats; both setOf
 * helpers route through it.
 */
package de.brirovex.moveapiece;

import ai.onnxruntime.OrtProvider$$ExternalSyntheticBUOutline0;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class MainActivity$$ExternalSyntheticBackport3 {
    public static Set createUniqueSet(Object[] elements) {
        HashSet hashSet = new HashSet(elements.length);
        for (Object element : elements) {
            // A null element throws NullPointerException, so nothing null enters the set.
            Objects.requireNonNull(element);
            if (!hashSet.add(element)) {
                // reports the duplicate element
                OrtProvider$$ExternalSyntheticBUOutline0.m("duplicate element: ", element);
                return null;
            }
        }
        // Any write through the returned set throws UnsupportedOperationException.
        return Collections.unmodifiableSet(hashSet);
    }
}
