/* Stand-in for the chess library com.github.telsatia.chesslib (see Side). */
package com.github.telsatia.chesslib;

/** The 64 squares, a1 = 0 up to h8 = 63 (rank * 8 + file), then NONE. */
public enum Square {
    A1, B1, C1, D1, E1, F1, G1, H1,
    A2, B2, C2, D2, E2, F2, G2, H2,
    A3, B3, C3, D3, E3, F3, G3, H3,
    A4, B4, C4, D4, E4, F4, G4, H4,
    A5, B5, C5, D5, E5, F5, G5, H5,
    A6, B6, C6, D6, E6, F6, G6, H6,
    A7, B7, C7, D7, E7, F7, G7, H7,
    A8, B8, C8, D8, E8, F8, G8, H8,
    NONE;

    private static final Square[] ALL = values();

    public static Square squareAt(int index) {
        return index >= 0 && index < 64 ? ALL[index] : NONE;
    }

    /** The square named like "e4" or "E4"; NONE for anything else. */
    public static Square fromValue(String name) {
        if (name == null || name.length() != 2) return NONE;
        int file = Character.toLowerCase(name.charAt(0)) - 'a';
        int rank = name.charAt(1) - '1';
        return file < 0 || file > 7 || rank < 0 || rank > 7 ? NONE : ALL[rank * 8 + file];
    }

    public int getFileIndex() {
        return ordinal() % 8;
    }

    public int getRankIndex() {
        return ordinal() / 8;
    }

    public String value() {
        return name();
    }
}
