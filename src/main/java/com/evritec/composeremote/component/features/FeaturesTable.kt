/*
 * Renders a two-column feature comparison table from a component map. The map-based FeaturesTable
 * reads the feature list, paddings and four child component maps through resolveValue. It wraps
 * each child map in a composable lambda that calls DynamicComponent and passes these lambdas to
 * the layout overload. The layout overload puts the premium and basic headers at the top right and
 * stacks one row per feature below the premium header, with two icon cells aligned under the
 * headers. Each row's children are rendered with a "params" variable that holds that feature's
 * name, icon URL and pro flag.
 */
package com.evritec.composeremote.component.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.component.DynamicComponent
import com.evritec.composeremote.component.map
import com.evritec.composeremote.component.resolveNestedVariable
import com.evritec.composeremote.component.withVariables
import com.evritec.composeremote.utils.LayoutVariables
import com.evritec.composeremote.utils.localVariables
import com.evritec.composeremote.utils.getVariable
import tech.annexflow.constraintlayout.compose.ConstraintLayout

/**
 * Headers are placed right to left from the parent's end: the basic header sits flush right, the
 * spacer of width paddingBetweenPremiumBasic sits to its left, and the premium header sits left of
 * the spacer. Feature rows span from the parent's start to the premium header's start.
 */
@Composable
fun FeaturesTable(
    featureList: FeatureList,
    paddingBetweenHeaderAndFeatures: Dp,
    paddingBetweenFeatures: Dp,
    paddingBetweenPremiumBasic: Dp,
    feature: @Composable RowScope.(FeatureParam) -> Unit,
    premiumHeader: @Composable BoxScope.() -> Unit,
    basicHeader: @Composable BoxScope.() -> Unit,
    supportedIcon: @Composable BoxScope.() -> Unit,
    unSupportedIcon: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier
) {
    ConstraintLayout(
        modifier = modifier.fillMaxWidth()
    ) {
        // All three references are created up front because the premium header and spacer link to
        // the basic header before its Box is declared.
        val (premiumHeaderReference, basicHeaderReference, spacerReference) = createRefs()

        Box(
            modifier = Modifier.constrainAs(premiumHeaderReference) {
                top.linkTo(basicHeaderReference.top)
                end.linkTo(spacerReference.start)
            },
            content = premiumHeader
        )

        Spacer(
            modifier = Modifier
                .width(paddingBetweenPremiumBasic)
                .constrainAs(spacerReference) {
                    top.linkTo(basicHeaderReference.top)
                    end.linkTo(basicHeaderReference.start)
                }
        )

        Box(
            modifier = Modifier.constrainAs(basicHeaderReference) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            },
            content = basicHeader
        )

        // Reference each row is placed below: the premium header for the first row, the previous row otherwise
        val previousReferences = MutableList(featureList.features.size) {
            // These refs only size the list: slot 0 and every later slot are overwritten before
            // any row's constraint block reads them.
            createRef()
        }

        featureList.features.forEachIndexed { index, item ->
            val itemReference = createRef()
            // For three features, slot 0 becomes the premium header, slot 1 becomes row 0 and slot
            // 2 becomes row 1, so each row hangs below the one before it. The last row writes
            // nothing because there is no next slot.
            if (index == 0) {
                previousReferences[index] = premiumHeaderReference
            }
            if (index != featureList.features.lastIndex) {
                previousReferences[index + 1] = itemReference
            }

            Row(
                modifier = Modifier.constrainAs(itemReference) {
                    // The first row is offset from the premium header's bottom by
                    // paddingBetweenHeaderAndFeatures, and each later row from the row above by
                    // paddingBetweenFeatures.
                    val margin = if (index == 0) paddingBetweenHeaderAndFeatures else paddingBetweenFeatures
                    top.linkTo(previousReferences[index].bottom, margin = margin)
                    start.linkTo(parent.start)
                    end.linkTo(premiumHeaderReference.start)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    val currentFeature = featureList.features[index]
                    feature(
                        FeatureParam(
                            mapOf(
                                "name" to currentFeature.name,
                                "iconUrl" to currentFeature.iconUrl,
                                "isPro" to currentFeature.isPro.toString()
                            )
                        )
                    )
                }
            )

            // The premium column shows supportedIcon for every feature, whatever its isPro flag.
            // Linking both top and bottom to the row centres the icon vertically on it.
            Box(
                modifier = Modifier.constrainAs(createRef()) {
                    start.linkTo(premiumHeaderReference.start)
                    end.linkTo(premiumHeaderReference.end)
                    top.linkTo(itemReference.top)
                    bottom.linkTo(itemReference.bottom)
                },
                content = supportedIcon
            )

            // The basic column shows unSupportedIcon for pro features and supportedIcon for the
            // rest, centred within the basic header's horizontal span.
            Box(
                modifier = Modifier.constrainAs(createRef()) {
                    start.linkTo(basicHeaderReference.start)
                    end.linkTo(basicHeaderReference.end)
                    top.linkTo(itemReference.top)
                    bottom.linkTo(itemReference.bottom)
                },
                content = if (item.isPro) unSupportedIcon else supportedIcon
            )
        }
    }
}

