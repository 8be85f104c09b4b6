/*
 * There are three paywall kinds: APP_DEFINED, DEFAULT and SDUI.
 */
package com.telriro.premiumhelper.util

enum class PaywallType { APP_DEFINED, DEFAULT, SDUI }
