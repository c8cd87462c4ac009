/*
 * Turns a SAN move string into table rows that pair each white move with the black move after it,
 * numbered by the move-number tokens.
 */
package de.brirovex.moveapiece.logic;

import java.util.ArrayList;
import java.util.List;

public abstract class MoveTable {
    public record Row(int number, String white, String black, int whitePly, int blackPly) {
    }

    public static List<Row> rows(String movesSan) {
        List<Row> rows = new ArrayList<>();
        String[] split = movesSan.trim().split("\\s+");
        int ply = 0;
        int number = 0;
        // true while the next plain move opens a new row as white's move
        boolean newRow = true;
        boolean black = false;
        for (String part : split) {
            if (part.isEmpty()) continue;
            // A token like "12..." makes the next move open a row that holds only black's move.
            if (part.matches("\\d+\\.(\\.\\.)?")) {
                number = Integer.parseInt(part.substring(0, part.indexOf('.')));
                black = part.endsWith("...");
                continue;
            }
            // Number tokens are skipped, so ply counts only moves, and a side with no move keeps
            // ply 0.
            ply++;
            if (black) {
                rows.add(new Row(number, null, part, 0, ply));
                black = false;
            } else {
                if (newRow) {
                    rows.add(new Row(number, part, null, ply, 0));
                    newRow = false;
                    continue;
                } else {
                    // Records are immutable, so the open row is replaced: "1. e4 e5" yields Row(1,
                    // e4, e5, 1, 2).
                    Row last = rows.remove(rows.size() - 1);
                    rows.add(new Row(last.number(), last.white(), part, last.whitePly(), ply));
                }
            }
            newRow = true;
        }
        return rows;
    }
}
