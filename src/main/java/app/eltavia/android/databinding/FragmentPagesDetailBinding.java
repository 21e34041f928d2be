/*
 * Wraps the page detail layout. inflate builds the view tree and hands the root to bind, which
 * looks up the page view and the progress bar by id and throws if either is missing. So every
 * binding it returns holds all three views, with the root typed as a FrameLayout.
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

import com.obvomex.baselibrary.custompages.AMSCustomPageView;

/**
 * Binding for R.layout.fragment_pages_detail: a FrameLayout root with the page view and a progress bar, both required.
 */
public final class FragmentPagesDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AMSCustomPageView custPagesView;

  @NonNull
  public final ProgressBar progressBar1;

  /**
   * Private, so the only way in is through bind, which has already checked both children.
   */
  private FragmentPagesDetailBinding(@NonNull FrameLayout rootView, @NonNull AMSCustomPageView custPagesView,
      @NonNull ProgressBar progressBar1) {
    this.rootView = rootView;
    this.custPagesView = custPagesView;
    this.progressBar1 = progressBar1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPagesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPagesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the parent, if there is one, only supplies layout params until addView
    // attaches the root on request.
    View root = inflater.inflate(R.layout.fragment_pages_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPagesDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The lookups run in this order, so if both views are missing the message names
      // cust_pages_view, the first one tried.
      id = R.id.cust_pages_view;
      AMSCustomPageView custPagesView = ViewBindings.findChildViewById(rootView, id);
      if (custPagesView == null) {
        break missingId;
      }

      // id is reassigned before each lookup so that, on a break, it holds the id of the view that
      // failed.
      id = R.id.progress_bar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the layout's root is not a FrameLayout.
      return new FragmentPagesDetailBinding((FrameLayout) rootView, custPagesView, progressBar1);
    }
    // getResourceName turns the int id back into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
