/*
 * Ad settings wrapper holding only the Android ad configuration.
 */
package app.eltavia.android.network.response.settingsResponse

data class AppMonetization(
    val android: AndroidAds? = null
)
