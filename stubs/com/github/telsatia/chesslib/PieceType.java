/* Stand-in for the chess library com.github.telsatia.chesslib (see Side). */
package com.github.telsatia.chesslib;

public enum PieceType {
    PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING, NONE
}
