/*
 * Shows a tree of AMSPageListValue rows in one RecyclerView by flattening it into a list of
 * visible rows each time a branch opens or closes. createPageList installs new top-level rows with
 * every branch closed. showTimeOut swaps the list for a Retry panel until the next createPageList.
 * Row, back and Retry taps go to every listener that is set. Arrow taps go to the category
 * listener when one is set, and otherwise open or close the branch in place.
 */
package com.obvomex.baselibrary.custompages;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.baselibrary.R;
import com.obvomex.baselibrary.titlebar.AMSTitleBar;
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The page list and the category list: a title bar, a tree of AMSPageListValue rows, a time-out
 * panel and the two ad slots. A row with a non-empty pageSubList has an arrow. With a category
 * listener the arrow goes to onArrowClick (the host opens the sub-list); with a page listener the
 * arrow opens or closes the sub-list in place, indented under its parent.
 * Java, so that Kotlin can use titleHeading, leftButton and pageListener both as properties and
 * through their setters.
 */
public class AMSPageListView extends FrameLayout {

    private final AMSTitleBar titleBar;
    private final RecyclerView recycler;
    private final View timeoutView;
    private final TextView timeoutText;
    private final LinearLayout topAdView;
    private final LinearLayout bottomAdView;
    /**
     * Created and attached once in the constructor; createPageList only replaces its contents.
     */
    private final TreeAdapter treeAdapter = new TreeAdapter();

    /**
     * The getter returns this stored copy; it is empty until setTitleHeading runs.
     */
    private String titleHeading = "";
    /**
     * Both listeners may be set at once; every shared event then reaches both, the page listener
     * first.
     */
    @Nullable
    private AMSCustomPageListener pageListener;
    @Nullable
    private AMSCustomCategotyListener categoryListener;

    public AMSPageListView(@NonNull Context context) {
        this(context, null);
    }

