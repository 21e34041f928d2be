/*
 * Wraps the blog post list layout. inflate builds the tree, and bind finds the AMSPostListView and
 * the AMSTitleBar under the root, throwing on the first one missing. So a binding exists only when
 * the LinearLayout root and both views are present.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.custompost.AMSPostListView;
import com.obvomex.baselibrary.titlebar.AMSTitleBar;

/**
 * Binding for R.layout.fragment_post_blog_list: a LinearLayout root with the post list view and its title bar, both required.
 */
public final class FragmentPostBlogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AMSPostListView postView;

  @NonNull
  public final AMSTitleBar titleBarPosts;

  /**
   * Private, so only bind creates instances, and it does so only after both lookups succeed.
   */
  private FragmentPostBlogListBinding(@NonNull LinearLayout rootView, @NonNull AMSPostListView postView, @NonNull AMSTitleBar titleBarPosts) {
    this.rootView = rootView;
    this.postView = postView;
    this.titleBarPosts = titleBarPosts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostBlogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostBlogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only provides layout params; addView attaches the
    // root when the caller asks.
    View root = inflater.inflate(R.layout.fragment_post_blog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPostBlogListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // post_view is tried before title_bar_posts, so if both are absent the message names
      // post_view.
      id = R.id.post_view;
      AMSPostListView postView = ViewBindings.findChildViewById(rootView, id);
      if (postView == null) {
        break missingId;
      }

      // id is updated before this lookup so that a break from here reports title_bar_posts rather
      // than post_view.
      id = R.id.title_bar_posts;
      AMSTitleBar titleBarPosts = ViewBindings.findChildViewById(rootView, id);
      if (titleBarPosts == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a LinearLayout.
      return new FragmentPostBlogListBinding((LinearLayout) rootView, postView, titleBarPosts);
    }
    // getResourceName gives the full id name, such as "app.eltavia.android:id/title_bar_posts",
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
