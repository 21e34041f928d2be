/*
 * Inflates fragment_consent and binds its single required child, an AMSConsentView found by id,
 * alongside the FrameLayout root; inflate delegates to bind, which either builds the binding or
 * throws naming the missing id.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.consentview.AMSConsentView;

public final class FragmentConsentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AMSConsentView consentView;

  private FragmentConsentBinding(@NonNull FrameLayout rootView,
      @NonNull AMSConsentView consentView) {
    this.rootView = rootView;
    this.consentView = consentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the call returns the layout root that bind expects, with attaching
    // left to the addView below.
    View root = inflater.inflate(R.layout.fragment_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.consentView;
      AMSConsentView consentView = ViewBindings.findChildViewById(rootView, id);
      if (consentView == null) {
        break missingId;
      }

      // The FrameLayout cast fails with ClassCastException if the layout's root is of another
      // class.
      return new FragmentConsentBinding((FrameLayout) rootView, consentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With only one lookup, the message can only name consentView, ending in
    // "app.eltavia.android:id/consentView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
