/*
 * Holds the int identifier main_overflow for a menu resource.
 */
package de.brirovex.moveapiece;

public abstract class R$menu {
    public static int main_overflow = 2131558400;
}
