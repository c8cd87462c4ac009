package de.brirovex.pegasus.core.chess;

import java.util.logging.Logger;

/** Reports a refused number; the caller then answers null. */
public abstract class Move$$ExternalSyntheticBUOutline0 {
    public static void m(String text, int value) {
        Logger.getLogger("pegasus").warning(text + value);
    }
}
