/*
 * Holds view identifiers for the checked, indeterminate and unchecked states.
 */
package com.google.android.material;

public abstract class R$id {
    public static int checked = 2131230847;
    public static int indeterminate = 2131230987;
    public static int unchecked = 2131231322;
}
