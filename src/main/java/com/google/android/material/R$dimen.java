/*
 * Holds integer identifiers for dimension resources in this package, one static field per named
 * size, such as carousel item bounds, alert dialog insets, focus ring strokes and the minimum
 * touch target; code passes these values to Android resource lookups to read the actual sizes.
 */
package com.google.android.material;

/**
 * Abstract and holding only static fields, so it is used as a holder and never instantiated
 * directly.
 */
public abstract class R$dimen {
    public static int m3_carousel_debug_keyline_width = 2131099892;
    public static int m3_carousel_gone_size = 2131099894;
    public static int m3_carousel_small_item_size_max = 2131099896;
    public static int m3_carousel_small_item_size_min = 2131099897;
    public static int mtrl_alert_dialog_background_inset_bottom = 2131100550;
    public static int mtrl_alert_dialog_background_inset_end = 2131100551;
    public static int mtrl_alert_dialog_background_inset_start = 2131100552;
    public static int mtrl_alert_dialog_background_inset_top = 2131100553;
    public static int mtrl_exposed_dropdown_menu_popup_elevation = 2131100642;
    public static int mtrl_focus_ring_inner_stroke_inset = 2131100665;
    public static int mtrl_focus_ring_inner_stroke_width = 2131100666;
    public static int mtrl_focus_ring_outer_stroke_width = 2131100667;
    public static int mtrl_min_touch_target_size = 2131100676;
}
