/*
 * Plural string IDs; Resources.getQuantityString picks the text form from a count argument.
 */
package de.brirovex.moveapiece;

public abstract class R$plurals {

    public static int analysis_blunders = 0x7f0f0000;

    public static int analysis_inaccuracies = 0x7f0f0001;

    public static int analysis_mistakes = 0x7f0f0002;

    public static int board_photo_count = 0x7f0f0003;
}
