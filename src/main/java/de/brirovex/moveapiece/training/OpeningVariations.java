/*
 * Builds, in a static initializer, per-opening and per-side sets of training lines from SAN
 * strings, converts them to coordinate move lists with chesslib, and records for each line the ply
 * at which it becomes distinguishable from its siblings. lines() fills the three public maps. The
 * query methods read those maps and compare instances by identity against OpeningRepository, so
 * only the registered objects report variations or reveal plies. library and librarySides build
 * views over both sides' lists, and pick draws a weighted random line. Every opening id used below
 * must already be known to OpeningRepository when this class initialises, otherwise lines() throws
 * and class initialisation fails.
 */
package de.brirovex.moveapiece.training;

import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.move.Move;
import com.github.telsatia.chesslib.move.MoveList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;

public abstract class OpeningVariations {

    /**
     * Opening id, then side, maps to an unmodifiable list in argument order. The opening's own
     * object is in that list only when an empty string was passed for that side. Registering the
     * same opening and side again replaces the list.
     */
    public static final Map<String, Map<Side, List<OpeningLine>>> BY_OPENING = new HashMap<>();

    /**
     * Holds only variation lines, keyed "openingId:suffix", in registration order; base openings
     * are not put here by lines().
     */
    public static final Map<String, OpeningLine> BY_ID = new LinkedHashMap<>();

    /**
     * Uses two key forms: a variation id, or openingId + "/" + side for a base opening's reveal
     * ply on that side.
     */
    public static final Map<String, Integer> REVEAL_PLY = new HashMap<>();

