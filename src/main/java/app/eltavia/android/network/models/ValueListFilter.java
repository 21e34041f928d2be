/*
 * Java serialization stores both flags and both lists, so every Values element must itself be
 * Serializable. Each flag has get and is accessors that read the same field. Nothing stops both
 * flags from being true at once.
 */
package app.eltavia.android.network.models;

import app.eltavia.android.network.response.Values;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The categories and tags a post list offers for filtering, and whether the list was opened from
 * a category or a tag.
 */
public class ValueListFilter implements Serializable {
    private boolean fromCategory;
    private boolean fromTags;
    /**
     * The lists start empty rather than null, but the setters accept whatever list they are given,
     * null included.
     */
    private ArrayList<Values> categoriesList = new ArrayList<>();
    private ArrayList<Values> tagList = new ArrayList<>();

    public boolean getFromCategory() {
        return fromCategory;
    }

    public boolean isFromCategory() {
        return fromCategory;
    }

    public void setFromCategory(boolean fromCategory) {
        this.fromCategory = fromCategory;
    }

    public boolean getFromTags() {
        return fromTags;
    }

    public boolean isFromTags() {
        return fromTags;
    }

    public void setFromTags(boolean fromTags) {
        this.fromTags = fromTags;
    }

    public ArrayList<Values> getCategoriesList() {
        return categoriesList;
    }

    public void setCategoriesList(ArrayList<Values> categoriesList) {
        this.categoriesList = categoriesList;
    }

    public ArrayList<Values> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<Values> tagList) {
        this.tagList = tagList;
    }
}
