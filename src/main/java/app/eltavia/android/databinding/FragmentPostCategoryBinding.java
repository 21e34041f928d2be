/*
 * Wraps the post category layout. inflate builds the view tree and hands the root to bind, which
 * looks up the AMSPageListView and the progress bar by id and throws NullPointerException naming
 * the first one missing. Every binding it returns therefore holds the FrameLayout root and both
 * views.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.custompages.AMSPageListView;

/**
 * Binding for R.layout.fragment_post_category: a FrameLayout root with the category list view and a progress bar, both required.
 */
public final class FragmentPostCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AMSPageListView custAllPagesView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so a binding can only come out of bind once both children have been found.
   */
  private FragmentPostCategoryBinding(@NonNull FrameLayout rootView, @NonNull AMSPageListView custAllPagesView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.custAllPagesView = custAllPagesView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent contributes only layout params; addView attaches the
    // root if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_post_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostCategoryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The order of the lookups decides the message: with both views missing, cust_all_pages_view
      // is the one reported.
      id = R.id.cust_all_pages_view;
      AMSPageListView custAllPagesView = ViewBindings.findChildViewById(rootView, id);
      if (custAllPagesView == null) {
        break missingId;
      }

      // id changes before this lookup, so a failure here exits the block with progress_bar as the
      // id to report.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root of the layout is not a FrameLayout.
      return new FragmentPostCategoryBinding((FrameLayout) rootView, custAllPagesView, progressBar);
    }
    // The int id is converted to its full resource name, for example
    // "app.eltavia.android:id/cust_all_pages_view", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
