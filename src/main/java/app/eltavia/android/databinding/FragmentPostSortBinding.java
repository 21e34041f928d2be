/*
 * Inflates or wraps the post-sort screen's view tree and keeps typed references to its three sort
 * radio buttons and its title bar. Both inflate overloads end in bind. bind looks up each id under
 * the root and builds the binding only when all four views are found. Otherwise it throws, naming
 * the first id it could not find. The root must be a LinearLayout, because bind casts it without a
 * check, so any other root type throws ClassCastException.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.titlebar.AMSTitleBar;

/**
 * Binding for R.layout.fragment_post_sort: a LinearLayout root with the three sort choices and the title bar, all required.
 */
public final class FragmentPostSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton sortAsc;

  @NonNull
  public final RadioButton sortDesc;

  @NonNull
  public final RadioButton sortFeatured;

  @NonNull
  public final AMSTitleBar titleBarSort;

  private FragmentPostSortBinding(@NonNull LinearLayout rootView, @NonNull RadioButton sortAsc, @NonNull RadioButton sortDesc, @NonNull RadioButton sortFeatured, @NonNull AMSTitleBar titleBarSort) {
    this.rootView = rootView;
    this.sortAsc = sortAsc;
    this.sortDesc = sortDesc;
    this.sortFeatured = sortFeatured;
    this.titleBarSort = titleBarSort;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostSortBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout params from a container
    // and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here, with attach set to false, lets the root take its layout params from
    // parent without being added to it. addView then attaches it only when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_post_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostSortBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, so if both sort_asc and title_bar_sort are missing, the error
    // names sort_asc.
    missingId: {
      id = R.id.sort_asc;
      RadioButton sortAsc = ViewBindings.findChildViewById(rootView, id);
      if (sortAsc == null) {
        break missingId;
      }

      id = R.id.sort_desc;
      RadioButton sortDesc = ViewBindings.findChildViewById(rootView, id);
      if (sortDesc == null) {
        break missingId;
      }

      id = R.id.sort_featured;
      RadioButton sortFeatured = ViewBindings.findChildViewById(rootView, id);
      if (sortFeatured == null) {
        break missingId;
      }

      id = R.id.title_bar_sort;
      AMSTitleBar titleBarSort = ViewBindings.findChildViewById(rootView, id);
      if (titleBarSort == null) {
        break missingId;
      }

      return new FragmentPostSortBinding((LinearLayout) rootView, sortAsc, sortDesc, sortFeatured, titleBarSort);
    }
    // id still holds the id of the lookup that failed, because each assignment comes before its
    // lookup and the break leaves it unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
