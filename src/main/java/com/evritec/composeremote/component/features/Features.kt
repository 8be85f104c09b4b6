package com.evritec.composeremote.component.features

data class Feature(val name: String, val isPro: Boolean, val iconUrl: String)

data class FeatureList(val features: List<Feature>)

/** One feature row's values, as the row's children read them. */
data class FeatureParam(val map: Map<String, String>)
