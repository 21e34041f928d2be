/*
 * Taps on an AMSConsentView's accept and close buttons.
 */
package com.obvomex.baselibrary.consentview

/**
 * Clicks of an AMSConsentView's buttons.
 */
interface AMSConsentViewListener {
    fun onAcceptBtnClick()

    fun onCloseBtnClick()
}
