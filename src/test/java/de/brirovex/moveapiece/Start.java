/*
 * The app's start here: MainActivity under Robolectric, printing what its first screen shows (status
 * line, move list and the pieces on the board). Run by the README's start command; not one of the
 * tests.
 */
package de.brirovex.moveapiece;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void mainScreen() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    StringBuilder screen = new StringBuilder();
    screen.append(activity.binding.statusText.getText()).append('\n');
    screen.append(activity.binding.moveListText.getText()).append('\n');
    for (int rank = 7; rank >= 0; rank--) {
      for (int file = 0; file < 8; file++) {
        Piece piece = activity.game.pieceAt(Square.squareAt(rank * 8 + file));
        screen.append(piece == Piece.NONE ? "." : piece.getFenSymbol());
      }
      screen.append('\n');
    }
    System.out.print(screen);
  }
}
