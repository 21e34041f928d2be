/*
 * Plain mutable tree node; AMSPageListView nests rows by pageSubList alone and never reads
 * parentId.
 */
package com.obvomex.baselibrary.custompages

/**
 * One row of the page or category tree. pageSubList holds the children shown under it; null or
 * empty means the row has no arrow.
 */
class AMSPageListValue {
    var itemTitle: String? = null
    var itemId: String? = null
    var parentId: String? = null
    var pageSubList: List<AMSPageListValue>? = null
}
