/*
 * Binds one race event page's root ScrollView and its twelve named views, including the ads SDK's
 * AdView, so the page fills its text, buttons and banner through fields. inflate creates the
 * layout and passes its root to bind. bind finds each id among the root's descendants and returns
 * a binding only when all twelve exist; otherwise it throws with the first missing id.
 */
package com.garrofen.runnersplaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.runnersplaza.R;
import com.google.android.gms.ads.AdView;

/**
 * Holds the views of one race event page: its fields, the website and location buttons and the
 * ad banner.
 */
public final class FragmentRaceEventInfoBinding implements ViewBinding {
  /**
   * Private; getRoot exposes it as a ScrollView, which the cast in bind ensures.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Required like every other field: a layout without the ad view makes bind throw before any text
   * view is checked, because adView is looked up first.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView dateTimeTextView;

  @NonNull
  public final TextView deadLineCommentTextView;

  @NonNull
  public final TextView deadLineTextView;

  @NonNull
  public final TextView distanceTextView;

  @NonNull
  public final TextView feeTextView;

  /**
   * Bound as Button, so the layout may use a Button or any subclass under this id; another view
   * type there fails with ClassCastException during lookup.
   */
  @NonNull
  public final Button locationButton;

  @NonNull
  public final TextView locationTextView;

  @NonNull
  public final TextView organizerTextView;

  @NonNull
  public final TextView quotaTextView;

  @NonNull
  public final TextView raceEventNameTextView;

  @NonNull
  public final Button webSiteButton;

  /**
   * Only bind calls this constructor, and only with views it has found.
   */
  private FragmentRaceEventInfoBinding(@NonNull ScrollView rootView,
      @NonNull AdView adView,
      @NonNull TextView dateTimeTextView,
      @NonNull TextView deadLineCommentTextView,
      @NonNull TextView deadLineTextView,
      @NonNull TextView distanceTextView,
      @NonNull TextView feeTextView,
      @NonNull Button locationButton,
      @NonNull TextView locationTextView,
      @NonNull TextView organizerTextView,
      @NonNull TextView quotaTextView,
      @NonNull TextView raceEventNameTextView,
      @NonNull Button webSiteButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.dateTimeTextView = dateTimeTextView;
    this.deadLineCommentTextView = deadLineCommentTextView;
    this.deadLineTextView = deadLineTextView;
    this.distanceTextView = distanceTextView;
    this.feeTextView = feeTextView;
    this.locationButton = locationButton;
    this.locationTextView = locationTextView;
    this.organizerTextView = organizerTextView;
    this.quotaTextView = quotaTextView;
    this.raceEventNameTextView = raceEventNameTextView;
    this.webSiteButton = webSiteButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaceEventInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root element's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaceEventInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching happens below and only
    // when attachToParent is true, which with a null parent would throw at addView.
    View root = inflater.inflate(R.layout.fragment_race_event_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaceEventInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The label lets any failed lookup jump past the return with id still holding the view being
    // sought. For example, a found adView and a missing dateTimeTextView leave id set to
    // dateTimeTextView.
    missingId: {
      id = R.id.adView;
      // findChildViewById looks only below the root, so an id on the ScrollView itself would not
      // count.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.dateTimeTextView;
      TextView dateTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeTextView == null) {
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

      id = R.id.feeTextView;
      TextView feeTextView = ViewBindings.findChildViewById(rootView, id);
      if (feeTextView == null) {
        break missingId;
      }

      id = R.id.locationButton;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.locationTextView;
      TextView locationTextView = ViewBindings.findChildViewById(rootView, id);
      if (locationTextView == null) {
        break missingId;
      }

      id = R.id.organizerTextView;
      TextView organizerTextView = ViewBindings.findChildViewById(rootView, id);
      if (organizerTextView == null) {
        break missingId;
      }

      id = R.id.quotaTextView;
      TextView quotaTextView = ViewBindings.findChildViewById(rootView, id);
      if (quotaTextView == null) {
        break missingId;
      }

      id = R.id.raceEventNameTextView;
      TextView raceEventNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (raceEventNameTextView == null) {
        break missingId;
      }

      id = R.id.webSiteButton;
      Button webSiteButton = ViewBindings.findChildViewById(rootView, id);
      if (webSiteButton == null) {
        break missingId;
      }

      // Runs only after all twelve lookups; the ScrollView cast throws ClassCastException for any
      // other root type.
      return new FragmentRaceEventInfoBinding((ScrollView) rootView, adView, dateTimeTextView, deadLineCommentTextView, deadLineTextView, distanceTextView, feeTextView, locationButton, locationTextView, organizerTextView, quotaTextView, raceEventNameTextView, webSiteButton);
    }
    // Converted to a full resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException at bind time rather than later, when a field
    // would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
