/*
 * Holds three consecutive int identifiers for raw resources: capture, check and move.
 */
package de.brirovex.moveapiece;

public abstract class R$raw {
    public static int capture = 2131755008;
    public static int check = 2131755009;
    public static int move = 2131755010;
}
