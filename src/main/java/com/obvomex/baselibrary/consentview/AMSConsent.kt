/*
 * Holds the option type that places an AMSConsentView's content block on the screen.
 */
package com.obvomex.baselibrary.consentview

/**
 * Settings of the consent view.
 */
class AMSConsent {
    /**
     * Where the consent block (heading, text and buttons) sits on the screen.
     */
    enum class consentTextAlign {
        TOP, BOTTOM, CENTER
    }
}
