/*
 * Stand-in for the chess library com.github.telsatia.chesslib, which no registry here serves:
 * the members that the app calls, written for this project.
 */
package com.github.telsatia.chesslib;

public enum Side {
    WHITE, BLACK;

    public Side flip() {
        return this == WHITE ? BLACK : WHITE;
    }
}
