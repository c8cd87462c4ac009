/*
 * Keeps engine scores and move grades per ply for one game line. follow must be called as the line
 * changes, so that notes past a changed move are dropped. recordLive and setAnalysis fill the live
 * and analysed maps. scoreAfter, rowText and symbol read those maps, and an analysed score wins
 * over a live one. copy and restore snapshot the state, and encode and decode turn it into
 * line-based text and back.
 */
package de.brirovex.moveapiece.analysis;

import com.github.telsatia.chesslib.Side;

import de.brirovex.moveapiece.logic.ChessGame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Engine notes per ply of a game line: live scores, analysed scores and move-quality grades,
 * trimmed when the line changes. Pure data with no Android or UI imports, so it can be copied,
 * encoded and decoded on its own.
 */
public final class MoveNotes {

  /**
   * A ply's evaluation: a centipawn score, or a forced mate with a signed move count.
   */
  public record Score(boolean mate, int value) {

    /**
     * Human-readable: {@code "-#2"} for mate ({@code "#"} or {@code "-#"} alone when the mate is
     * already on the board), pawn-unit points with one decimal ({@code "+1.2"}) otherwise. A zero
     * loses its sign ({@code "0.0"}).
     */
    public String text() {
      // The mate sentinels 0 and Integer.MIN_VALUE get no count, and skipping MIN_VALUE also keeps
      // it away from Math.abs, which returns MIN_VALUE unchanged. Score(true, -2) gives "-#2", and
      // BLACK_HAS_MATED gives "-#".
      if (mate) return (value < 0 ? "-#" : "#") + (value == 0 || value == Integer.MIN_VALUE ? "" : String.valueOf(Math.abs(value)));
      // Centipawns become pawns: 123 formats as "+1.2", while -4 formats as "-0.0" and is reduced
      // to "0.0".
      return withoutSignOfZero(String.format(Locale.ROOT, "%+.1f", value / 100.0));
    }
  }

  /**
   * These are mates already on the board, rendered as "#" and "-#"; fromCp and verdict produce
   * them.
   */
  public static final Score WHITE_HAS_MATED = new Score(true, 0);
  public static final Score BLACK_HAS_MATED = new Score(true, Integer.MIN_VALUE);

  /**
   * The verdict of a finished game: the mate on the board, or a draw; null while the game goes on.
   */
  public static Score verdict(ChessGame g) {
    // White to move in checkmate means white is mated, so the result matches BLACK_HAS_MATED;
    // otherwise it matches WHITE_HAS_MATED.
    if (g.isCheckmate()) return new Score(true, g.sideToMove() == Side.WHITE ? Integer.MIN_VALUE : 0);
    if (g.isStalemate() || g.isDraw()) return new Score(false, 0);
    return null;
  }

  /** Drops the sign of a zero: {@code "-0.0"} and {@code "+0.0"} become {@code "0.0"}. */
  public static String withoutSignOfZero(String signed) {
    // The pattern is a sign, a zero, any character and a zero, which matches the "-0.0" and "+0.0"
    // that text() produces; longer strings such as "-10.0" pass through unchanged.
    if (signed.length() == 4 && (signed.charAt(0) == '-' || signed.charAt(0) == '+')
        && signed.charAt(1) == '0' && signed.charAt(3) == '0')
      return signed.substring(1);
    return signed;
  }

  public String startFen = "";
  public List<String> line = Collections.emptyList();
  /** Live scores by ply. */
  public final Map<Integer, Score> live = new HashMap<>();
  /** Analysed scores by ply. */
  public final Map<Integer, Score> analysed = new HashMap<>();
  /** Move grades by ply. */
  public final Map<Integer, MoveQuality> grades = new HashMap<>();

