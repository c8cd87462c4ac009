/*
 * Holds int identifiers for drawable resources: two ic_pegasus entries and twelve piece_ entries.
 */
package de.brirovex.moveapiece;

public abstract class R$drawable {
    /**
     * ic_pegasus and its _connected form have adjacent values.
     */
    public static int ic_pegasus = 2131165348;
    public static int ic_pegasus_connected = 2131165349;
    /**
     * The twelve piece_ identifiers are consecutive and rise by one from piece_bb to piece_wr.
     */
    public static int piece_bb = 2131165486;
    public static int piece_bk = 2131165487;
    public static int piece_bn = 2131165488;
    public static int piece_bp = 2131165489;
    public static int piece_bq = 2131165490;
    public static int piece_br = 2131165491;
    public static int piece_wb = 2131165492;
    public static int piece_wk = 2131165493;
    public static int piece_wn = 2131165494;
    public static int piece_wp = 2131165495;
    public static int piece_wq = 2131165496;
    public static int piece_wr = 2131165497;
}
