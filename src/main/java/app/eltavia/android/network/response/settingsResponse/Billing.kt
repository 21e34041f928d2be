/*
 * Holds billing settings; subscription_add_ons defaults to null when omitted at construction.
 */
package app.eltavia.android.network.response.settingsResponse

data class Billing(
    val subscription_add_ons: SubscriptionAddOns? = null
)
