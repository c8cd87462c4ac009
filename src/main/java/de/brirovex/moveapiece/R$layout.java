/*
 * Maps layout file names to integer IDs, which code passes to setContentView or
 * LayoutInflater.inflate to build a view hierarchy; the view IDs inside those layouts live in
 * R$id.
 */
package de.brirovex.moveapiece;

public abstract class R$layout {

    /**
     * The prefix 0x7f0b marks the layout type.
     */
    public static int activity_board_camera = 0x7f0b001c;

    public static int activity_document = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_opening_library = 0x7f0b001f;

    public static int activity_opening_preview = 0x7f0b0020;

    public static int activity_progress = 0x7f0b0021;

    public static int dialog_board_photo = 0x7f0b0032;

    public static int dialog_continue_free_play = 0x7f0b0033;

    public static int dialog_new_game = 0x7f0b0034;

    public static int dialog_pgn_import_progress = 0x7f0b0035;

    public static int dialog_promotion = 0x7f0b0036;

    public static int spinner_item_wrapping = 0x7f0b007b;
}
