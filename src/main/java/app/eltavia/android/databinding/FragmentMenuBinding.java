/*
 * Wraps the side-menu layout. inflate builds the tree and hands the root to bind, which looks up
 * the one required AMSSideMenu by id and throws if it is absent. As a result, every binding that
 * is returned holds both the root and the menu.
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

import com.obvomex.baselibrary.sidemenu.AMSSideMenu;

/**
 * Binding for R.layout.fragment_menu: a FrameLayout root holding one AMSSideMenu.
 */
public final class FragmentMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AMSSideMenu sidemenuView;

  /**
   * Private, so instances come only from bind, after the lookup has succeeded.
   */
  private FragmentMenuBinding(@NonNull FrameLayout rootView, @NonNull AMSSideMenu sidemenuView) {
    this.rootView = rootView;
    this.sidemenuView = sidemenuView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent only supplies layout params; addView attaches the
    // root when asked.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.sidemenuView;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself.
      AMSSideMenu sidemenuView = ViewBindings.findChildViewById(rootView, id);
      if (sidemenuView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentMenuBinding((FrameLayout) rootView, sidemenuView);
    }
    // getResourceName turns the int id into its full name, such as
    // "app.eltavia.android:id/sidemenuView", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
