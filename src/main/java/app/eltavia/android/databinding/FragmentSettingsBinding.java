/*
 * Inflates or wraps the settings screen and keeps its language row, terms row and title bar. Both
 * inflate overloads go through bind. bind resolves the three ids in field order and creates the
 * binding only if every one is present. Otherwise it throws NullPointerException naming the first
 * absent id. The root must be a LinearLayout, because of the unchecked cast in bind.
 */
package app.eltavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.eltavia.android.R;

import com.obvomex.baselibrary.titlebar.AMSTitleBar;

/**
 * Binding for R.layout.fragment_settings: a LinearLayout root with a title bar and the language
 * and terms rows, all required.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingsLanguage;

  @NonNull
  public final TextView settingsTerms;

  @NonNull
  public final AMSTitleBar titleBarSettings;

  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingsLanguage, @NonNull TextView settingsTerms,
      @NonNull AMSTitleBar titleBarSettings) {
    this.rootView = rootView;
    this.settingsLanguage = settingsLanguage;
    this.settingsTerms = settingsTerms;
    this.titleBarSettings = titleBarSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent, so the root is left unattached and gets no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent without joining it. The separate addView attaches
    // it only for attachToParent true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // The labeled block lets any failed lookup jump to one shared throw. The order
    // settings_language, settings_terms, title_bar_settings decides which id is reported first.
    missingId: {
      id = R.id.settings_language;
      TextView settingsLanguage = ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguage == null) {
        break missingId;
      }

      id = R.id.settings_terms;
      TextView settingsTerms = ViewBindings.findChildViewById(rootView, id);
      if (settingsTerms == null) {
        break missingId;
      }

      id = R.id.title_bar_settings;
      AMSTitleBar titleBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (titleBarSettings == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((LinearLayout) rootView, settingsLanguage, settingsTerms,
          titleBarSettings);
    }
    // Because id is reassigned before each lookup, at this point it names exactly the view that
    // came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
