/*
 * Inflates fragment_getting_started and binds eight required views found by id beneath its
 * ConstraintLayout root: four TextViews, two Guidelines, an ImageView and a ProgressBar. The
 * inflate overloads hand the new root to bind, which tries the ids in a fixed order and either
 * calls the private constructor with all of them or throws a NullPointerException naming the first
 * id it could not find.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

public final class FragmentGettingStartedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a TextView, so the view with id btn_continue must be a TextView or subclass for
   * bind to succeed.
   */
  @NonNull
  public final TextView btnContinue;

  /**
   * Guideline extends View, so findChildViewById finds it like any other child; a layout without
   * center_guide fails bind just as it would for a visible view.
   */
  @NonNull
  public final Guideline centerGuide;

  @NonNull
  public final ImageView imgAppIcons;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Guideline topGuide;

  @NonNull
  public final TextView txtSkip;

  @NonNull
  public final TextView txtWebsitesToApps;

  @NonNull
  public final TextView websiteToAppDesc;

  /**
   * Called only from bind, once every lookup has returned a view.
   */
  private FragmentGettingStartedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnContinue, @NonNull Guideline centerGuide,
      @NonNull ImageView imgAppIcons, @NonNull ProgressBar progressBar,
      @NonNull Guideline topGuide, @NonNull TextView txtSkip,
      @NonNull TextView txtWebsitesToApps, @NonNull TextView websiteToAppDesc) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.centerGuide = centerGuide;
    this.imgAppIcons = imgAppIcons;
    this.progressBar = progressBar;
    this.topGuide = topGuide;
    this.txtSkip = txtSkip;
    this.txtWebsitesToApps = txtWebsitesToApps;
    this.websiteToAppDesc = websiteToAppDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGettingStartedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGettingStartedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not parent; attaching, if asked,
    // happens through addView below.
    View root = inflater.inflate(R.layout.fragment_getting_started, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGettingStartedBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Ids are tried from btn_continue to website_to_app_desc; the first null ends the block, so
    // later views are not looked up.
    missingId: {
      id = R.id.btn_continue;
      TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.center_guide;
      Guideline centerGuide = ViewBindings.findChildViewById(rootView, id);
      if (centerGuide == null) {
        break missingId;
      }

      id = R.id.img_app_icons;
      ImageView imgAppIcons = ViewBindings.findChildViewById(rootView, id);
      if (imgAppIcons == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = ViewBindings.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      id = R.id.txtSkip;
      TextView txtSkip = ViewBindings.findChildViewById(rootView, id);
      if (txtSkip == null) {
        break missingId;
      }

      id = R.id.txt_websites_to_apps;
      TextView txtWebsitesToApps = ViewBindings.findChildViewById(rootView, id);
      if (txtWebsitesToApps == null) {
        break missingId;
      }

      id = R.id.website_to_app_desc;
      TextView websiteToAppDesc = ViewBindings.findChildViewById(rootView, id);
      if (websiteToAppDesc == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException when the layout root is another class.
      return new FragmentGettingStartedBinding((ConstraintLayout) rootView, btnContinue,
          centerGuide, imgAppIcons, progressBar, topGuide, txtSkip, txtWebsitesToApps,
          websiteToAppDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends in "app.eltavia.android:id/txtSkip" when txtSkip is the first view absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
