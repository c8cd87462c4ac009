package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** List.of for the app's older targets: an unmodifiable list that holds no null. */
public abstract class ImageAnalysis$$ExternalSyntheticBackport0 {
    public static List m(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element : elements) {
            list.add(Objects.requireNonNull(element));
        }
        return Collections.unmodifiableList(list);
    }
}
