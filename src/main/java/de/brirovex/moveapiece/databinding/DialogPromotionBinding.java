/*
 * Holds typed references to the promotion dialog's four image buttons, one each for bishop,
 * knight, queen and rook, under a LinearLayout root. inflate builds the layout from its resource
 * and passes it to bind. bind looks up all four buttons and builds the binding only after that. If
 * a button is missing, it throws a NullPointerException that names the button's id.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import de.brirovex.moveapiece.R;

public final class DialogPromotionBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton promotionBishop;

  @NonNull
  public final ImageButton promotionKnight;

  @NonNull
  public final ImageButton promotionQueen;

  @NonNull
  public final ImageButton promotionRook;

  /**
   * Stores the buttons as given, with no checks; bind is what makes sure each one is present.
   */
  public DialogPromotionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton promotionBishop, @NonNull ImageButton promotionKnight,
      @NonNull ImageButton promotionQueen, @NonNull ImageButton promotionRook) {
    this.rootView = rootView;
    this.promotionBishop = promotionBishop;
    this.promotionKnight = promotionKnight;
    this.promotionQueen = promotionQueen;
    this.promotionRook = promotionRook;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromotionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, parent only supplies layout parameters. A true attachToParent then needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.dialog_promotion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromotionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is then reported.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if several buttons are missing, the error names the first
      // one, bishop before knight.
      id = R.id.promotionBishop;
      ImageButton promotionBishop = ViewBindings.findChildViewById(rootView, id);
      if (promotionBishop == null) {
        break missingId;
      }

      id = R.id.promotionKnight;
      ImageButton promotionKnight = ViewBindings.findChildViewById(rootView, id);
      if (promotionKnight == null) {
        break missingId;
      }

      id = R.id.promotionQueen;
      ImageButton promotionQueen = ViewBindings.findChildViewById(rootView, id);
      if (promotionQueen == null) {
        break missingId;
      }

      id = R.id.promotionRook;
      ImageButton promotionRook = ViewBindings.findChildViewById(rootView, id);
      if (promotionRook == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root type throws a
      // ClassCastException.
      return new DialogPromotionBinding((LinearLayout) rootView, promotionBishop, promotionKnight,
          promotionQueen, promotionRook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
