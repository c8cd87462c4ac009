/*
 * Reads a UTF-8 CSV puzzle set whose first line must match the exact header, turns each non-empty
 * data line into a Puzzle through parseLine, and indexes the puzzles by id. load drives parseLine
 * and then the constructor, which rejects duplicate ids. Parse failures surface as
 * IllegalArgumentException messages prefixed with the file line number.
 */
package de.brirovex.moveapiece.puzzle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A puzzle set loaded from CSV. Columns: {@code id}, {@code fen}, {@code moves}
 * (space-separated), {@code rating}, {@code themes} (space-separated).
 */
public final class PuzzleRepository {

  public final List<Puzzle> puzzles;
  public final Map<String, Puzzle> byId;

  public PuzzleRepository(List<Puzzle> puzzles) {
    this.puzzles = Collections.unmodifiableList(puzzles);
    Map<String, Puzzle> byId = new HashMap<>();
    for (Puzzle puzzle : puzzles) {
      // put returns the previous mapping, so a non-null result means the id was already seen, and
      // the whole repository fails instead of keeping either puzzle.
      if (byId.put(puzzle.id(), puzzle) != null) {
        throw new IllegalArgumentException("duplicate puzzle id " + puzzle.id());
      }
    }
    this.byId = byId;
  }

  /** Loads the CSV set from {@code in}. */
  public static PuzzleRepository load(InputStream in) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    String header = reader.readLine();
    if (!"id,fen,moves,rating,themes".equals(header)) {
      throw new IllegalArgumentException("not a puzzle file, header: " + header);
    }
    List<Puzzle> loaded = new ArrayList<>();
    String line;
    int lineNumber = 1;
    while ((line = reader.readLine()) != null) {
      lineNumber++;
      if (line.isEmpty()) {
        continue;
      }
      loaded.add(parseLine(line, lineNumber));
    }
    return new PuzzleRepository(loaded);
  }

  public static Puzzle parseLine(String line, int lineNumber) {
    // Limit -1 keeps trailing empty fields, so "a,b,c,1," gives 5 fields with empty themes rather
    // than 4.
    String[] fields = line.split(",", -1);
    if (fields.length != 5) {
      throw new IllegalArgumentException(
          "line " + lineNumber + ": expected 5 fields, got " + fields.length);
    }
    int rating;
    try {
      rating = Integer.parseInt(fields[3]);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("line " + lineNumber + ": bad rating " + fields[3]);
    }
    // Splitting an empty string would yield one empty theme, hence the explicit empty list.
    List<String> themes =
        fields[4].isEmpty() ? Collections.emptyList() : Arrays.asList(fields[4].split(" "));
    try {
      return new Puzzle(
          fields[0], fields[1], Arrays.asList(fields[2].split(" ")), rating, themes);
    } catch (IllegalArgumentException e) {
      // Puzzle's own validation errors keep their message and cause but gain the line number.
      throw new IllegalArgumentException("line " + lineNumber + ": " + e.getMessage(), e);
    }
  }

  public List<Puzzle> all() {
    return puzzles;
  }

  /** The puzzle with {@code id}, or {@code null}. */
  public Puzzle byId(String id) {
    return id == null ? null : byId.get(id);
  }
}
