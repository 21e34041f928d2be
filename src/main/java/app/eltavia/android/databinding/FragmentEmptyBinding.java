/*
 * Inflates fragment_empty and binds an ImageView and an AMSTitleBar found by id under its
 * FrameLayout root. Either inflate overload passes the new root to bind, which returns an
 * immutable binding or throws a NullPointerException naming the missing id.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.titlebar.AMSTitleBar;

public final class FragmentEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up by the id img_timeout, the same id name FragmentCustomWebBinding uses; each binding
   * searches only under its own root, so the two never pick up each other's views.
   */
  @NonNull
  public final ImageView imgTimeout;

  @NonNull
  public final AMSTitleBar titleBarNointernet;

  /**
   * Only bind calls this, after both lookups have returned non-null views.
   */
  private FragmentEmptyBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgTimeout,
      @NonNull AMSTitleBar titleBarNointernet) {
    this.rootView = rootView;
    this.imgTimeout = imgTimeout;
    this.titleBarNointernet = titleBarNointernet;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root bind requires; addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.fragment_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmptyBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.img_timeout;
      ImageView imgTimeout = ViewBindings.findChildViewById(rootView, id);
      if (imgTimeout == null) {
        break missingId;
      }

      id = R.id.title_bar_nointernet;
      AMSTitleBar titleBarNointernet = ViewBindings.findChildViewById(rootView, id);
      if (titleBarNointernet == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new FragmentEmptyBinding((FrameLayout) rootView, imgTimeout, titleBarNointernet);
    }
    // title_bar_nointernet is only checked once img_timeout is found. With img_timeout absent, the
    // message ends in "app.eltavia.android:id/img_timeout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
