/*
 * Wraps the pager layout, whose root must itself be a ViewPager2. Unlike the other bindings, bind
 * searches no children; it only checks for null and casts.
 */
package com.garrofen.runnersplaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.garrofen.runnersplaza.R;

/**
 * The pager layout is a single ViewPager2, so the root and viewPager are the same view.
 */
public final class FragmentRaceEventInfoPagerBinding implements ViewBinding {
  @NonNull
  private final ViewPager2 rootView;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentRaceEventInfoPagerBinding(@NonNull ViewPager2 rootView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceEventInfoPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root element's layout_ attributes unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceEventInfoPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_race_event_info_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceEventInfoPagerBinding bind(@NonNull View rootView) {
    // The parameter is marked NonNull, yet a null still gets a NullPointerException named rootView
    // here instead of a failure further on.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    ViewPager2 viewPager = (ViewPager2) rootView;

    return new FragmentRaceEventInfoPagerBinding((ViewPager2) rootView, viewPager);
  }
}
