/*
 * Binds the row layout's root LinearLayout and its eleven named views once, so callers fill a row
 * through fields instead of repeated lookups. inflate builds the layout and passes its root to
 * bind. bind searches the root's descendants for each id in a fixed order, and either returns a
 * binding with every field set or throws naming the first id it could not find.
 */
package com.garrofen.runnersplaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.runnersplaza.R;

/**
 * Holds the views of one list row: the month header and the event card.
 */
public final class AdapterChildCardBinding implements ViewBinding {
  /**
   * Private; getRoot returns it typed as LinearLayout, which the cast in bind guarantees.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is final and non-null once bind returns, so callers need no null
   * checks; only timeLayout is a layout group, and the rest are text or image views.
   */
  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView deadLineCommentTextView;

  @NonNull
  public final TextView deadLineTextView;

  @NonNull
  public final TextView distanceTextView;

  @NonNull
  public final ImageView eventImageView;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final ImageView menuImageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView statusImageView;

  @NonNull
  public final TextView timeGroupTextView;

  @NonNull
  public final LinearLayout timeLayout;

  /**
   * Private, so instances come only from bind after every argument has been found.
   */
  private AdapterChildCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateTextView,
      @NonNull TextView deadLineCommentTextView,
      @NonNull TextView deadLineTextView,
      @NonNull TextView distanceTextView,
      @NonNull ImageView eventImageView,
      @NonNull TextView locationTextView,
      @NonNull ImageView menuImageView,
      @NonNull TextView nameTextView,
      @NonNull ImageView statusImageView,
      @NonNull TextView timeGroupTextView,
      @NonNull LinearLayout timeLayout) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.deadLineCommentTextView = deadLineCommentTextView;
    this.deadLineTextView = deadLineTextView;
    this.distanceTextView = distanceTextView;
    this.eventImageView = eventImageView;
    this.locationTextView = locationTextView;
    this.menuImageView = menuImageView;
    this.nameTextView = nameTextView;
    this.statusImageView = statusImageView;
    this.timeGroupTextView = timeGroupTextView;
    this.timeLayout = timeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterChildCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the root element's layout_ attributes, so whoever
    // adds the view must supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterChildCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and adds the view itself, so the parent still shapes the layout params
    // while attaching follows attachToParent; passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.adapter_child_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterChildCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so leaving the block on a null leaves id naming that view.
    // With dateTextView found but deadLineCommentTextView absent, for example, the message names
    // deadLineCommentTextView.
    missingId: {
      id = R.id.dateTextView;
      // findChildViewById searches only the root's descendants, never the root itself.
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.deadLineCommentTextView;
      TextView deadLineCommentTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadLineCommentTextView == null) {
        break missingId;
      }

      id = R.id.deadLineTextView;
      TextView deadLineTextView = ViewBindings.findChildViewById(rootView, id);
      if (deadLineTextView == null) {
        break missingId;
      }

      id = R.id.distanceTextView;
      TextView distanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (distanceTextView == null) {
        break missingId;
      }

      id = R.id.eventImageView;
      ImageView eventImageView = ViewBindings.findChildViewById(rootView, id);
      if (eventImageView == null) {
        break missingId;
      }

      id = R.id.locationTextView;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      id = R.id.menuImageView;
      ImageView menuImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.statusImageView;
      ImageView statusImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusImageView == null) {
        break missingId;
      }

      id = R.id.timeGroupTextView;
      TextView timeGroupTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeGroupTextView == null) {
        break missingId;
      }

      id = R.id.timeLayout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new AdapterChildCardBinding((LinearLayout) rootView, dateTextView, deadLineCommentTextView, deadLineTextView, distanceTextView, eventImageView, locationTextView, menuImageView, nameTextView, statusImageView, timeGroupTextView, timeLayout);
    }
    // getResourceName gives the full name, in the form package:id/entryName, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any bound view therefore fails at bind time rather than when a field is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
