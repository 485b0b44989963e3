package com.pellarex.vfx.ui.activity

/**
 * The studio's web pages the VIP screen links to.
 */
object Web {
    const val TERMS_OF_SERVICE_URL = "https://studio.example/2020/06/09/terms-of-service/"
    const val PRIVACY_AND_POLICY_URL = "https://studio.example/2020/06/09/privacy-policy/"
}
