/* Stand-in for the chess library com.github.telsatia.chesslib (see Side). */
package com.github.telsatia.chesslib.move;

import com.github.telsatia.chesslib.Board;

import java.util.LinkedList;

/** A line of moves from the standard start position. */
public class MoveList extends LinkedList<Move> {

    /**
     * Replaces the list with the moves of a SAN line such as "1. e4 e5 2. Nf3", played by the
     * rules from the start position; throws IllegalArgumentException on a move that is not legal
     * there.
     */
    public void loadFromSan(String san) {
        clear();
        Board board = new Board();
        for (String token : san.trim().split("\\s+")) {
            String text = token.replaceAll("^\\d+\\.+", "").replaceAll("[+#!?]", "");
            if (text.isEmpty() || text.matches("1-0|0-1|1/2-1/2|\\*")) continue;
            Move move = board.moveFromSan(text);
            if (move == null) throw new IllegalArgumentException("illegal move " + token);
            board.doMove(move);
            add(move);
        }
    }
}
