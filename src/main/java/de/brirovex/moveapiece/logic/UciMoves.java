/* The squares of a move in UCI text such as "e2e4" or "e7e8q". */
package de.brirovex.moveapiece.logic;

import com.github.telsatia.chesslib.Square;

public abstract class UciMoves {

  public static Square from(String uci) {
    return Square.fromValue(uci.substring(0, 2));
  }

  public static Square to(String uci) {
    return Square.fromValue(uci.substring(2, 4));
  }
}
