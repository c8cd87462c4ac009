package de.brirovex.moveapiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.training.OpeningVariations;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static void tap(MainActivity activity, String uci) {
    activity.onSquareTap(Square.fromValue(uci.substring(0, 2)));
    activity.onSquareTap(Square.fromValue(uci.substring(2, 4)));
  }

  @Test
  public void gameByTapsToMateWithUndoAndRedo() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (String move : List.of("f2f3", "e7e5", "g2g4")) tap(activity, move);
    tap(activity, "d8h4");
    assertEquals(activity.getString(R.string.status_checkmate_black), activity.binding.statusText.getText().toString());
    activity.binding.undoButton.performClick();
    assertEquals(activity.getString(R.string.status_black_to_move), activity.binding.statusText.getText().toString());
    activity.binding.redoButton.performClick();
    assertTrue(activity.game.isCheckmate());
    assertTrue(activity.binding.moveListText.getText().toString().contains("2. g4 Qh4#"));
  }

  @Test
  public void chessGameCastlesInBothFormsAndPromotes() {
    ChessGame game = new ChessGame();
    game.loadFen("4k3/1P6/8/8/8/8/8/4K2R w K - 0 1", false);
    assertTrue(game.applyUciMove("e1h1"));
    assertEquals("e1g1", game.lastMoveUci());
    game.undoLastMove();
    assertTrue(game.applyUciMove("b7b8n"));
    assertEquals("b8=N", game.sanMoves().get(0));
  }

  @Test
  public void openingLineSanBecomesUciAndAnIllegalLineIsRejected() {
    assertEquals(List.of("e2e4", "e7e5", "g1f3"), OpeningVariations.uci("1. e4 e5 2. Nf3"));
    assertThrows(IllegalStateException.class, () -> OpeningVariations.uci("1. e4 e5 2. Ke3"));
  }
}
