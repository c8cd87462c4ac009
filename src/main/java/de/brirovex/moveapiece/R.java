package de.brirovex.moveapiece;

/**
 * The app's resource ids as {@code R.id.x}, {@code R.string.x}: each field names the given
 * R$ class that holds that type's ids, so the ids have one home. The fields stay null and are
 * never read; {@code R.id.x} compiles to {@code R$id.x}.
 */
@SuppressWarnings("StaticVariableUsedBeforeInitialization")
public final class R {
    public static final R$bool bool = null;
    public static final R$color color = null;
    public static final R$drawable drawable = null;
    public static final R$id id = null;
    public static final R$layout layout = null;
    public static final R$menu menu = null;
    public static final R$plurals plurals = null;
    public static final R$raw raw = null;
    public static final R$string string = null;

    private R() {
    }
}
