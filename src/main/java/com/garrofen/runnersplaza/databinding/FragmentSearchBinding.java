/*
 * Holds typed references to the four child views of the search fragment layout so callers avoid
 * repeated lookups. Either inflate overload inflates the layout and passes its root to bind. bind
 * looks up each required child by ID and builds the instance. It throws an exception naming the
 * first child it cannot find, so a returned binding always has all four references set.
 */
package com.garrofen.runnersplaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.garrofen.runnersplaza.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final FloatingSearchView searchView;

  @NonNull
  public final TextView timeHintTextView;

  private FragmentSearchBinding(@NonNull RelativeLayout rootView, @NonNull TextView emptyTextView,
      @NonNull RecyclerView listView, @NonNull FloatingSearchView searchView,
      @NonNull TextView timeHintTextView) {
    this.rootView = rootView;
    this.emptyTextView = emptyTextView;
    this.listView = listView;
    this.searchView = searchView;
    this.timeHintTextView = timeHintTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed even when not attaching so the inflater can build layout params suited to
    // it. Attaching is then done by addView, which needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching, so breaking out of this block leaves id
    // holding the first missing child. For example, if the list view is absent the lookups stop
    // there and the search view is never searched for.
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

      id = R.id.searchView;
      FloatingSearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.timeHintTextView;
      TextView timeHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeHintTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new FragmentSearchBinding((RelativeLayout) rootView, emptyTextView, listView,
          searchView, timeHintTextView);
    }
    // getResourceName turns the integer ID into its full resource name, a package-qualified
    // id/listView for example, so the message points at the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
