/*
 * Wraps the views of the activity_document layout. The inflate methods build the view tree from
 * the layout resource and pass its root to bind, which looks up the list and toolbar children by
 * id and stores them with the root in final fields. An instance is only created once both lookups
 * have found a view.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import de.brirovex.moveapiece.R;

public final class ActivityDocumentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView screenContent;

  @NonNull
  public final MaterialToolbar toolbar;

  public ActivityDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView screenContent, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.screenContent = screenContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater give the root parent's layout parameters without
    // adding it; the add happens below only when asked, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // A break here skips the return and reaches the throw, with id holding the lookup that failed;
    // with screenContent found but no toolbar, id is R.id.toolbar.
    missingId: {
      id = R.id.screenContent;
      RecyclerView screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDocumentBinding((ConstraintLayout) rootView, screenContent, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
