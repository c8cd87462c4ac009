/* Stand-in for the chess library com.github.telsatia.chesslib (see Side): the rules of chess. */
package com.github.telsatia.chesslib;

import com.github.telsatia.chesslib.move.Move;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * A position with its legal moves: castling (also Chess960's, written as the king's move to the
 * g or c file), en passant, promotion, check, mate and stalemate.
 */
public class Board {
    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    private Piece[] squares = new Piece[64];
    private Side sideToMove;
    /** Files of the rooks that may still castle: [side][0 = king side, 1 = queen side], or -1. */
    private int[][] castleRook = new int[2][2];
    private int epSquare;
    private int halfMoves;
    private int moveNumber;
    private final Deque<Object[]> undo = new ArrayDeque<>();

    public Board() {
        loadFromFen(START_FEN);
    }

    public void loadFromFen(String fen) {
        String[] parts = fen.trim().split("\\s+");
        Piece[] placed = new Piece[64];
        Arrays.fill(placed, Piece.NONE);
        String[] ranks = parts[0].split("/");
        if (ranks.length != 8) throw new IllegalArgumentException("bad FEN " + fen);
        for (int r = 0; r < 8; r++) {
            int file = 0;
            for (char c : ranks[r].toCharArray()) {
                if (Character.isDigit(c)) {
                    file += c - '0';
                } else {
                    Piece piece = Piece.fromFenSymbol(String.valueOf(c));
                    if (piece == Piece.NONE || file > 7) throw new IllegalArgumentException("bad FEN " + fen);
                    placed[(7 - r) * 8 + file++] = piece;
                }
            }
            if (file != 8) throw new IllegalArgumentException("bad FEN " + fen);
        }
        squares = placed;
        sideToMove = parts.length > 1 && parts[1].equals("b") ? Side.BLACK : Side.WHITE;
        castleRook = new int[][] {{-1, -1}, {-1, -1}};
        for (char c : (parts.length > 2 ? parts[2] : "-").toCharArray()) {
            if (c == '-') continue;
            Side side = Character.isUpperCase(c) ? Side.WHITE : Side.BLACK;
            int king = kingSquare(side);
            if (king < 0) continue;
            char l = Character.toLowerCase(c);
            int rookFile = l == 'k' ? outerRook(side, king, 1) : l == 'q' ? outerRook(side, king, -1) : l - 'a';
            if (rookFile >= 0) castleRook[side.ordinal()][rookFile > king % 8 ? 0 : 1] = rookFile;
        }
        epSquare = parts.length > 3 && !parts[3].equals("-") ? Square.fromValue(parts[3]).ordinal() : -1;
        halfMoves = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        moveNumber = parts.length > 5 ? Integer.parseInt(parts[5]) : 1;
        undo.clear();
    }

    private int outerRook(Side side, int king, int step) {
        Piece rook = Piece.make(side, PieceType.ROOK);
        int found = -1;
        for (int f = king % 8 + step; f >= 0 && f < 8; f += step) {
            if (squares[king / 8 * 8 + f] == rook) found = f;
        }
        return found;
    }

