/*
 * Binds the list layout's root RelativeLayout and its five named views for the list screens.
 * inflate creates the layout and passes its root to bind. bind looks up each id among the root's
 * descendants and either returns a fully filled binding or throws naming the first missing id.
 */
package com.garrofen.runnersplaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.runnersplaza.R;

/**
 * Holds the views of the list layout: the pull-to-refresh container with its list, the empty text,
 * the date hint and the progress indicator.
 */
public final class FragmentAbstractListBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind makes sure it is a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final ProgressBar progressContainer;

  /**
   * Looked up by id anywhere below the root, so nesting changes in the layout need no change here
   * as long as the ids stay.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView timeHintTextView;

  private FragmentAbstractListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView emptyTextView,
      @NonNull RecyclerView listView,
      @NonNull ProgressBar progressContainer,
      @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView timeHintTextView) {
    this.rootView = rootView;
    this.emptyTextView = emptyTextView;
    this.listView = listView;
    this.progressContainer = progressContainer;
    this.swipeContainer = swipeContainer;
    this.timeHintTextView = timeHintTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAbstractListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root element's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAbstractListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView runs only when attachToParent is true, and then parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_abstract_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAbstractListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is stored before its lookup, so a break leaves id on the missing view. Lookups run
    // in the order below, so emptyTextView is reported before listView if both are absent.
    missingId: {
      id = R.id.emptyTextView;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      ProgressBar progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.timeHintTextView;
      TextView timeHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeHintTextView == null) {
        break missingId;
      }

      // Reached only when all five views were found; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new FragmentAbstractListBinding((RelativeLayout) rootView, emptyTextView, listView, progressContainer, swipeContainer, timeHintTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
