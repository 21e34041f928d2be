/*
 * Inflates fragment_custom_chat and binds three required children of its FrameLayout root: an
 * AMSChatViewImpl, an ImageView and an AMSTitleBar, looked up by id in that order. The inflate
 * overloads feed the new root to bind, which builds the immutable binding or throws naming the
 * first id not found.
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

import com.obvomex.baselibrary.titlebar.AMSTitleBar;
import com.obvomex.chatlibrary.AMSChatViewImpl;

public final class FragmentCustomChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds whatever view has id chatwebview, which must be an AMSChatViewImpl or subclass for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final AMSChatViewImpl chatwebview;

  @NonNull
  public final ImageView imgNoBlog;

  @NonNull
  public final AMSTitleBar titleBarChat;

  private FragmentCustomChatBinding(@NonNull FrameLayout rootView,
      @NonNull AMSChatViewImpl chatwebview, @NonNull ImageView imgNoBlog,
      @NonNull AMSTitleBar titleBarChat) {
    this.rootView = rootView;
    this.chatwebview = chatwebview;
    this.imgNoBlog = imgNoBlog;
    this.titleBarChat = titleBarChat;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for LayoutParams; attachToRoot false keeps the return value the layout
    // root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_custom_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomChatBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // If both img_no_blog and title_bar_chat are absent, only img_no_blog is reported, since the
    // block exits at the first null.
    missingId: {
      id = R.id.chatwebview;
      AMSChatViewImpl chatwebview = ViewBindings.findChildViewById(rootView, id);
      if (chatwebview == null) {
        break missingId;
      }

      id = R.id.img_no_blog;
      ImageView imgNoBlog = ViewBindings.findChildViewById(rootView, id);
      if (imgNoBlog == null) {
        break missingId;
      }

      id = R.id.title_bar_chat;
      AMSTitleBar titleBarChat = ViewBindings.findChildViewById(rootView, id);
      if (titleBarChat == null) {
        break missingId;
      }

      // Casting to FrameLayout requires the layout's root to be one; another class throws
      // ClassCastException.
      return new FragmentCustomChatBinding((FrameLayout) rootView, chatwebview, imgNoBlog,
          titleBarChat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
