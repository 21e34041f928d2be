package app.eltavia.android.network.models;

import app.eltavia.android.network.response.Values;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The categories and tags a post list offers for filtering, and whether the list was opened from
 * a category or a tag.
 */
public class ValueListFilter implements Serializable {
    private boolean formCategory;
    private boolean formTags;
    private ArrayList<Values> categoriesList = new ArrayList<>();
    private ArrayList<Values> tagList = new ArrayList<>();

    public boolean getFormCategory() {
        return formCategory;
    }

    public boolean isFormCategory() {
        return formCategory;
    }

    public void setFormCategory(boolean formCategory) {
        this.formCategory = formCategory;
    }

    public boolean getFormTags() {
        return formTags;
    }

    public boolean isFormTags() {
        return formTags;
    }

    public void setFormTags(boolean formTags) {
        this.formTags = formTags;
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
