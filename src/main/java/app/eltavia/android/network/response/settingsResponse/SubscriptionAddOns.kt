package app.eltavia.android.network.response.settingsResponse

/**
 * The billing add-ons the site owner has paid for; each is off unless its status is 1.
 */
data class SubscriptionAddOns(
    val customer_support_modules: CustomerSupportModules? = null,
    val consent_form_feature: ConsentFormFeature? = null,
    val multisite_support_feature: MultisiteSupportFeature? = null
)
