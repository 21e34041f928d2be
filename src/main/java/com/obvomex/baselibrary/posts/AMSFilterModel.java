/*
 * Holds one filter choice: a row starts checked only when itemId is non-null and among the
 * selected ids, and itemName is shown as HTML text. Both fields start null.
 */
package com.obvomex.baselibrary.posts;

/**
 * One choice of a filter list (a category or a tag). A Java bean, so that Kotlin can use itemId
 * and itemName both as properties and through their getters and setters.
 */
public class AMSFilterModel {
    private String itemId;
    private String itemName;

    public AMSFilterModel() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
