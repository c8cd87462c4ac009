/* Stand-in for the chess library com.github.telsatia.chesslib (see Side). */
package com.github.telsatia.chesslib.move;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Square;

import java.util.Locale;
import java.util.Objects;

public class Move {
    private final Square from;
    private final Square to;
    private final Piece promotion;

    public Move(Square from, Square to) {
        this(from, to, Piece.NONE);
    }

    public Move(Square from, Square to, Piece promotion) {
        this.from = from;
        this.to = to;
        this.promotion = promotion == null ? Piece.NONE : promotion;
    }

    public Square getFrom() {
        return from;
    }

    public Square getTo() {
        return to;
    }

    public Piece getPromotion() {
        return promotion;
    }

    /** Coordinate form: "e2e4", with the promotion letter as in "e7e8q". */
    @Override
    public String toString() {
        String text = from.name() + to.name();
        if (promotion != Piece.NONE) text += promotion.getFenSymbol();
        return text.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Move m && m.from == from && m.to == to && m.promotion == promotion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, promotion);
    }
}
