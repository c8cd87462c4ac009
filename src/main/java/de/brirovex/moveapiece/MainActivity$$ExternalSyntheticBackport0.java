/*
 * Gathers six arguments into a List through a shared array-based helper.
 */
package de.brirovex.moveapiece;

import androidx.camera.core.ImageAnalysis$$ExternalSyntheticBackport0;

import java.util.List;

public abstract class MainActivity$$ExternalSyntheticBackport0 {
    public static List listOf(Object e1, Object e2, Object e3, Object e4, Object e5, Object e6) {
        // Array order matches argument order, with e1 first.
        return ImageAnalysis$$ExternalSyntheticBackport0.m(new Object[]{e1, e2, e3, e4, e5, e6});
    }
}
