/* Stand-in for the chess library com.github.telsatia.chesslib (see Side). */
package com.github.telsatia.chesslib;

public enum Piece {
    WHITE_PAWN, WHITE_KNIGHT, WHITE_BISHOP, WHITE_ROOK, WHITE_QUEEN, WHITE_KING,
    BLACK_PAWN, BLACK_KNIGHT, BLACK_BISHOP, BLACK_ROOK, BLACK_QUEEN, BLACK_KING,
    NONE;

    private static final String SYMBOLS = "PNBRQKpnbrqk";

    public static Piece make(Side side, PieceType type) {
        if (type == PieceType.NONE) return NONE;
        return values()[(side == Side.WHITE ? 0 : 6) + type.ordinal()];
    }

    /** The piece of a FEN letter such as "K" or "p"; NONE for "." or anything else. */
    public static Piece fromFenSymbol(String symbol) {
        int index = symbol.length() == 1 ? SYMBOLS.indexOf(symbol.charAt(0)) : -1;
        return index < 0 ? NONE : values()[index];
    }

    public Side getPieceSide() {
        return this == NONE ? null : ordinal() < 6 ? Side.WHITE : Side.BLACK;
    }

    public PieceType getPieceType() {
        return this == NONE ? PieceType.NONE : PieceType.values()[ordinal() % 6];
    }

    public String getFenSymbol() {
        return this == NONE ? "." : String.valueOf(SYMBOLS.charAt(ordinal()));
    }
}
