/*
 * Builds one CheckBox row per filter item inside a single vertical LinearLayout. Each loadData
 * call removes every row and rebuilds the list. The view keeps no selection of its own: checked
 * state lives only in the CheckBoxes, and the caller learns of changes through the listener. The
 * listener is looked up at click time, so it may be set before or after loading.
 */
package com.obvomex.baselibrary.posts;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.baselibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of check rows, one per AMSFilterModel (the category and tag pickers of the post filter).
 * A tap on a row toggles it and tells the listener. Java, so that Kotlin can set filterListener
 * both as a property and through setFilterListener.
 */
public class AMSFilterSubListView extends ScrollView {

    private final LinearLayout rows;
    @Nullable
    private AMSFilterSubListListener filterListener;

    public AMSFilterSubListView(@NonNull Context context) {
        this(context, null);
    }

    public AMSFilterSubListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A ScrollView may hold just one direct child, so every row goes into this column instead.
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Nullable
    public AMSFilterSubListListener getFilterListener() {
        return filterListener;
    }

    public void setFilterListener(@Nullable AMSFilterSubListListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Shows one row per item, in the given order; the rows whose id is in selectedIds start checked.
     */
    public void loadData(@NonNull List<AMSFilterModel> items, @NonNull ArrayList<String> selectedIds) {
        rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AMSFilterModel item : items) {
            // The root view of ams_filter_row must be a CheckBox, or this cast throws.
            CheckBox row = (CheckBox) inflater.inflate(R.layout.ams_filter_row, rows, false);
            String name = item.getItemName() != null ? item.getItemName() : "";
            row.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_COMPACT));
            // A null id never starts checked. When two items share an id, both rows start checked.
            row.setChecked(item.getItemId() != null && selectedIds.contains(item.getItemId()));
            row.setOnClickListener(v -> {
                if (filterListener != null) {
                    // A CheckBox toggles itself before it runs its click listener, so isChecked
                    // here is already the new state.
                    filterListener.onItemListClick(item, row.isChecked());
                }
            });
            rows.addView(row);
        }
    }
}
