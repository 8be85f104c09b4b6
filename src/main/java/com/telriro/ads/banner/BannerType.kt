/*
 * Banner sizes; MEDIUM_RECTANGLE reserves 250 dp of height, the others 50 dp.
 */
package com.telriro.ads.banner

enum class BannerType { ADAPTIVE_ANCHORED, ADAPTIVE, BANNER, MEDIUM_RECTANGLE }
