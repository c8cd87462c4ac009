/*
 * Holds the identifier of one layout resource for simple auto-complete items.
 */
package com.google.android.material;

public abstract class R$layout {
    public static int mtrl_auto_complete_simple_item = 2131427416;
}
