// Stand-in for the Google Mobile Ads SDK's ad request, which is not rebuilt here: only the builder
// that app.eltavia.android.ads.AdClassView calls; the request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