    public AMSPageListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ams_page_list_view, this, true);
        titleBar = findViewById(R.id.ams_page_list_title_bar);
        recycler = findViewById(R.id.ams_page_list_recycler);
        timeoutView = findViewById(R.id.ams_timeout_view);
        timeoutText = findViewById(R.id.ams_timeout_text);
        topAdView = findViewById(R.id.ams_page_list_top_ad);
        bottomAdView = findViewById(R.id.ams_page_list_bottom_ad);

        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(treeAdapter);

        titleBar.setLeftButton(AMSTitleBar.LeftButtonType.BACK);
        titleBar.setTitleBarListener(new AMSTitleBarListener() {
            @Override
            public void onLeftButtonClick(@NonNull AMSTitleBar.LeftButtonType leftButton) {
                if (pageListener != null) pageListener.onLeftButtonClick(leftButton);
                if (categoryListener != null) categoryListener.onLeftButtonClick(leftButton);
            }

            // These title-bar events have no effect on this view.
            public void onRightButtonClick(@NonNull AMSTitleBar.RightButtonType rightButton) {
            }

            public void onSearchBarClicked() {
            }

            public void onSearchFinished(@Nullable String searchText) {
            }

            public void onSearchClearClicked() {
            }
        });
        findViewById(R.id.ams_timeout_retry).setOnClickListener(v -> {
            if (pageListener != null) pageListener.onRefreshButtonClick();
            if (categoryListener != null) categoryListener.onRefreshButtonClick();
        });
    }

    public String getTitleHeading() {
        return titleHeading;
    }

    public void setTitleHeading(String titleHeading) {
        this.titleHeading = titleHeading;
        titleBar.setTitleBarHeading(titleHeading);
    }

    /**
     * Read back from the title bar rather than stored here.
     */
    public AMSTitleBar.LeftButtonType getLeftButton() {
        return titleBar.getLeftButton();
    }

    public void setLeftButton(AMSTitleBar.LeftButtonType leftButton) {
        titleBar.setLeftButton(leftButton);
    }

    /** The page list's listener: rows open pages, arrows open sub-lists in place. */
    public void setPageListener(AMSCustomPageListener listener) {
        this.pageListener = listener;
    }

    /** The category list's listener: rows and arrows are both handed to it. */
    public void setPageListener(AMSCustomCategotyListener listener) {
        this.categoryListener = listener;
    }

    /** The category listener (the type that the property form `pageListener = ...` sets). */
    public AMSCustomCategotyListener getPageListener() {
        return categoryListener;
    }

    public LinearLayout getTopAdView() {
        return topAdView;
    }

    public LinearLayout getBottomAdView() {
        return bottomAdView;
    }

    /** Shows these rows as the top level of the tree, all closed. */
    public void createPageList(List<AMSPageListValue> list) {
        timeoutView.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        // A null list leaves the tree empty, and branches opened in an earlier list are forgotten.
        treeAdapter.setItems(list);
    }

    public void showTimeOut() {
        showTimeOut(false);
    }

    /** The time-out panel, or with noInternet the no-connection text; Retry calls onRefreshButtonClick. */
    public void showTimeOut(boolean noInternet) {
        timeoutText.setText(noInternet ? R.string.ams_page_no_internet : R.string.ams_page_timeout);
        recycler.setVisibility(View.GONE);
        timeoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Row taps never open or close a branch; only the arrow does.
     */
    private void onRowClick(AMSPageListValue item) {
        if (pageListener != null) pageListener.onItemClick(item);
        if (categoryListener != null) categoryListener.onItemClick(item);
    }

    /**
     * The category listener takes the arrow instead of the toggle, so when both listeners are set
     * the tree never expands in place.
     */
    private void onArrowClick(AMSPageListValue item) {
        if (categoryListener != null) {
            categoryListener.onArrowClick(item);
        } else {
            treeAdapter.toggle(item);
        }
    }

    /**
     * Null and empty both count as leaves, so no arrow is shown and onArrowClick cannot fire for
     * them.
     */
    private static boolean hasChildren(AMSPageListValue item) {
        return item.getPageSubList() != null && !item.getPageSubList().isEmpty();
    }

    /** The visible rows: each top-level item, followed by the children of every open item. */
    private final class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.RowHolder> {
        private final List<AMSPageListValue> roots = new ArrayList<>();
        /**
         * Keyed by object identity, so a node counts as open only while that same instance is in
         * the tree.
         */
        private final Set<AMSPageListValue> open = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * rows and depths run in parallel: depths.get(i) is the nesting level of rows.get(i), 0
         * for a root.
         */
        private final List<AMSPageListValue> rows = new ArrayList<>();
        private final List<Integer> depths = new ArrayList<>();

        void setItems(List<AMSPageListValue> list) {
            roots.clear();
            if (list != null) roots.addAll(list);
            open.clear();
            rebuild();
        }

        void toggle(AMSPageListValue item) {
            // remove returns false when the item was closed, so one call flips the state either
            // way.
            if (!open.remove(item)) open.add(item);
            rebuild();
        }

        private void rebuild() {
            rows.clear();
            depths.clear();
            for (AMSPageListValue root : roots) add(root, 0);
            // Whole-list refresh, since opening or closing a branch shifts every row below it.
            notifyDataSetChanged();
        }

        private void add(AMSPageListValue item, int depth) {
            rows.add(item);
            depths.add(depth);
            // Children are listed only under open parents, and a child's own children only if it
            // is open too. Descendants stay in the open set while an ancestor is closed, so they
            // show again, still open, when it reopens.
            if (open.contains(item) && hasChildren(item)) {
                for (AMSPageListValue child : item.getPageSubList()) add(child, depth + 1);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ams_page_list_row, parent, false);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            AMSPageListValue item = rows.get(position);
            // The indent is 16 dp plus 20 dp per level, converted to pixels and truncated; depth 2
            // gives 56 dp, which is 168 px at density 3.0.
            int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    16 + 20 * depths.get(position), holder.itemView.getResources().getDisplayMetrics());
            // A null title shows as empty text, so no text is left over from a recycled row.
            holder.title.setText(item.getItemTitle() == null ? "" : item.getItemTitle());
            // Only the left padding changes; the other sides keep the layout's values.
            holder.title.setPadding(indent, holder.title.getPaddingTop(),
                    holder.title.getPaddingRight(), holder.title.getPaddingBottom());
            // Listeners are set again on every bind because holders are reused for other rows.
            holder.row.setOnClickListener(v -> onRowClick(item));
            if (hasChildren(item)) {
                holder.arrow.setVisibility(View.VISIBLE);
                // The arrow is rotated 90 degrees while its branch is open and 0 while it is
                // closed.
                holder.arrow.setRotation(open.contains(item) ? 90f : 0f);
                holder.arrow.setOnClickListener(v -> onArrowClick(item));
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so leaf and branch titles
                // line up. Clearing the click listener stops a reused holder from toggling a leaf.
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.arrow.setOnClickListener(null);
            }
        }

        final class RowHolder extends RecyclerView.ViewHolder {
            final View row;
            final TextView title;
            final TextView arrow;

            RowHolder(View view) {
                super(view);
                row = view.findViewById(R.id.ams_page_row);
                title = view.findViewById(R.id.ams_page_row_title);
                arrow = view.findViewById(R.id.ams_page_row_arrow);
            }
        }
    }
}
