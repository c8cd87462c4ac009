/*
 * Holds typed references to the views of the opening library screen: an empty-state text, a list
 * of openings, a content container, a search field and a toolbar under a ConstraintLayout root.
 * inflate creates the layout and passes it to bind, which looks up the five children by id in a
 * fixed order and builds the instance only when all are found. On the first missing one it passes
 * a message naming that id to Preconditions$$ExternalSyntheticBUOutline0.m, with null as the final
 * return.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import dagger.internal.Preconditions$$ExternalSyntheticBUOutline0;

import de.brirovex.moveapiece.R$id;
import de.brirovex.moveapiece.R$layout;

public final class ActivityOpeningLibraryBinding {
  public final ConstraintLayout rootView;
  public final TextView emptyText;
  public final ListView openingListView;
  /**
   * A second ConstraintLayout distinct from rootView; because it is found by searching children,
   * it must be a descendant of the root, not the root itself.
   */
  public final ConstraintLayout screenContent;
  public final EditText searchInput;
  public final MaterialToolbar toolbar;

  public ActivityOpeningLibraryBinding(
      ConstraintLayout rootView,
      TextView emptyText,
      ListView openingListView,
      ConstraintLayout screenContent,
      EditText searchInput,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.openingListView = openingListView;
    this.screenContent = screenContent;
    this.searchInput = searchInput;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityOpeningLibraryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityOpeningLibraryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Inflating with attachToRoot false lets a non-null root supply layout params; the view is
    // attached afterwards only when asked, which needs root to be non-null.
    View view = inflater.inflate(R$layout.activity_opening_library, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  public static ActivityOpeningLibraryBinding bind(View rootView) {
    // id is set before each lookup, so a failure leaves it on the view just tried; a missing
    // search field, for example, leaves id at R$id.searchInput.
    int id = R$id.emptyText;
    TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
    if (emptyText != null) {
      id = R$id.openingListView;
      ListView openingListView = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (openingListView != null) {
        id = R$id.screenContent;
        ConstraintLayout screenContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (screenContent != null) {
          id = R$id.searchInput;
          EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
          if (searchInput != null) {
            id = R$id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
              // The root cast runs only once all five children are found and throws if the
              // layout's top element is not a ConstraintLayout.
              return new ActivityOpeningLibraryBinding((ConstraintLayout) rootView, emptyText, openingListView,
                  screenContent, searchInput, toolbar);
            }
          }
        }
      }
    }
    // getResourceName gives the full package:type/entry name, so a missing toolbar produces text
    // ending in id/toolbar.
    Preconditions$$ExternalSyntheticBUOutline0.m("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}
