/*
 * Wraps the post search layout. inflate builds the view tree and hands the root to bind, which
 * looks up the search button, the text field, the recent-terms RecyclerView, the title bar and the
 * recent label in that order. bind throws on the first view missing, so a returned binding always
 * has the LinearLayout root and all five views.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.baselibrary.titlebar.AMSTitleBar;

/**
 * Binding for R.layout.fragment_post_search: a LinearLayout root with the search field and button, the recent-terms list and the title bar, all required.
 */
public final class FragmentPostSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final EditText edtSearch;

  /**
   * Holds the RecyclerView that lists recent search terms.
   */
  @NonNull
  public final RecyclerView recentSearchList;

  @NonNull
  public final AMSTitleBar titleBarSearch;

  @NonNull
  public final TextView txtRecent;

  /**
   * Private, so instances come only from bind, once all five lookups have succeeded.
   */
  private FragmentPostSearchBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearch, @NonNull EditText edtSearch, @NonNull RecyclerView recentSearchList, @NonNull AMSTitleBar titleBarSearch, @NonNull TextView txtRecent) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.edtSearch = edtSearch;
    this.recentSearchList = recentSearchList;
    this.titleBarSearch = titleBarSearch;
    this.txtRecent = txtRecent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, so a parent gives only layout params; addView attaches the
    // root when asked.
    View root = inflater.inflate(R.layout.fragment_post_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostSearchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The order here decides the message: with several views missing, the first in the order
      // btn_search, edt_search, recent_search_list, title_bar_search, txt_recent is the one named.
      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      // edt_search is looked up only after btn_search was found; id moves to it first so that a
      // failure here is reported as edt_search.
      id = R.id.edt_search;
      EditText edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      // If this lookup fails, the message names recent_search_list, even if views checked after it
      // are missing too.
      id = R.id.recent_search_list;
      RecyclerView recentSearchList = ViewBindings.findChildViewById(rootView, id);
      if (recentSearchList == null) {
        break missingId;
      }

      // Reached only when the button, the field and the list were all found.
      id = R.id.title_bar_search;
      AMSTitleBar titleBarSearch = ViewBindings.findChildViewById(rootView, id);
      if (titleBarSearch == null) {
        break missingId;
      }

      // The last lookup; getting past it means every required view exists.
      id = R.id.txt_recent;
      TextView txtRecent = ViewBindings.findChildViewById(rootView, id);
      if (txtRecent == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a LinearLayout.
      return new FragmentPostSearchBinding((LinearLayout) rootView, btnSearch, edtSearch, recentSearchList, titleBarSearch, txtRecent);
    }
    // getResourceName converts the int id to its full name, such as
    // "app.eltavia.android:id/txt_recent", for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
