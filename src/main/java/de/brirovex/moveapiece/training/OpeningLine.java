/*
 * Holds one opening line as UCI moves under an id. The part of the id before the first ':' names
 * the opening, and a colon marks the line as a variation. definingPlies counts how many leading
 * plies identify the line and must lie between 0 and the number of moves.
 */
package de.brirovex.moveapiece.training;

import java.util.Collections;
import java.util.List;

public class OpeningLine {

  private final String id;

  private final List<String> uciMoves;

  private final int definingPlies;

  public OpeningLine(String id, List<String> uciMoves, int definingPlies) {
    if (definingPlies < 0 || definingPlies > uciMoves.size()) {
      throw new IllegalArgumentException("definingPlies outside the line: " + definingPlies);
    }
    this.id = id;
    // The caller's list is wrapped in a read-only view, so the moves cannot be changed through
    // this object.
    this.uciMoves = Collections.unmodifiableList(uciMoves);
    this.definingPlies = definingPlies;
  }

  public String id() {
    return id;
  }

  public List<String> uciMoves() {
    return uciMoves;
  }

  public String openingId() {
    int colon = id.indexOf(':');
    // An id such as "a:b" gives "a", and one without a colon is returned whole.
    return colon < 0 ? id : id.substring(0, colon);
  }

  public boolean isVariation() {
    return id.indexOf(':') >= 0;
  }

  public int definingPlies() {
    return definingPlies;
  }
}
