/*
 * Inflates fragment_custom_web and binds two required children of its FrameLayout root, an
 * AMSWebView and an ImageView, by id; inflate hands the root to bind, which returns the binding
 * only when both are found.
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

import com.obvomex.baselibrary.webview.AMSWebView;

public final class FragmentCustomWebBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AMSWebView customWebview;

  @NonNull
  public final ImageView imgTimeout;

  /**
   * Private, so bind is the one way to obtain an instance and both views are present in any
   * binding.
   */
  private FragmentCustomWebBinding(@NonNull FrameLayout rootView,
      @NonNull AMSWebView customWebview, @NonNull ImageView imgTimeout) {
    this.rootView = rootView;
    this.customWebview = customWebview;
    this.imgTimeout = imgTimeout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to add getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_custom_web, parent, false);
    // attachToParent true calls addView on parent, so parent must not be null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomWebBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // custom_webview is checked first, so when it is missing the message names it even if
    // img_timeout is also absent.
    missingId: {
      id = R.id.custom_webview;
      AMSWebView customWebview = ViewBindings.findChildViewById(rootView, id);
      if (customWebview == null) {
        break missingId;
      }

      id = R.id.img_timeout;
      ImageView imgTimeout = ViewBindings.findChildViewById(rootView, id);
      if (imgTimeout == null) {
        break missingId;
      }

      return new FragmentCustomWebBinding((FrameLayout) rootView, customWebview, imgTimeout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
