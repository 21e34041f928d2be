/*
 * Inflates or wraps the terms-and-conditions layout and keeps just its FrameLayout root. Neither
 * inflate nor bind looks up any child id.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.eltavia.android.R;

/**
 * Binding for R.layout.fragment_terms_and_conditions: a FrameLayout root with no views of its own.
 */
public final class FragmentTermsAndConditionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private FragmentTermsAndConditionsBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent given and attach set to false, the root gets parent's layout params but is added
    // only by the addView below. attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_terms_and_conditions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTermsAndConditionsBinding bind(@NonNull View rootView) {
    // bind checks nothing but null here. Any non-null FrameLayout becomes a binding, and another
    // view type fails at the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FragmentTermsAndConditionsBinding((FrameLayout) rootView);
  }
}
