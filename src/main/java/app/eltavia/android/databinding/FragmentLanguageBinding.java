/*
 * Inflates fragment_language and binds a RecyclerView and an AMSTitleBar, found by id, under its
 * ConstraintLayout root; inflate passes the root to bind, which builds the binding only when both
 * lookups succeed.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.titlebar.AMSTitleBar;

public final class FragmentLanguageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView languageItemsRecycler;

  /**
   * The view with id top_layout must be an AMSTitleBar or subclass, or the assignment in bind
   * fails.
   */
  @NonNull
  public final AMSTitleBar topLayout;

  private FragmentLanguageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView languageItemsRecycler, @NonNull AMSTitleBar topLayout) {
    this.rootView = rootView;
    this.languageItemsRecycler = languageItemsRecycler;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root bind requires; parent, when
    // given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLanguageBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // language_items_recycler is tried first, so if both ids are absent the message names it.
    missingId: {
      id = R.id.language_items_recycler;
      RecyclerView languageItemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (languageItemsRecycler == null) {
        break missingId;
      }

      id = R.id.top_layout;
      AMSTitleBar topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new FragmentLanguageBinding((ConstraintLayout) rootView, languageItemsRecycler,
          topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the full resource name of the missing id, such as
    // "app.eltavia.android:id/top_layout".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
