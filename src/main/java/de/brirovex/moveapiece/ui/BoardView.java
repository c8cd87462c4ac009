/*
 * The 8x8 board: squares in the board_* colours, pieces from the piece_* images, the selected
 * square, its legal destinations and the last move marked. A tap on a square goes to the listener.
 */
package de.brirovex.moveapiece.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BoardView extends View {

  /** Receives the square that was tapped. */
  public interface OnSquareTapListener {
    void onSquareTap(Square square);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Replaced as a whole by setBoard. The constructor fills it with Piece.NONE, so a board drawn
   * before the first setBoard is empty.
   */
  private Piece[] pieces = new Piece[64];
  /**
   * When true, rank 8 is drawn at the bottom and the h-file at the left; column, row and the tap
   * mapping all read this flag.
   */
  private boolean flipped;
  /**
   * When false, touches are not consumed and no tap reaches the listener. Drawing does not depend
   * on it, so setInteractive does not invalidate.
   */
  private boolean interactive = true;
  private Square selected;
  private final Set<Square> marked = new HashSet<>();
  private Square lastFrom;
  private Square lastTo;
  private OnSquareTapListener listener;
  /** The piece images, looked up once each. */
  private final Map<Piece, Drawable> images = new EnumMap<>(Piece.class);

  public BoardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Arrays.fill(pieces, Piece.NONE);
  }

  /** The pieces by square index, a1 = 0 to h8 = 63. */
  public void setBoard(Piece[] pieces) {
    // The array is copied, so later changes to the caller's array show only after another
    // setBoard.
    this.pieces = pieces.clone();
    invalidate();
  }

  public void setFlipped(boolean flipped) {
    this.flipped = flipped;
    invalidate();
  }

  public boolean isFlipped() {
    return flipped;
  }

  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  /** Marks the selected square and the squares it may move to; null clears both. */
  public void setSelection(Square selected, Collection<Square> destinations) {
    this.selected = selected;
    marked.clear();
    if (destinations != null) marked.addAll(destinations);
    invalidate();
  }

  public void setLastMove(Square from, Square to) {
    lastFrom = from;
    lastTo = to;
    invalidate();
  }

  public void setOnSquareTapListener(OnSquareTapListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    // Forces a square view on the smaller measured side. If that side measured 0, the larger is
    // used instead, so width 1080 with height 0 gives 1080 by 1080.
    int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
    if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
    setMeasuredDimension(size, size);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cell = Math.min(getWidth(), getHeight()) / 8f;
    for (int index = 0; index < 64; index++) {
      Square square = Square.squareAt(index);
      float left = column(index) * cell;
      float top = row(index) * cell;
      // Dark or light follows the parity of file plus rank: a1 (index 0) sums to 0 and is dark, b1
      // (index 1) is light.
      int colour = (index / 8 + index % 8) % 2 == 0 ? R.color.board_dark : R.color.board_light;
      paint.setColor(ContextCompat.getColor(getContext(), colour));
      canvas.drawRect(left, top, left + cell, top + cell, paint);
      // At most one highlight per square, picked in the order selected, legal destination, last
      // move. 0 means none, since resource ids are never 0.
      int mark = square == selected ? R.color.board_selected
          : marked.contains(square) ? R.color.board_legal_move
          : square == lastFrom || square == lastTo ? R.color.board_last_move : 0;
      if (mark != 0) {
        paint.setColor(ContextCompat.getColor(getContext(), mark));
        canvas.drawRect(left, top, left + cell, top + cell, paint);
      }
      Drawable image = image(pieces[index]);
      if (image != null) {
        image.setBounds((int) left, (int) top, (int) (left + cell), (int) (top + cell));
        image.draw(canvas);
      }
    }
  }

  /**
   * Gives the screen column and row of a square index. Unflipped, e2 (index 12) is column 4, row 6
   * from the top; flipped, it is column 3, row 1.
   */
  private int column(int index) {
    return flipped ? 7 - index % 8 : index % 8;
  }

  private int row(int index) {
    return flipped ? index / 8 : 7 - index / 8;
  }

  private Drawable image(Piece piece) {
    if (piece == null || piece == Piece.NONE) return null;
    // The drawable name is the side's initial plus the FEN symbol, lower-cased, so a black knight
    // becomes piece_bn. A missing drawable yields null, which computeIfAbsent does not store, so
    // the lookup is tried again on the next draw.
    return images.computeIfAbsent(piece, p -> {
      String name = "piece_" + (p.getPieceSide().name().charAt(0) + p.getFenSymbol()).toLowerCase();
      int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
      return id == 0 ? null : ContextCompat.getDrawable(getContext(), id);
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every other event, ACTION_DOWN included, returns true; that keeps the gesture coming to this
    // view, so ACTION_UP arrives.
    if (!interactive || listener == null) return false;
    if (event.getAction() == MotionEvent.ACTION_UP) {
      float cell = Math.min(getWidth(), getHeight()) / 8f;
      int column = (int) (event.getX() / cell);
      int row = (int) (event.getY() / cell);
      // A release outside the 8x8 cell grid is consumed but reports no square.
      if (column < 0 || column > 7 || row < 0 || row > 7) return true;
      // Reverses column and row: unflipped, column 4 and row 6 give file 4, rank 1, index 12,
      // which is e2.
      int file = flipped ? 7 - column : column;
      int rank = flipped ? row : 7 - row;
      listener.onSquareTap(Square.squareAt(rank * 8 + file));
      performClick();
    }
    return true;
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }
}
