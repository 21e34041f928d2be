/*
 * A plain bean for one bottom bar item, holding an icon URL, a label, the flat-icon flag and the
 * default marker, each read and written through its getter and setter.
 */
package com.obvomex.baselibrary.model;

/**
 * One bottom bar item: a tab, the "more" tab or an item of the more page.
 * A flat icon is a single-colour image that the bar tints with the icon colours.
 */
public class AMSBottomMenuList {
    private boolean flatIcon;
    private String imageUrl;
    private String textValue;
    /**
     * An int rather than a boolean behind getDefault and setDefault; it reads 0 until set.
     */
    private int isDefault;

    public AMSBottomMenuList() {
    }

    public boolean isFlatIcon() {
        return flatIcon;
    }

    public void setFlatIcon(boolean flatIcon) {
        this.flatIcon = flatIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    /** 1 marks the item that is selected when the bar is created. */
    public int getDefault() {
        return isDefault;
    }

    public void setDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
