/*
 * Holds string resource identifiers for bottom sheet expand and collapse actions, checkbox state
 * descriptions and a side sheet pane title; code passes them to resource lookups to get localized
 * text.
 */
package com.google.android.material;

public abstract class R$string {
    public static int bottomsheet_action_collapse = 2131820667;
    public static int bottomsheet_action_expand = 2131820669;
    public static int bottomsheet_action_expand_halfway = 2131820671;
    public static int mtrl_checkbox_state_description_checked = 2131820806;
    public static int mtrl_checkbox_state_description_indeterminate = 2131820807;
    public static int mtrl_checkbox_state_description_unchecked = 2131820808;
    public static int side_sheet_accessibility_pane_title = 2131821039;
}