    public String getFen() {
        StringBuilder fen = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int f = 0; f < 8; f++) {
                Piece piece = squares[r * 8 + f];
                if (piece == Piece.NONE) {
                    empty++;
                    continue;
                }
                if (empty > 0) fen.append(empty);
                empty = 0;
                fen.append(piece.getFenSymbol());
            }
            if (empty > 0) fen.append(empty);
            if (r > 0) fen.append('/');
        }
        fen.append(sideToMove == Side.WHITE ? " w " : " b ");
        StringBuilder rights = new StringBuilder();
        for (Side side : Side.values()) {
            for (int wing = 0; wing < 2; wing++) {
                int file = castleRook[side.ordinal()][wing];
                if (file < 0) continue;
                char c = file == outerRook(side, kingSquare(side), wing == 0 ? 1 : -1)
                        ? (wing == 0 ? 'k' : 'q') : (char) ('a' + file);
                rights.append(side == Side.WHITE ? Character.toUpperCase(c) : c);
            }
        }
        fen.append(rights.length() == 0 ? "-" : rights).append(' ');
        fen.append(epSquare < 0 ? "-" : Square.squareAt(epSquare).name().toLowerCase());
        return fen.append(' ').append(halfMoves).append(' ').append(moveNumber).toString();
    }

    public Piece getPiece(Square square) {
        return squares[square.ordinal()];
    }

    public Side getSideToMove() {
        return sideToMove;
    }

    public int getHalfMoveCounter() {
        return halfMoves;
    }

    public int getMoveCounter() {
        return moveNumber;
    }

    private int kingSquare(Side side) {
        Piece king = Piece.make(side, PieceType.KING);
        for (int i = 0; i < 64; i++) if (squares[i] == king) return i;
        return -1;
    }

    private static int at(int square, int df, int dr) {
        int f = square % 8 + df;
        int r = square / 8 + dr;
        return f < 0 || f > 7 || r < 0 || r > 7 ? -1 : r * 8 + f;
    }

    /** Whether a piece of the given side attacks the square. */
    public boolean isSquareAttackedBy(int square, Side by) {
        int pawnRank = by == Side.WHITE ? -1 : 1;
        for (int df : new int[] {-1, 1}) {
            int s = at(square, df, pawnRank);
            if (s >= 0 && squares[s] == Piece.make(by, PieceType.PAWN)) return true;
        }
        for (int[] d : KNIGHT) {
            int s = at(square, d[0], d[1]);
            if (s >= 0 && squares[s] == Piece.make(by, PieceType.KNIGHT)) return true;
        }
        for (int[] d : KING) {
            int s = at(square, d[0], d[1]);
            if (s >= 0 && squares[s] == Piece.make(by, PieceType.KING)) return true;
        }
        return slider(square, by, ROOK, PieceType.ROOK) || slider(square, by, BISHOP, PieceType.BISHOP);
    }

    private boolean slider(int square, Side by, int[][] directions, PieceType type) {
        for (int[] d : directions) {
            for (int s = at(square, d[0], d[1]); s >= 0; s = at(s, d[0], d[1])) {
                Piece piece = squares[s];
                if (piece == Piece.NONE) continue;
                if (piece.getPieceSide() == by && (piece.getPieceType() == type || piece.getPieceType() == PieceType.QUEEN)) return true;
                break;
            }
        }
        return false;
    }

    public boolean isKingAttacked() {
        int king = kingSquare(sideToMove);
        return king >= 0 && isSquareAttackedBy(king, sideToMove.flip());
    }

    public List<Move> legalMoves() {
        List<Move> legal = new ArrayList<>();
        for (Move move : pseudoMoves()) {
            doMove(move);
            int king = kingSquare(sideToMove.flip());
            if (king < 0 || !isSquareAttackedBy(king, sideToMove)) legal.add(move);
            undoMove();
        }
        return legal;
    }

    private List<Move> pseudoMoves() {
        List<Move> moves = new ArrayList<>();
        Side us = sideToMove;
        for (int from = 0; from < 64; from++) {
            Piece piece = squares[from];
            if (piece.getPieceSide() != us) continue;
            switch (piece.getPieceType()) {
                case PAWN -> pawnMoves(from, us, moves);
                case KNIGHT -> steps(from, KNIGHT, moves);
                case KING -> {
                    steps(from, KING, moves);
                    castles(from, us, moves);
                }
                case BISHOP -> slides(from, BISHOP, moves);
                case ROOK -> slides(from, ROOK, moves);
                case QUEEN -> {
                    slides(from, BISHOP, moves);
                    slides(from, ROOK, moves);
                }
                default -> { }
            }
        }
        return moves;
    }

    private void pawnMoves(int from, Side us, List<Move> moves) {
        int dir = us == Side.WHITE ? 1 : -1;
        int one = at(from, 0, dir);
        if (one >= 0 && squares[one] == Piece.NONE) {
            addPawn(from, one, us, moves);
            int startRank = us == Side.WHITE ? 1 : 6;
            int two = at(from, 0, 2 * dir);
            if (from / 8 == startRank && squares[two] == Piece.NONE) moves.add(new Move(Square.squareAt(from), Square.squareAt(two)));
        }
        for (int df : new int[] {-1, 1}) {
            int to = at(from, df, dir);
            if (to < 0) continue;
            if (squares[to].getPieceSide() == us.flip() || to == epSquare) addPawn(from, to, us, moves);
        }
    }

    private void addPawn(int from, int to, Side us, List<Move> moves) {
        if (to / 8 == 0 || to / 8 == 7) {
            for (PieceType type : new PieceType[] {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT}) {
                moves.add(new Move(Square.squareAt(from), Square.squareAt(to), Piece.make(us, type)));
            }
        } else {
            moves.add(new Move(Square.squareAt(from), Square.squareAt(to)));
        }
    }

    private void steps(int from, int[][] directions, List<Move> moves) {
        for (int[] d : directions) {
            int to = at(from, d[0], d[1]);
            if (to >= 0 && squares[to].getPieceSide() != sideToMove) moves.add(new Move(Square.squareAt(from), Square.squareAt(to)));
        }
    }

    private void slides(int from, int[][] directions, List<Move> moves) {
        for (int[] d : directions) {
            for (int to = at(from, d[0], d[1]); to >= 0; to = at(to, d[0], d[1])) {
                if (squares[to].getPieceSide() == sideToMove) break;
                moves.add(new Move(Square.squareAt(from), Square.squareAt(to)));
                if (squares[to] != Piece.NONE) break;
            }
        }
    }

    /** Castling as the king's move to the g or c file, by the rules that hold for Chess960 too. */
    private void castles(int king, Side us, List<Move> moves) {
        int base = king / 8 * 8;
        if (base != (us == Side.WHITE ? 0 : 56) || isKingAttacked()) return;
        for (int wing = 0; wing < 2; wing++) {
            int rookFile = castleRook[us.ordinal()][wing];
            if (rookFile < 0 || squares[base + rookFile] != Piece.make(us, PieceType.ROOK)) continue;
            int kingTo = base + (wing == 0 ? 6 : 2);
            int rookTo = base + (wing == 0 ? 5 : 3);
            int rook = base + rookFile;
            boolean free = true;
            for (int s = Math.min(Math.min(king, rook), Math.min(kingTo, rookTo));
                    s <= Math.max(Math.max(king, rook), Math.max(kingTo, rookTo)); s++) {
                if (s != king && s != rook && squares[s] != Piece.NONE) free = false;
            }
            for (int s = Math.min(king, kingTo); free && s <= Math.max(king, kingTo); s++) {
                if (isSquareAttackedBy(s, us.flip())) free = false;
            }
            if (free && kingTo != king) moves.add(new Move(Square.squareAt(king), Square.squareAt(kingTo)));
            if (free && kingTo == king) moves.add(new Move(Square.squareAt(king), Square.squareAt(rook)));
        }
    }

    /** Whether the move of the king is a castling (to the g or c file, or onto its own rook). */
    public boolean isCastle(Move move) {
        int from = move.getFrom().ordinal();
        int to = move.getTo().ordinal();
        Piece piece = squares[from];
        if (piece.getPieceType() != PieceType.KING) return false;
        return squares[to] == Piece.make(piece.getPieceSide(), PieceType.ROOK)
                || (Math.abs(to - from) != 1 && Math.abs(to - from) != 7 && Math.abs(to - from) != 8 && Math.abs(to - from) != 9);
    }

    /** Plays a move, legal or not, so that undoMove can take it back. */
    public void doMove(Move move) {
        // This stub's doMove returns nothing, while chesslib's doMove returns a boolean that tells
        // whether the move was made.
        undo.push(new Object[] {squares.clone(), sideToMove, new int[][] {castleRook[0].clone(), castleRook[1].clone()}, epSquare, halfMoves, moveNumber});
        int from = move.getFrom().ordinal();
        int to = move.getTo().ordinal();
        Piece piece = squares[from];
        Side us = piece.getPieceSide();
        boolean capture = squares[to] != Piece.NONE && squares[to].getPieceSide() != us;
        if (isCastle(move)) {
            int base = from / 8 * 8;
            boolean kingSide = to % 8 > from % 8 || (squares[to].getPieceType() == PieceType.ROOK && to % 8 == castleRook[us.ordinal()][0]);
            int rook = base + castleRook[us.ordinal()][kingSide ? 0 : 1];
            squares[from] = Piece.NONE;
            squares[rook] = Piece.NONE;
            squares[base + (kingSide ? 6 : 2)] = piece;
            squares[base + (kingSide ? 5 : 3)] = Piece.make(us, PieceType.ROOK);
        } else {
            if (piece.getPieceType() == PieceType.PAWN && to == epSquare) squares[to + (us == Side.WHITE ? -8 : 8)] = Piece.NONE;
            squares[to] = move.getPromotion() != Piece.NONE ? move.getPromotion() : piece;
            squares[from] = Piece.NONE;
        }
        if (piece.getPieceType() == PieceType.KING) castleRook[us.ordinal()] = new int[] {-1, -1};
        for (int s : new int[] {from, to}) {
            for (Side side : Side.values()) {
                for (int wing = 0; wing < 2; wing++) {
                    if (s == (side == Side.WHITE ? 0 : 56) + castleRook[side.ordinal()][wing]) castleRook[side.ordinal()][wing] = -1;
                }
            }
        }
        epSquare = piece.getPieceType() == PieceType.PAWN && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        halfMoves = piece.getPieceType() == PieceType.PAWN || capture ? 0 : halfMoves + 1;
        if (us == Side.BLACK) moveNumber++;
        sideToMove = sideToMove.flip();
    }

    public Move undoMove() {
        Object[] state = undo.pop();
        squares = (Piece[]) state[0];
        sideToMove = (Side) state[1];
        castleRook = (int[][]) state[2];
        epSquare = (int) state[3];
        halfMoves = (int) state[4];
        moveNumber = (int) state[5];
        // This stub always returns null here, unlike chesslib, whose undoMove returns the move it
        // took back.
        return null;
    }

    public boolean isMated() {
        return isKingAttacked() && legalMoves().isEmpty();
    }

    public boolean isStaleMate() {
        return !isKingAttacked() && legalMoves().isEmpty();
    }

    /** No mate is possible: kings alone, with one minor piece, or with bishops on one colour. */
    public boolean isInsufficientMaterial() {
        int knights = 0;
        int bishops = 0;
        int bishopColours = 0;
        for (int s = 0; s < 64; s++) {
            PieceType type = squares[s].getPieceType();
            if (type == PieceType.PAWN || type == PieceType.ROOK || type == PieceType.QUEEN) return false;
            if (type == PieceType.KNIGHT) knights++;
            if (type == PieceType.BISHOP) {
                bishops++;
                bishopColours |= 1 << ((s / 8 + s % 8) % 2);
            }
        }
        return knights + bishops <= 1 || (knights == 0 && bishopColours != 3);
    }

    /** The legal move that a SAN text such as "Nf3", "exd5", "O-O" or "e8=Q" names, or null. */
    public Move moveFromSan(String san) {
        List<Move> legal = legalMoves();
        if (san.startsWith("O-O") || san.startsWith("0-0")) {
            boolean queenSide = san.replace('0', 'O').equals("O-O-O");
            for (Move move : legal) {
                if (isCastle(move) && (move.getTo().ordinal() % 8 < move.getFrom().ordinal() % 8
                        || (move.getTo() == move.getFrom())) == queenSide) return move;
            }
            return null;
        }
        String text = san.replace("x", "");
        PieceType promotion = PieceType.NONE;
        int eq = text.indexOf('=');
        if (eq > 0) {
            promotion = Piece.fromFenSymbol(text.substring(eq + 1, eq + 2)).getPieceType();
            text = text.substring(0, eq);
        }
        PieceType type = PieceType.PAWN;
        if (!text.isEmpty() && "NBRQK".indexOf(text.charAt(0)) >= 0) {
            type = Piece.fromFenSymbol(text.substring(0, 1)).getPieceType();
            text = text.substring(1);
        }
        if (text.length() < 2) return null;
        Square to = Square.fromValue(text.substring(text.length() - 2));
        String hint = text.substring(0, text.length() - 2);
        Move found = null;
        for (Move move : legal) {
            Piece piece = squares[move.getFrom().ordinal()];
            if (move.getTo() != to || piece.getPieceType() != type || isCastle(move)) continue;
            if (move.getPromotion().getPieceType() != promotion) continue;
            String from = move.getFrom().name().toLowerCase();
            boolean fits = true;
            for (char c : hint.toCharArray()) fits &= from.indexOf(c) >= 0;
            if (!fits) continue;
            if (found != null) return null;
            found = move;
        }
        return found;
    }
}
