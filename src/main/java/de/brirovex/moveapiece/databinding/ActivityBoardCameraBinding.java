/*
 * Holds typed references to the views of the board camera screen: a root FrameLayout plus a
 * controls frame, a hint text, a board outline view, a camera preview and a shutter button.
 * Callers either inflate the layout through one of the two inflate overloads, which both end in
 * bind, or pass an already inflated view to bind directly. bind looks up the five children by id
 * in a fixed order and builds the instance only when every one is found. On the first missing
 * child it builds a message naming that id and passes it to
 * Preconditions$$ExternalSyntheticBUOutline0.m, with null as the method's final return.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import dagger.internal.Preconditions$$ExternalSyntheticBUOutline0;

import de.brirovex.moveapiece.R$id;
import de.brirovex.moveapiece.R$layout;
import de.brirovex.moveapiece.vision.BoardOutlineView;

public final class ActivityBoardCameraBinding {
  /**
   * Root of the layout and the value of getRoot; bind casts the view it receives to FrameLayout,
   * so the layout's top element must be one.
   */
  public final FrameLayout rootView;
  public final FrameLayout cameraControls;
  public final TextView cameraHint;
  public final BoardOutlineView cameraOutline;
  public final PreviewView cameraPreview;
  public final ImageButton cameraShutter;

  public ActivityBoardCameraBinding(
      FrameLayout rootView,
      FrameLayout cameraControls,
      TextView cameraHint,
      BoardOutlineView cameraOutline,
      PreviewView cameraPreview,
      ImageButton cameraShutter) {
    this.rootView = rootView;
    this.cameraControls = cameraControls;
    this.cameraHint = cameraHint;
    this.cameraOutline = cameraOutline;
    this.cameraPreview = cameraPreview;
    this.cameraShutter = cameraShutter;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityBoardCameraBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBoardCameraBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Inflating with attachToRoot false still lets a non-null root supply layout params, and
    // attaching is then done by hand only when asked.
    View view = inflater.inflate(R$layout.activity_board_camera, root, false);
    if (attachToRoot) {
      root.addView(view);
    }
    return bind(view);
  }

  public static ActivityBoardCameraBinding bind(View rootView) {
    // id is set before every lookup, so when a check fails it still holds the id just tried; a
    // missing hint, for example, leaves id at R$id.cameraHint for the message below.
    int id = R$id.cameraControls;
    FrameLayout cameraControls = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
    if (cameraControls != null) {
      id = R$id.cameraHint;
      TextView cameraHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cameraHint != null) {
        id = R$id.cameraOutline;
        BoardOutlineView cameraOutline = (BoardOutlineView) ViewBindings.findChildViewById(rootView, id);
        if (cameraOutline != null) {
          id = R$id.cameraPreview;
          PreviewView cameraPreview = (PreviewView) ViewBindings.findChildViewById(rootView, id);
          if (cameraPreview != null) {
            id = R$id.cameraShutter;
            ImageButton cameraShutter = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (cameraShutter != null) {
              // The root cast runs only after all five children are found; a root that is not a
              // FrameLayout throws ClassCastException here.
              return new ActivityBoardCameraBinding((FrameLayout) rootView, cameraControls, cameraHint,
                  cameraOutline, cameraPreview, cameraShutter);
            }
          }
        }
      }
    }
    // getResourceName gives the full package:type/entry name, so a missing shutter yields text
    // ending in id/cameraShutter.
    Preconditions$$ExternalSyntheticBUOutline0.m("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}
