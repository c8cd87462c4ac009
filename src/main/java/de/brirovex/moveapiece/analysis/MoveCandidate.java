/* One of the engine's candidate moves (multipv) with its score for the side to move. */
package de.brirovex.moveapiece.analysis;

public record MoveCandidate(String uci, int cp) {}
