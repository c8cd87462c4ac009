/*
 * The base openings: each one's own line in SAN, turned into UCI moves once, and the number of
 * plies that name it. The variations of each opening are registered in OpeningVariations.
 */
package de.brirovex.moveapiece.training;

import com.github.telsatia.chesslib.move.Move;
import com.github.telsatia.chesslib.move.MoveList;

import java.util.ArrayList;
import java.util.List;

public abstract class OpeningRepository {

  /**
   * The base openings, in a fixed order. The second argument of each entry is the number of
   * leading plies that name the opening. For example, ruy_lopez with 5 covers 1. e4 e5 2. Nf3 Nc6
   * 3. Bb5, and sicilian_najdorf with 10 covers its whole line. The conversion to UCI runs once,
   * when the class is first initialised.
   */
  public static final List<OpeningLine> ALL = List.of(
      line("ruy_lopez", 5, "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O Be7 6. Re1 b5 7. Bb3 d6 8. c3 O-O"),
      line("italian", 5, "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. c3 Nf6 5. d3 d6 6. O-O O-O 7. Re1 a5"),
      line("sicilian_najdorf", 10, "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6"),
      line("queens_gambit_declined", 4, "1. d4 d5 2. c4 e6 3. Nc3 Nf6 4. Bg5 Be7 5. e3 O-O 6. Nf3 h6 7. Bh4 b6"),
      line("kings_indian", 8, "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5"),
      line("french", 2, "1. e4 e6 2. d4 d5 3. Nc3 Nf6 4. Bg5 Be7 5. e5 Nfd7 6. Bxe7 Qxe7 7. f4 O-O"),
      line("caro_kann", 2, "1. e4 c6 2. d4 d5 3. Nc3 dxe4 4. Nxe4 Bf5 5. Ng3 Bg6 6. h4 h6 7. Nf3 Nd7"),
      line("english", 1, "1. c4 e5 2. Nc3 Nf6 3. Nf3 Nc6 4. g3 d5 5. cxd5 Nxd5 6. Bg2 Nb6"),
      line("scandinavian", 3, "1. e4 d5 2. exd5 Qxd5 3. Nc3 Qa5 4. d4 Nf6 5. Nf3 c6 6. Bc4 Bf5"),
      line("slav", 4, "1. d4 d5 2. c4 c6 3. Nf3 Nf6 4. Nc3 dxc4 5. a4 Bf5 6. e3 e6 7. Bxc4 Bb4"),
      line("nimzo_indian", 6, "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. e3 O-O 5. Bd3 d5 6. Nf3 c5 7. O-O dxc4"),
      line("gruenfeld", 6, "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. cxd5 Nxd5 5. e4 Nxc3 6. bxc3 Bg7 7. Nf3 c5 8. Rb1 O-O"),
      line("scotch", 5, "1. e4 e5 2. Nf3 Nc6 3. d4 exd4 4. Nxd4 Bc5 5. Nxc6 Qf6 6. Qd2 dxc6 7. Nc3 Be6"),
      line("pirc", 6, "1. e4 d6 2. d4 Nf6 3. Nc3 g6 4. f4 Bg7 5. Nf3 O-O 6. Bd3 Na6 7. O-O c5"),
      line("london", 3, "1. d4 d5 2. Bf4 Nf6 3. e3 e6 4. Nf3 c5 5. c3 Nc6 6. Nbd2 Bd6 7. Bg3 O-O"),
      line("vienna", 3, "1. e4 e5 2. Nc3 Nf6 3. f4 d5 4. fxe5 Nxe4 5. Nf3 Nc6 6. Bb5 Bc5 7. d4 Bb4"),
      line("kings_gambit", 3, "1. e4 e5 2. f4 exf4 3. Nf3 d6 4. d4 g5 5. h4 g4 6. Ng1 Nf6 7. Nc3 Bh6"),
      line("benoni", 6, "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. e4 g6 7. Nf3 Bg7 8. Be2 O-O 9. O-O Re8"),
      line("catalan", 5, "1. d4 Nf6 2. c4 e6 3. g3 d5 4. Bg2 Be7 5. Nf3 O-O 6. O-O dxc4 7. Qc2 a6 8. Qxc4 b5"),
      line("trompowsky", 3, "1. d4 Nf6 2. Bg5 Ne4 3. Bf4 d5 4. e3 c5 5. Bd3 Nf6 6. c3 Nc6"));

  /** The opening or registered variation with this id, or null. */
  public static OpeningLine byId(String id) {
    for (OpeningLine line : ALL) {
      if (line.id().equals(id)) return line;
    }
    // Only an id containing ':' is passed on to OpeningVariations, so an id such as "ruy_lopez:x"
    // is looked up there, while an unmatched plain id gives null. The id must not be null, since
    // indexOf is called on it once no base line matches.
    return id.indexOf(':') >= 0 ? OpeningVariations.byId(id) : null;
  }

  /**
   * Parses the SAN line, move numbers included, by playing it into a new MoveList from the
   * standard start position. Each Move's string form, from square then to square as in e2e4, is
   * kept as the line's UCI moves.
   */
  private static OpeningLine line(String id, int definingPlies, String san) {
    MoveList moves = new MoveList();
    moves.loadFromSan(san);
    List<String> uci = new ArrayList<>();
    for (Move move : moves) uci.add(move.toString());
    return new OpeningLine(id, uci, definingPlies);
  }
}
