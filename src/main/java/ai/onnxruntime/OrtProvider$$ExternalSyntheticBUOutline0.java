package ai.onnxruntime;

/** Throws the IllegalArgumentException whose message is the text followed by the value. */
public abstract class OrtProvider$$ExternalSyntheticBUOutline0 {
    public static void m(String text, Object value) {
        throw new IllegalArgumentException(text + value);
    }
}
