/*
 * Wraps the category filter layout. inflate builds the view tree and passes the root to bind,
 * which finds the AMSFilterSubListView, the progress bar and the AMSTitleBar by id in that order
 * and throws on the first that is missing. A returned binding therefore always holds the
 * LinearLayout root and all three views.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.posts.AMSFilterSubListView;
import com.obvomex.baselibrary.titlebar.AMSTitleBar;

/**
 * Binding for R.layout.fragment_post_filter_category: a LinearLayout root with the category check list, a progress bar and the title bar, all required.
 */
public final class FragmentPostFilterCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AMSFilterSubListView categoryItems;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AMSTitleBar titleBarFilterCat;

  /**
   * Private, so instances are made only by bind, after all three lookups have succeeded.
   */
  private FragmentPostFilterCategoryBinding(@NonNull LinearLayout rootView, @NonNull AMSFilterSubListView categoryItems, @NonNull ProgressBar progressBar, @NonNull AMSTitleBar titleBarFilterCat) {
    this.rootView = rootView;
    this.categoryItems = categoryItems;
    this.progressBar = progressBar;
    this.titleBarFilterCat = titleBarFilterCat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostFilterCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostFilterCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, so any parent only supplies its layout params; addView
    // attaches it when the caller asks.
    View root = inflater.inflate(R.layout.fragment_post_filter_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostFilterCategoryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Checks run in the order category_items, progress_bar, title_bar_filter_cat. If, say, only
      // the last two are missing, the message names progress_bar, because it is reached first.
      id = R.id.category_items;
      AMSFilterSubListView categoryItems = ViewBindings.findChildViewById(rootView, id);
      if (categoryItems == null) {
        break missingId;
      }

      // Each reassignment of id comes before its lookup, so a break always leaves id on the view
      // that was not found.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // title_bar_filter_cat is looked up only after the other two have been found.
      id = R.id.title_bar_filter_cat;
      AMSTitleBar titleBarFilterCat = ViewBindings.findChildViewById(rootView, id);
      if (titleBarFilterCat == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentPostFilterCategoryBinding((LinearLayout) rootView, categoryItems, progressBar, titleBarFilterCat);
    }
    // getResourceName expands the int id to a full name, such as
    // "app.eltavia.android:id/category_items", for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