@Composable
fun FeaturesTable(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {

    // A missing featureList resolves to the empty default, which produces a table with headers and
    // no rows.
    val listFeatureVariable = componentMap.resolveValue<List<Map<String, Any>>>("featureList", emptyList())
        as List<Map<String, Any>>

    // Entries whose resolved name is blank or missing are dropped, so no row or icon cells are
    // created for them.
    val finalFeatureList = listFeatureVariable
        .filter { (it.resolveValue<String>("name", "") as String).isNotBlank() }
        .map {
            val name = it.resolveValue<String>("name", "") as String
            val isPro = it.resolveValue<Boolean>("isPro", false) as Boolean
            val iconUrl = it.resolveValue<String>("iconUrl", "") as String

            Feature(name, isPro, iconUrl)
        }

    // Paddings are requested as Int, so castValue truncates other numbers (12.7 becomes 12) before
    // they are converted to dp.
    val paddingBetweenHeaderAndFeatures =
        componentMap.resolveValue<Int>("paddingBetweenHeaderAndFeatures", 0) as Int
    val paddingBetweenFeatures = componentMap.resolveValue<Int>("paddingBetweenFeatures", 0) as Int
    val paddingBetweenPremiumBasic = componentMap.resolveValue<Int>("paddingBetweenPremiumBasic", 0) as Int

    // Header and icon maps default to null, and the matching lambda below then renders nothing
    // inside its box.
    val premiumHeaderMap = componentMap.resolveValue<Map<String, Any>>("premiumHeader", null)

    val basicHeaderMap = componentMap.resolveValue<Map<String, Any>>("basicHeader", null)

    val supportedIconMap = componentMap.resolveValue<Map<String, Any>>("supportedIcon", null)

    val unSupportedIconMap = componentMap.resolveValue<Map<String, Any>>("unSupportedIcon", null)

    val featureChildren = componentMap.resolveValue<List<Map<String, Any>>>("featureChildren", emptyList())
        as List<Map<String, Any>>

    val premiumHeader: @Composable BoxScope.() -> Unit = {
        if (premiumHeaderMap != null) {
            DynamicComponent(premiumHeaderMap)
        }
    }

    val basicHeader: @Composable BoxScope.() -> Unit = {
        if (basicHeaderMap != null) {
            DynamicComponent(basicHeaderMap)
        }
    }

    val supportedIcon: @Composable BoxScope.() -> Unit = {
        if (supportedIconMap != null) {
            DynamicComponent(supportedIconMap)
        }
    }

    val unSupportedIcon: @Composable BoxScope.() -> Unit = {
        if (unSupportedIconMap != null) {
            DynamicComponent(unSupportedIconMap)
        }
    }

    // Each param value is wrapped as a map with a "value" key, so a child reads a feature's name
    // under params, then name, then value. Because FeatureParam is built with toString, isPro
    // arrives as the string "true" or "false".
    val featureView: @Composable RowScope.(FeatureParam) -> Unit = {
        val params = it.map.mapValues { entry ->
            mapOf("value" to entry.value as Any)
        }
        featureChildren.forEach { child ->
            val currentValue = localVariables.current["variables"] as Map<String, Map<String, Any>>
            // Every child gets the current "variables" map plus "params". Map plus replaces any
            // existing "params" entry rather than merging into it.
            LayoutVariables.setVariables(currentValue + ("params" to params)) {
                DynamicComponent(child)
            }
        }
    }

    FeaturesTable(
        featureList = FeatureList(finalFeatureList),
        paddingBetweenHeaderAndFeatures = paddingBetweenHeaderAndFeatures.dp,
        paddingBetweenFeatures = paddingBetweenFeatures.dp,
        paddingBetweenPremiumBasic = paddingBetweenPremiumBasic.dp,
        feature = featureView,
        premiumHeader = premiumHeader,
        basicHeader = basicHeader,
        supportedIcon = supportedIcon,
        unSupportedIcon = unSupportedIcon,
        modifier = modifier.map(componentMap)
    )
}

// Reads a value from the map, resolving "{name}" placeholders against the map's variables
private inline fun <reified T : Any> Map<String, Any>.resolveValue(key: String, default: T?): T? {
    // A failing lookup is printed and treated as null.
    var value = runCatching { this[key] }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
    // The default is used when the key is absent. A key mapped to null also ends with the default,
    // because castValue of null is null.
    if (value == null && !containsKey(key)) {
        value = default
    }
    // Only a whole-string placeholder is resolved: "{price}" looks up price, while "Price:
    // {price}" is cast as plain text.
    val resolved = if (value is String && value.startsWith("{") && value.endsWith("}")) {
        // Stripping the braces turns "{a#b}" into "a#b".
        val variableName = value.substring(1, value.lastIndex)
        // Names containing "#" go to resolveNestedVariable. Other names go to getVariable, with an
        // empty map when "variables" is missing or is not a map.
        val variable = if ("#" in variableName) {
            resolveNestedVariable(this["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable((this["variables"] as? Map<String, Any?>) ?: emptyMap(), variableName)
        }
        // A variable that cannot be cast to T falls back to the default.
        variable.castValue<T>() ?: default
    } else {
        value.castValue<T>() ?: default
    }
    // A non-null result is passed through withVariables with this map. Keys starting with
    // "gradient" set that call's flag.
    return resolved?.let { withVariables(it, this, key.startsWith("gradient")) } as T?
}

// Numbers are converted when the requested type is a numeric primitive
private inline fun <reified T : Any> Any?.castValue(): T? = when (T::class) {
    // Only the four numeric types convert between Number subtypes: an Int 5 requested as Float
    // becomes 5.0f. Other types need an exact match, so the string "true" requested as Boolean
    // yields null.
    Float::class -> if (this is Number) toFloat() as T else this as? T
    Double::class -> if (this is Number) toDouble() as T else this as? T
    Int::class -> if (this is Number) toInt() as T else this as? T
    Long::class -> if (this is Number) toLong() as T else this as? T
    else -> this as? T
}
