/*
 * Both lists are null until set. The getters return the stored list itself, so changes made by
 * callers show here.
 */
package app.eltavia.android.network.models;

import java.util.ArrayList;

/**
 * The category and tag ids chosen on the filter screen.
 */
public class FilterModel {
    /**
     * There is no initialiser, unlike ValueListFilter.
     */
    private ArrayList<String> filterCategoryPostHashList;
    private ArrayList<String> filterTagPostHashList;

    public ArrayList<String> getFilterCategoryPostHashList() {
        return filterCategoryPostHashList;
    }

    public void setFilterCategoryPostHashList(ArrayList<String> filterCategoryPostHashList) {
        this.filterCategoryPostHashList = filterCategoryPostHashList;
    }

    public ArrayList<String> getFilterTagPostHashList() {
        return filterTagPostHashList;
    }

    public void setFilterTagPostHashList(ArrayList<String> filterTagPostHashList) {
        this.filterTagPostHashList = filterTagPostHashList;
    }
}