  /**
   * Follows a new main line: a different start position drops all notes; otherwise, when the new
   * line diverges from the current one at ply {@code divergence} (the first SAN that differs), the
   * notes after that ply describe moves no longer played and are dropped.
   */
  public void follow(String newStartFen, String moveText) {
    List<String> newLine = moveText.trim().isEmpty() ? Collections.emptyList() : Arrays.asList(moveText.trim().split("\\s+"));
    // Ply keys mean something only relative to the start position, so a new start position drops
    // every note.
    if (!startFen.equals(newStartFen)) { live.clear(); analysed.clear(); grades.clear(); }
    else { var divergence = 0; while (divergence < line.size() && divergence < newLine.size() && line.get(divergence).equals(newLine.get(divergence))) divergence++;
      // Nothing is trimmed when the old line is a prefix of the new one; otherwise keys up to
      // divergence survive, so in the example keys 3 and up go.
      if (divergence < line.size()) { final var keepBelow = divergence;
        // keepBelow exists because the lambdas cannot capture divergence, which the loop
        // reassigns.
        live.keySet().removeIf(p -> p > keepBelow); analysed.keySet().removeIf(p -> p > keepBelow); grades.keySet().removeIf(p -> p > keepBelow); }
    }
    startFen = newStartFen; line = List.copyOf(newLine);
  }

  /** Records a live score and reports whether the shown score after that ply
   *  changed or was unknown before. */
  public boolean recordLive(int ply, Score score) {
    // The shown score is read before and after the put, and analysed scores take precedence. So a
    // live score under an existing analysed one leaves the text unchanged and returns false.
    var before = scoreAfter(ply);
    live.put(ply, score);
    var after = scoreAfter(ply);
    // This compares rendered text, so replacing 123 with 124 (both "+1.2") does not count as a
    // change.
    return before == null || !before.text().equals(after.text());
  }

  /** Drops all live scores. */
  public void forgetLive() { live.clear(); }

  /**
   * Replaces the analysed scores and grades with a finished analysis. The scores
   * are flipped to white's view on odd plies counted from {@code scoresFromPly};
   * the grades are keyed relative to {@code scoresFromPly}.
   */
  public void setAnalysis(int scoresFromPly, List<Integer> perspectiveCp,
                          List<PostGameReport.FlaggedMove> flagged) {
    // Earlier analysis is discarded entirely, while live scores stay.
    analysed.clear(); grades.clear();
    for (var i = 0; i < perspectiveCp.size(); i++) {
      var p = scoresFromPly + i;
      var cp = perspectiveCp.get(i);
      // p is the absolute ply, and odd plies are negated, so with scoresFromPly 1 the value at i 0
      // is flipped. Results are keyed by i, not by p.
      if (p % 2 != 0) cp = -cp;
      analysed.put(i, fromCp(cp));
    }
    // With scoresFromPly 3, a move flagged at ply 5 is stored under 5 - 3 + 1 = 3.
    for (var m : flagged) grades.put(m.ply() - scoresFromPly + 1, m.quality());
  }

  public static Score whiteScore(int cp, boolean movedWhite) { return fromCp(movedWhite ? cp : -cp); }

  /** Converts an engine value; a magnitude of 90000 or more encodes a mate in (100000 - |v|) / 100 moves. */
  public static Score fromCp(int v) {
    int av = Math.abs(v);
    if (av < 90000) return new Score(false, v);
    // This uses integer division: 99700 gives (100000 - 99700) / 100 = 3, so Score(true, 3), shown
    // "#3"; -99750 gives 2, so Score(true, -2).
    int plies = (100000 - av) / 100;
    // Magnitudes from 99901 to 100000 give 0, a mate on the board, mapped to a sentinel by the
    // sign of v.
    if (plies == 0) return v > 0 ? WHITE_HAS_MATED : BLACK_HAS_MATED;
    return new Score(true, v > 0 ? plies : -plies);
  }

  /** The score after {@code ply}, analysed before live, null when unknown. */
  public Score scoreAfter(int ply) {
    var a = analysed.get(ply);
    return a != null ? a : live.get(ply);
  }

