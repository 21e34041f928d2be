package com.obvomex.baselibrary.myapp

/**
 * One app of the user's app list.
 */
data class AMSAllAppValue(
    var id: String? = null,
    var app_name: String? = null,
    var client_id: String? = null,
    var client_secret: String? = null,
    var image: String? = null,
    var website_technology: String? = null
)
