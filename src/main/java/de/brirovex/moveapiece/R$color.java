/*
 * Maps color resource names to integer IDs, which callers turn into color values through the
 * Android resource system, such as Context.getColor.
 */
package de.brirovex.moveapiece;

public abstract class R$color {

    /**
     * Not final, so not a constant expression: usable in a lookup but never as a switch case
     * label.
     */
    public static int board_check = 0x7f050021;

    public static int board_dark = 0x7f050022;

    public static int board_last_move = 0x7f050023;

    public static int board_legal_move = 0x7f050024;

    public static int board_light = 0x7f050025;

    public static int board_mismatch = 0x7f050026;

    public static int board_selected = 0x7f050027;

    public static int board_training_hint = 0x7f050028;

    public static int brand_primary = 0x7f050029;

    public static int move_blunder = 0x7f05037b;

    public static int move_current_background = 0x7f05037c;

    public static int move_current_text = 0x7f05037d;

    public static int move_inaccuracy = 0x7f05037e;

    public static int move_mistake = 0x7f05037f;

    public static int move_number = 0x7f050380;
}
