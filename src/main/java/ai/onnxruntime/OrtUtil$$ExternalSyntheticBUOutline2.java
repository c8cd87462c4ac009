package ai.onnxruntime;

import java.util.logging.Logger;

/** Reports a refused input; the caller then answers null. */
public abstract class OrtUtil$$ExternalSyntheticBUOutline2 {
    public static void m(String message) {
        Logger.getLogger("pegasus").warning(message);
    }
}