  /** The score text for a row: the score after the selected ply when one is
   *  selected ({@code selectedPly > 0}), else the score after {@code ply};
   *  empty when unknown. */
  public String rowText(int ply, int selectedPly) {
    // A positive selectedPly wins, and the row's own ply is the fallback. Ply 0 is never looked
    // up, so rowText(0, 0) returns "".
    var s = selectedPly > 0 ? scoreAfter(selectedPly) : null;
    if (s == null && ply > 0) s = scoreAfter(ply);
    return s == null ? "" : s.text();
  }

  /** The grade of the move at {@code ply}, or null when it has none. */
  public MoveQuality grade(int ply) { return grades.get(ply); }

  /** The standard glyph suffix for the grade at {@code ply}: "?"/"??"/"?!". */
  public String symbol(int ply) {
    var g = grades.get(ply);
    // An ungraded ply gets an empty suffix rather than null.
    if (g == null) return "";
    return switch (g) {
      case BLUNDER -> "??";
      case MISTAKE -> "?";
      case INACCURACY -> "?!";
    };
  }

  /** A copy with its own maps. */
  public MoveNotes copy() { var c = new MoveNotes(); c.restore(this); return c; }

  /** Overwrites everything from {@code snapshot}, keeping this instance's maps. */
  public void restore(MoveNotes snapshot) {
    // This early return is required: clearing the maps before putAll reads them would lose every
    // entry.
    if (snapshot == this) return;
    // The line list and the Score records are shared, and only the maps are refilled.
    startFen = snapshot.startFen; line = snapshot.line;
    live.clear(); live.putAll(snapshot.live);
    analysed.clear(); analysed.putAll(snapshot.analysed);
    grades.clear(); grades.putAll(snapshot.grades);
  }

  public String encode() {
    // Line one holds the FEN and line two the space-joined SANs. Each later line is one map entry,
    // in HashMap iteration order rather than ply order.
    var b = new StringBuilder().append(startFen).append('\n').append(String.join(" ", line)).append('\n');
    appendScores(b, 'L', live); appendScores(b, 'A', analysed);
    for (var e : grades.entrySet()) b.append('G').append(' ').append(e.getKey()).append(' ').append(e.getValue().name()).append('\n');
    return b.toString();
  }

  public static void appendScores(StringBuilder b, char tag, Map<Integer, Score> map) {
    // Lines look like "L 3 C 45" or "A 7 M -2"; the sentinels round-trip because the value is
    // written as a plain integer.
    for (var e : map.entrySet()) b.append(tag).append(' ').append(e.getKey()).append(' ')
        .append(e.getValue().mate() ? 'M' : 'C').append(' ').append(e.getValue().value()).append('\n');
  }

  /** Inverse of {@link #encode}; malformed input yields an empty snapshot. */
  public static MoveNotes decode(String encoded) {
    var n = new MoveNotes();
    if (encoded == null) return n;
    try {
      // A limit of -1 keeps trailing empty strings, so a game without moves still has its empty
      // second line. The empty element after the final newline is skipped below.
      var lines = encoded.split("\n", -1);
      if (lines.length < 2) return n;
      n.startFen = lines[0];
      var moves = lines[1].trim();
      n.line = moves.isEmpty() ? Collections.emptyList() : List.of(moves.split("\\s+"));
      for (var i = 2; i < lines.length; i++) {
        if (lines[i].isEmpty()) continue;
        // Missing fields, bad numbers and unknown grade names throw runtime exceptions caught
        // below.
        var p = lines[i].split(" ");
        var ply = Integer.parseInt(p[1]);
        switch (p[0]) {
          case "G" -> n.grades.put(ply, MoveQuality.valueOf(p[2]));
          case "L", "A" -> {
            var score = new Score("M".equals(p[2]), Integer.parseInt(p[3]));
            if ("L".equals(p[0])) n.live.put(ply, score); else n.analysed.put(ply, score);
          }
          // An unknown tag counts as malformed input too.
          default -> throw new IllegalArgumentException(lines[i]);
        }
      }
    } catch (RuntimeException ignored) { return new MoveNotes(); }
    return n;
  }
}