    /**
     * Registers the lines of one opening for one side. An empty string stands for the opening's own line;
     * any other entry is a variation suffix followed by its moves in SAN.
     */
    public static void lines(String openingId, Side side, String... suffixSanPairs) {
        // Variations take the base opening's definingPlies, and the empty-string entry reuses the
        // base object, so the opening must already be registered.
        OpeningLine base = OpeningRepository.byId(openingId);
        if (base == null) {
            throw new IllegalStateException("no opening " + openingId);
        }
        List<String> variationIds = new ArrayList<>();
        List<List<String>> sequences = new ArrayList<>();
        // An empty entry consumes one slot, while any other entry consumes two (suffix, then SAN)
        // through the ++i below. A trailing suffix with no SAN after it throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < suffixSanPairs.length; i++) {
            if (suffixSanPairs[i].equals("")) {
                variationIds.add(openingId);
                // The base moves take part in the sibling comparison, so variations are measured
                // against the opening's own line too.
                sequences.add(base.uciMoves());
            } else {
                variationIds.add(openingId + ":" + suffixSanPairs[i]);
                sequences.add(uci(suffixSanPairs[++i]));
            }
        }
        List<OpeningLine> lines = new ArrayList<>();
        for (int i = 0; i < variationIds.size(); i++) {
            // a line is revealed one ply after it last agrees with any sibling
            int reveal = 0;
            // Takes the largest first-difference index over all siblings, plus one. In the
            // Sicilian Najdorf white call, all three lines share 11 plies up to 6. Be3 and split
            // at index 11, so each gets 12. With no siblings, reveal stays 0.
            for (int j = 0; j < variationIds.size(); j++) {
                if (j != i) {
                    int firstDiff = firstDifference(sequences.get(i), sequences.get(j));
                    reveal = Math.max(reveal, firstDiff + 1);
                }
            }
            // A line that is a prefix of a sibling gets firstDiff equal to its own length, so the
            // +1 would point past its end. For example, 14 plies inside a 16-ply sibling gives 15,
            // which is clamped to 14.
            reveal = Math.min(reveal, sequences.get(i).size());
            if (variationIds.get(i).equals(openingId)) {
                // The base opening keeps its shared object and records its reveal ply per side,
                // since the same opening can have different siblings for White and Black.
                REVEAL_PLY.put(openingId + "/" + side, reveal);
                lines.add(base);
            } else {
                // The third constructor argument is the larger of the opening's definingPlies and
                // the reveal ply. Both are capped at the line's length, so it never exceeds the
                // number of moves.
                int defining = Math.min(base.definingPlies(), sequences.get(i).size());
                OpeningLine line = new OpeningLine(variationIds.get(i), sequences.get(i),
                        Math.max(defining, reveal));
                // Suffixes must be unique within an opening across both sides, because ids do not
                // include the side.
                if (BY_ID.put(line.id(), line) != null) {
                    throw new IllegalStateException("duplicate variation " + line.id());
                }
                REVEAL_PLY.put(line.id(), reveal);
                lines.add(line);
            }
        }
        // The EnumMap is created on the first side registered, and the second side's call adds to
        // it.
        BY_OPENING.computeIfAbsent(openingId, id -> new EnumMap<>(Side.class))
                .put(side, Collections.unmodifiableList(lines));
    }

    /**
     * Parses SAN from the standard starting position and returns each move's toString, chesslib's
     * coordinate form such as e2e4. Any parse failure becomes an IllegalStateException that
     * carries the offending text.
     */
    public static List<String> uci(String line) {
        MoveList moves = new MoveList();
        try {
            moves.loadFromSan(line);
        } catch (RuntimeException rejected) {
            throw new IllegalStateException("not a legal line: " + line, rejected);
        }
        List<String> uci = new ArrayList<>();
        for (Move move : moves) {
            uci.add(move.toString());
        }
        return uci;
    }

    /**
     * Falls back to a one-element list holding the opening itself when the id has no registered
     * variations, when no list exists for that side, or when the argument is a different object
     * with the same id.
     */
    public static List<OpeningLine> of(OpeningLine opening, Side side) {
        Map<Side, List<OpeningLine>> bySide = BY_OPENING.get(opening.id());
        // only the registered opening instance has variations
        if (bySide == null || OpeningRepository.byId(opening.id()) != opening
                || !bySide.containsKey(side)) {
            return Collections.singletonList(opening);
        }
        return bySide.get(side);
    }

    public static OpeningLine byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Maps a registered variation back to its base opening through OpeningRepository. Base
     * openings, and variation objects not identical to the registered one, are returned unchanged.
     */
    public static OpeningLine openingOf(OpeningLine line) {
        if (!line.isVariation() || BY_ID.get(line.id()) != line) {
            return line;
        }
        return OpeningRepository.byId(line.openingId());
    }

    public static int revealPly(OpeningLine opening) {
        // Gives 0 unless this exact object is the one in BY_ID. Base openings are never stored
        // there by lines(), so they always get 0 here, and their ply comes from the side-aware
        // overload.
        return BY_ID.get(opening.id()) == opening ? REVEAL_PLY.get(opening.id()) != null
                ? REVEAL_PLY.get(opening.id()) : 0 : 0;
    }

    /**
     * Variations have one reveal ply whatever the side. Base openings read the "id/side" entry,
     * and only for the repository's own instance, else 0.
     */
    public static int revealPly(OpeningLine line, Side side) {
        if (line.isVariation()) {
            return revealPly(line);
        }
        Integer ply = OpeningRepository.byId(line.id()) == line
                ? REVEAL_PLY.get(line.id() + "/" + side) : null;
        return ply != null ? ply : 0;
    }

    /**
     * Returns the opening first, then the variations from both sides. A variation is left out when
     * it is a strict prefix of a longer variation, or when its moves equal a line already kept,
     * including the opening itself. For two variations with identical moves, neither counts as a
     * prefix of the other, so the first is kept and the second is dropped as a duplicate. If the
     * opening has no registered variations, the result is just the opening.
     */
    public static List<OpeningLine> library(OpeningLine opening) {
        List<OpeningLine> extensions = new ArrayList<>();
        for (Side side : new Side[]{Side.WHITE, Side.BLACK}) {
            for (OpeningLine line : of(opening, side)) {
                if (line != opening) {
                    extensions.add(line);
                }
            }
        }
        List<OpeningLine> library = new ArrayList<>();
        library.add(opening);
        for (OpeningLine extension : extensions) {
            // skip lines that are a prefix of a longer sibling
            boolean continuedBySibling = false;
            for (OpeningLine other : extensions) {
                // Uses the OpeningLine overload, which returns the extension's length exactly when
                // it is a prefix of other; the length check makes it strict.
                continuedBySibling |= other != extension
                        && other.uciMoves().size() > extension.uciMoves().size()
                        && firstDifference(extension, other) == extension.uciMoves().size();
            }

            boolean duplicate = false;
            for (OpeningLine kept : library) {
                duplicate |= kept.uciMoves().equals(extension.uciMoves());
            }
            if (!continuedBySibling && !duplicate) {
                library.add(extension);
            }
        }
        return library;
    }

    /**
     * A side is included when its list holds the selected object itself, or, when something other
     * than the card is selected, a variation that is a strict move prefix of the selection. For an
     * opening without variations, of() yields the card for both sides, so selecting the card
     * returns both sides.
     */
    public static Set<Side> librarySides(OpeningLine card, OpeningLine selected) {
        Set<Side> sides = EnumSet.noneOf(Side.class);
        for (Side side : new Side[]{Side.WHITE, Side.BLACK}) {
            for (OpeningLine line : of(card, side)) {
                // a side counts if it holds the selected line or a shorter prefix of it
                boolean selectedBranch = line == selected;
                boolean ancestorOfSelection = selected != card && line != card
                        && line.uciMoves().size() < selected.uciMoves().size()
                        && firstDifference(line, selected) == line.uciMoves().size();
                if (selectedBranch || ancestorOfSelection) {
                    sides.add(side);
                }
            }
        }
        return sides;
    }

    /**
     * Weighted random choice that avoids the line whose id equals avoidId. Weights below 1 count
     * as 1, so every candidate stays possible.
     */
    public static OpeningLine pick(List<OpeningLine> lines, String avoidId, Random random,
            ToIntFunction<OpeningLine> weight) {
        List<OpeningLine> pool = new ArrayList<>();
        for (OpeningLine line : lines) {
            if (!line.id().equals(avoidId)) {
                pool.add(line);
            }
        }
        if (pool.isEmpty()) {
            // If every line carries the avoided id, or the list is empty, it draws from the whole
            // list. An empty list then reaches nextInt(0), which throws IllegalArgumentException.
            pool = lines;
        }
        int total = 0;
        for (OpeningLine line : pool) {
            total += Math.max(1, weight.applyAsInt(line));
        }
        // The ticket lies in [0, total) and is spent in list order. With weights 3, 1 and 0
        // (counted as 1), total is 5; ticket 3 becomes 0 after the first line and -1 after the
        // second, so the second line is returned.
        int ticket = random.nextInt(total);
        for (OpeningLine line : pool) {
            ticket -= Math.max(1, weight.applyAsInt(line));
            if (ticket < 0) {
                return line;
            }
        }
        // Reached only if the weight function returns smaller values in the second pass than in
        // the first, because the same sums otherwise always drive the ticket below zero.
        return pool.get(pool.size() - 1);
    }

    /**
     * Returns the index of the first unequal move, or the shorter length when one line is a prefix
     * of the other. Identical lines therefore return their full length, and e2e4 e7e5 against e2e4
     * c7c5 returns 1.
     */
    public static int firstDifference(OpeningLine a, OpeningLine b) {
        int n = Math.min(a.uciMoves().size(), b.uciMoves().size());
        for (int i = 0; i < n; i++) {
            if (!a.uciMoves().get(i).equals(b.uciMoves().get(i))) {
                return i;
            }
        }
        return n;
    }

    /**
     * Does the same comparison on raw move lists; lines() uses it before any OpeningLine objects
     * exist.
     */
    public static int firstDifference(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            if (!a.get(i).equals(b.get(i))) {
                return i;
            }
        }
        return n;
    }

    static {

        // This block sits after the field initialisers and static initialisers run in textual
        // order, so the maps already exist when these calls run. A leading empty string puts the
        // base opening in that side's list.
        lines("ruy_lopez", Side.WHITE, "",
                "berlin", "1. e4 e5 2. Nf3 Nc6 3. Bb5 Nf6 4. O-O Nxe4 5. d4 Nd6 6. Bxc6 dxc6 7. dxe5 Nf5",
                "open", "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O Nxe4 6. d4 b5 7. Bb3 d5 8. dxe5 Be6",
                "steinitz", "1. e4 e5 2. Nf3 Nc6 3. Bb5 d6 4. d4 Bd7 5. Nc3 Nf6 6. O-O Be7");
        lines("ruy_lopez", Side.BLACK, "", "exchange",
                "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Bxc6 dxc6 5. O-O f6 6. d4 exd4 7. Nxd4 c5", "d3",
                "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. d3 d6 6. c3 Be7 7. O-O O-O");

        lines("italian", Side.WHITE, "",
                "two_knights", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Nf6 4. d3 Be7 5. O-O O-O 6. Re1 d6",
                "d6", "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. c3 Nf6 5. d3 d6 6. O-O a6 7. a4 Ba7");
        lines("italian", Side.BLACK, "", "evans",
                "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. b4 Bxb4 5. c3 Ba5 6. d4 d6 7. Qb3 Qd7", "center",
                "1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. c3 Nf6 5. d4 exd4 6. cxd4 Bb4+ 7. Bd2 Bxd2+ 8. Nbxd2 d5");

        // With no empty entry, the base opening is absent from this side's list and gets no
        // "/side" reveal entry, so revealPly(opening, side) gives 0 here.
        lines("sicilian_najdorf", Side.WHITE, "e5",
                "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Be3 e5 7. Nb3 Be6", "e6",
                "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Be3 e6 7. f3 b5", "ng4",
                "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Be3 Ng4 7. Bg5 h6");
        lines("sicilian_najdorf", Side.BLACK, "english_attack",
                "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Be3 e5 7. Nb3 Be6 8. f3 Be7",
                "bg5", "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Bg5 e6 7. f4 Be7",
                "be2", "1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. Be2 e5 7. Nb3 Be7");

        lines("queens_gambit_declined", Side.WHITE, "",
                "tarrasch", "1. d4 d5 2. c4 e6 3. Nc3 c5 4. cxd5 exd5 5. Nf3 Nc6 6. g3 Nf6 7. Bg2 Be7",
                "cambridge_springs",
                "1. d4 d5 2. c4 e6 3. Nc3 Nf6 4. Bg5 Nbd7 5. e3 c6 6. Nf3 Qa5 7. Nd2 Bb4");
        lines("queens_gambit_declined", Side.BLACK, "", "exchange",
                "1. d4 d5 2. c4 e6 3. Nc3 Nf6 4. cxd5 exd5 5. Bg5 Be7 6. e3 O-O 7. Bd3 Nbd7", "bf4",
                "1. d4 d5 2. c4 e6 3. Nc3 Nf6 4. Nf3 Be7 5. Bf4 O-O 6. e3 c5 7. dxc5 Bxc5");

        lines("kings_indian", Side.WHITE, "mar_del_plata",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5 7. O-O Nc6 8. d5 Ne7",
                "na6",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5 7. O-O Na6 8. Be3 Ng4",
                "nbd7",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5 7. O-O Nbd7 8. Re1 c6");
        lines("kings_indian", Side.BLACK, "classical",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. Nf3 O-O 6. Be2 e5 7. O-O Nc6", "saemisch",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. e4 d6 5. f3 O-O 6. Be3 e5 7. Nge2 c6", "fianchetto",
                "1. d4 Nf6 2. c4 g6 3. Nc3 Bg7 4. Nf3 O-O 5. g3 d6 6. Bg2 Nbd7 7. O-O e5");

        lines("french", Side.WHITE, "",
                "winawer", "1. e4 e6 2. d4 d5 3. Nc3 Bb4 4. e5 c5 5. a3 Bxc3+ 6. bxc3 Ne7",
                "rubinstein", "1. e4 e6 2. d4 d5 3. Nc3 dxe4 4. Nxe4 Nd7 5. Nf3 Ngf6 6. Nxf6+ Nxf6");
        lines("french", Side.BLACK, "",
                "advance", "1. e4 e6 2. d4 d5 3. e5 c5 4. c3 Nc6 5. Nf3 Qb6 6. Be2 cxd4 7. cxd4 Nh6",
                "tarrasch",
                "1. e4 e6 2. d4 d5 3. Nd2 Nf6 4. e5 Nfd7 5. Bd3 c5 6. c3 Nc6 7. Ne2 cxd4 8. cxd4 f6",
                "exchange", "1. e4 e6 2. d4 d5 3. exd5 exd5 4. Bd3 Bd6 5. Nf3 Ne7 6. O-O O-O");

        lines("caro_kann", Side.WHITE, "",
                "karpov", "1. e4 c6 2. d4 d5 3. Nc3 dxe4 4. Nxe4 Nd7 5. Nf3 Ngf6 6. Ng3 e6 7. Bd3 c5",
                "tartakower",
                "1. e4 c6 2. d4 d5 3. Nc3 dxe4 4. Nxe4 Nf6 5. Nxf6+ exf6 6. c3 Bd6 7. Bd3 O-O");
        lines("caro_kann", Side.BLACK, "",
                "advance", "1. e4 c6 2. d4 d5 3. e5 Bf5 4. Nf3 e6 5. Be2 Nd7 6. O-O Ne7", "panov",
                "1. e4 c6 2. d4 d5 3. exd5 cxd5 4. c4 Nf6 5. Nc3 e6 6. Nf3 Be7");

        lines("english", Side.WHITE, "",
                "symmetrical", "1. c4 c5 2. Nf3 Nf6 3. Nc3 Nc6 4. g3 g6 5. Bg2 Bg7",
                "bb4", "1. c4 e5 2. Nc3 Nf6 3. Nf3 Nc6 4. g3 Bb4 5. Bg2 O-O 6. O-O e4");
        lines("english", Side.BLACK, "", "e3",
                "1. c4 e5 2. Nc3 Nf6 3. Nf3 Nc6 4. e3 Bb4 5. Qc2 O-O 6. Nd5 Re8", "g3",
                "1. c4 e5 2. g3 Nf6 3. Bg2 d5 4. cxd5 Nxd5 5. Nc3 Nb6");

        lines("scandinavian", Side.WHITE, "",
                "qd6", "1. e4 d5 2. exd5 Qxd5 3. Nc3 Qd6 4. d4 Nf6 5. Nf3 c6 6. Ne5 Nbd7", "modern",
                "1. e4 d5 2. exd5 Nf6 3. d4 Nxd5 4. Nf3 g6 5. Be2 Bg7 6. O-O O-O");
        lines("scandinavian", Side.BLACK, "",
                "nf3", "1. e4 d5 2. exd5 Qxd5 3. Nf3 Bg4 4. Be2 Nc6 5. d4 O-O-O", "bc4",
                "1. e4 d5 2. exd5 Qxd5 3. Nc3 Qa5 4. Bc4 Nf6 5. d3 c6 6. Bd2 Qc7");

        lines("slav", Side.WHITE, "",
                "semi_slav",
                "1. d4 d5 2. c4 c6 3. Nf3 Nf6 4. Nc3 e6 5. e3 Nbd7 6. Bd3 dxc4 7. Bxc4 b5",
                "chebanenko", "1. d4 d5 2. c4 c6 3. Nf3 Nf6 4. Nc3 a6 5. e3 b5 6. b3 Bg4");
        lines("slav", Side.BLACK, "", "exchange",
                "1. d4 d5 2. c4 c6 3. cxd5 cxd5 4. Nc3 Nf6 5. Nf3 Nc6 6. Bf4 Bf5", "quiet",
                "1. d4 d5 2. c4 c6 3. Nf3 Nf6 4. e3 Bf5 5. Nc3 e6 6. Nh4 Bg6");

        lines("nimzo_indian", Side.WHITE, "", "huebner",
                "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. e3 c5 5. Bd3 Nc6 6. Nf3 Bxc3+ 7. bxc3 d6", "b6",
                "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. e3 b6 5. Bd3 Bb7 6. Nf3 O-O 7. O-O d5");
        lines("nimzo_indian", Side.BLACK, "", "classical",
                "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. Qc2 O-O 5. a3 Bxc3+ 6. Qxc3 b6 7. Bg5 Bb7",
                "saemisch",
                "1. d4 Nf6 2. c4 e6 3. Nc3 Bb4 4. a3 Bxc3+ 5. bxc3 c5 6. e3 Nc6 7. Bd3 O-O");

        // The two lines share 17 plies up to 9. Be2 and split at index 17, so both reveal at ply
        // 18 of their 20.
        lines("gruenfeld", Side.WHITE, "rb1_cxd4",
                "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. cxd5 Nxd5 5. e4 Nxc3 6. bxc3 Bg7 7. Nf3 c5 8. Rb1 O-O 9. Be2 cxd4 10. cxd4 Qa5+",
                "rb1_nc6",
                "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. cxd5 Nxd5 5. e4 Nxc3 6. bxc3 Bg7 7. Nf3 c5 8. Rb1 O-O 9. Be2 Nc6 10. d5 Ne5");
        lines("gruenfeld", Side.BLACK, "exchange",
                "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. cxd5 Nxd5 5. e4 Nxc3 6. bxc3 Bg7 7. Bc4 c5 8. Ne2 Nc6",
                "russian", "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. Nf3 Bg7 5. Qb3 dxc4 6. Qxc4 O-O 7. e4 a6",
                "bf4",
                "1. d4 Nf6 2. c4 g6 3. Nc3 d5 4. Bf4 Bg7 5. e3 c5 6. dxc5 Qa5 7. Rc1 dxc4");

        // With a single variation, its reveal ply comes only from its comparison with the
        // opening's own moves.
        lines("scotch", Side.WHITE, "", "classical",
                "1. e4 e5 2. Nf3 Nc6 3. d4 exd4 4. Nxd4 Bc5 5. Be3 Qf6 6. c3 Nge7 7. Bc4 O-O");
        lines("scotch", Side.BLACK, "", "mieses",
                "1. e4 e5 2. Nf3 Nc6 3. d4 exd4 4. Nxd4 Nf6 5. Nxc6 bxc6 6. e5 Qe7 7. Qe2 Nd5",
                "gambit",
                "1. e4 e5 2. Nf3 Nc6 3. d4 exd4 4. Bc4 Nf6 5. e5 d5 6. Bb5 Ne4 7. Nxd4 Bd7");

        lines("pirc", Side.WHITE, "", "c5",
                "1. e4 d6 2. d4 Nf6 3. Nc3 g6 4. f4 Bg7 5. Nf3 c5 6. Bb5+ Bd7 7. e5 Ng4");
        lines("pirc", Side.BLACK, "", "classical",
                "1. e4 d6 2. d4 Nf6 3. Nc3 g6 4. Nf3 Bg7 5. Be2 O-O 6. O-O c6", "be3",
                "1. e4 d6 2. d4 Nf6 3. Nc3 g6 4. Be3 Bg7 5. Qd2 c6 6. f3 b5");

        lines("london", Side.WHITE, "", "c5",
                "1. d4 d5 2. Bf4 Nf6 3. e3 c5 4. c3 Nc6 5. Nd2 e6 6. Ngf3 Bd6 7. Bg3 O-O", "g6",
                "1. d4 d5 2. Bf4 Nf6 3. e3 g6 4. Nf3 Bg7 5. Be2 O-O 6. O-O c5");
        lines("london", Side.BLACK, "", "nd2",
                "1. d4 d5 2. Bf4 Nf6 3. e3 e6 4. Nd2 Bd6 5. Bg3 O-O 6. Bd3 c5 7. c3 Nc6", "bxd6",
                "1. d4 d5 2. Bf4 Nf6 3. e3 e6 4. Nf3 Bd6 5. Bxd6 Qxd6 6. c4 O-O 7. Nc3 c6");

        lines("vienna", Side.WHITE, "", "be7",
                "1. e4 e5 2. Nc3 Nf6 3. f4 d5 4. fxe5 Nxe4 5. Nf3 Be7 6. Qe2 Nxc3 7. dxc3 c5", "nc6",
                "1. e4 e5 2. Nc3 Nc6 3. Bc4 Nf6 4. d3 Na5 5. Nge2 Nxc4 6. dxc4 Bc5");
        lines("vienna", Side.BLACK, "", "bc4",
                "1. e4 e5 2. Nc3 Nf6 3. Bc4 Nc6 4. d3 Na5 5. Nge2 Nxc4 6. dxc4 Bc5", "g3",
                "1. e4 e5 2. Nc3 Nf6 3. g3 d5 4. exd5 Nxd5 5. Bg2 Nxc3 6. bxc3 Bd6");

        lines("kings_gambit", Side.WHITE, "", "declined",
                "1. e4 e5 2. f4 Bc5 3. Nf3 d6 4. Nc3 Nf6 5. Bc4 Nc6 6. d3 Bg4", "falkbeer",
                "1. e4 e5 2. f4 d5 3. exd5 e4 4. d3 Nf6 5. dxe4 Nxe4 6. Nf3 Bc5", "modern",
                "1. e4 e5 2. f4 exf4 3. Nf3 d5 4. exd5 Nf6 5. Bc4 Nxd5 6. O-O Be7");
        lines("kings_gambit", Side.BLACK, "", "bishops",
                "1. e4 e5 2. f4 exf4 3. Bc4 Nf6 4. Nc3 c6 5. Bb3 d5 6. exd5 cxd5", "hanstein",
                "1. e4 e5 2. f4 exf4 3. Nf3 g5 4. Bc4 Bg7 5. O-O d6 6. d4 h6");

        lines("benoni", Side.WHITE, "re8",
                "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. e4 g6 7. Nf3 Bg7 8. Be2 O-O 9. O-O Re8 10. Nd2 Na6",
                "a6",
                "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. e4 g6 7. Nf3 Bg7 8. Be2 O-O 9. O-O a6 10. a4 Bg4");
        lines("benoni", Side.BLACK, "classical",
                "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. e4 g6 7. Nf3 Bg7 8. Be2 O-O",
                "fianchetto",
                "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. Nf3 g6 7. g3 Bg7 8. Bg2 O-O",
                "taimanov",
                "1. d4 Nf6 2. c4 c5 3. d5 e6 4. Nc3 exd5 5. cxd5 d6 6. e4 g6 7. f4 Bg7 8. Bb5+ Nfd7");

        lines("catalan", Side.WHITE, "", "open",
                "1. d4 Nf6 2. c4 e6 3. g3 d5 4. Bg2 dxc4 5. Nf3 Be7 6. O-O O-O 7. Qc2 a6", "bb4",
                "1. d4 Nf6 2. c4 e6 3. g3 Bb4+ 4. Bd2 Be7 5. Bg2 d5 6. Nf3 O-O");
        lines("catalan", Side.BLACK, "qc2",
                "1. d4 Nf6 2. c4 e6 3. g3 d5 4. Bg2 Be7 5. Nf3 O-O 6. O-O dxc4 7. Qc2 a6 8. a4 Bd7",
                "ne5",
                "1. d4 Nf6 2. c4 e6 3. g3 d5 4. Bg2 Be7 5. Nf3 O-O 6. O-O dxc4 7. Ne5 Nc6 8. Bxc6 bxc6");

        lines("trompowsky", Side.WHITE, "", "e6",
                "1. d4 Nf6 2. Bg5 e6 3. e4 h6 4. Bxf6 Qxf6 5. Nf3 d6 6. Nc3 Nd7", "d5",
                "1. d4 Nf6 2. Bg5 d5 3. Bxf6 exf6 4. e3 Bd6 5. c4 dxc4 6. Bxc4 O-O");
        lines("trompowsky", Side.BLACK, "", "bh4",
                "1. d4 Nf6 2. Bg5 Ne4 3. Bh4 c5 4. f3 g5 5. fxe4 gxh4 6. e3 Bh6", "d5_advance",
                "1. d4 Nf6 2. Bg5 Ne4 3. Bf4 c5 4. d5 Qb6 5. Bc1 e6 6. f3 Nf6");
    }
}
