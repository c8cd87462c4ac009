/*
 * Holds the int identifier named developer_records in the bool group.
 */
package de.brirovex.moveapiece;

public abstract class R$bool {
    public static int developer_records = 2130968578;
}
