/*
 * Renders an image component described by a loosely typed map, loading its source through Coil's
 * AsyncImage. Each property goes through the same steps: src, contentDescription, contentScale,
 * tint, and the tint's color and blendMode. First the raw value is read. A whole-string "{name}"
 * reference is then replaced from the "variables" map, using resolveNestedVariable when the name
 * holds "#" and getVariable otherwise. Finally the result passes through withVariables. Image
 * builds the modifier and a tint ColorFilter from the same map before calling AsyncImage, and
 * parseBlendMode turns the tint's blend name into a Compose BlendMode.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.composeunstyled.LocalContentColor
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.getVariable

/**
 * A missing or wrongly typed src or contentDescription ends up null, while contentScale falls back
 * to "Fit".
 */
@Composable
fun Image(
  componentMap: Map<String, Any?>,
  modifier: Modifier = Modifier,
) {
  // Values written as "{name}" are looked up in the "variables" map
  val srcRaw: Any? = runCatching { componentMap["src"] }
    .onFailure { println("Error: ${it.message} - src") }
    .getOrNull()
  // Only a value that both starts with "{" and ends with "}" counts as a reference. substring(1,
  // lastIndex) drops the braces, so "{hero#url}" gives the name "hero#url". A reference that
  // resolves to anything other than a String yields null.
  val srcValue: String? = if (srcRaw is String && srcRaw.startsWith("{") && srcRaw.endsWith("}")) {
    val name = srcRaw.substring(1, srcRaw.lastIndex)
    val resolved = if (name.contains("#")) {
      // When the name contains "#", the "variables" entry is cast without a null check, so it must
      // be present and be a map. The plain branch falls back to an empty map instead.
      resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
    } else {
      getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
    }
    resolved as? String
  } else {
    srcRaw as? String
  }
  // The chosen string then goes through withVariables, with the whole component map as context.
  val src: String? = srcValue?.let { withVariables(it, componentMap, false) } as String?

  val contentDescriptionRaw: Any? = runCatching { componentMap["contentDescription"] }
    .onFailure { println("Error: ${it.message} - contentDescription") }
    .getOrNull()
  val contentDescriptionValue: String? =
    if (contentDescriptionRaw is String && contentDescriptionRaw.startsWith("{") && contentDescriptionRaw.endsWith("}")) {
      val name = contentDescriptionRaw.substring(1, contentDescriptionRaw.lastIndex)
      val resolved = if (name.contains("#")) {
        resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
      } else {
        getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
      }
      resolved as? String
    } else {
      contentDescriptionRaw as? String
    }
  val contentDescription: String? =
    contentDescriptionValue?.let { withVariables(it, componentMap, false) } as String?

  val contentScaleRaw: Any? = runCatching { componentMap["contentScale"] }
    .onFailure { println("Error: ${it.message} - contentScale") }
    .getOrNull()
    ?: if (componentMap.containsKey("contentScale")) null else "Fit"
  // An absent key defaults to "Fit". A key present with a null value stays null above and still
  // reaches "Fit" through the fallbacks in both branches.
  val contentScaleValue: String =
    if (contentScaleRaw is String && contentScaleRaw.startsWith("{") && contentScaleRaw.endsWith("}")) {
      val name = contentScaleRaw.substring(1, contentScaleRaw.lastIndex)
      val resolved = if (name.contains("#")) {
        resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
      } else {
        getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
      }
      resolved as? String ?: "Fit"
    } else {
      contentScaleRaw as? String ?: "Fit"
    }
  val contentScale: String = withVariables(contentScaleValue, componentMap, false) as String

  // The tint depends on the current theme, so dark and light themes can resolve the same color key
  // differently.
  val colorFilter: ColorFilter? = componentMap.createTintFromMap(isDarkTheme())
  val finalModifier: Modifier = modifier.map(componentMap)

  // A null src is passed straight through as the model. Any contentScale name outside the seven
  // listed, including differently cased ones such as "crop", renders as Fit.
  AsyncImage(
    model = src,
    contentDescription = contentDescription,
    modifier = finalModifier,
    contentScale = when (contentScale) {
      "Crop" -> ContentScale.Crop
      "Fit" -> ContentScale.Fit
      "FillBounds" -> ContentScale.FillBounds
      "FillWidth" -> ContentScale.FillWidth
      "FillHeight" -> ContentScale.FillHeight
      "Inside" -> ContentScale.Inside
      "None" -> ContentScale.None
      else -> ContentScale.Fit
    },
    colorFilter = colorFilter,
  )
}

/**
 * The "tint" entry must be a map, or a "{name}" reference resolving to one. Anything else returns
 * null, and the image draws unfiltered.
 */
@Composable
private fun Map<String, Any?>.createTintFromMap(isDarkTheme: Boolean): ColorFilter? {
  val tintRaw: Any? = runCatching { this["tint"] }
    .onFailure { println("Error: ${it.message} - tint") }
    .getOrNull()
  val tintValue: Map<String, Any?>? = if (tintRaw is String && tintRaw.startsWith("{") && tintRaw.endsWith("}")) {
    val name = tintRaw.substring(1, tintRaw.lastIndex)
    val resolved = if (name.contains("#")) {
      resolveNestedVariable(this["variables"] as Map<String, Any?>, name)
    } else {
      getVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
    }
    resolved as? Map<String, Any?>
  } else {
    tintRaw as? Map<String, Any?>
  }
  // The tint map itself is passed through withVariables, with the component map as context.
  val tintData: Map<String, Any?>? = tintValue?.let { withVariables(it, this, false) } as Map<String, Any?>?

  return if (tintData == null) {
    null
  } else {
    val colorRaw: Any? = runCatching { tintData["color"] }
      .onFailure { println("Error: ${it.message} - color") }
      .getOrNull()
    val colorValue: String? = if (colorRaw is String && colorRaw.startsWith("{") && colorRaw.endsWith("}")) {
      val name = colorRaw.substring(1, colorRaw.lastIndex)
      val resolved = if (name.contains("#")) {
        // Color and blendMode references are looked up in the tint map's own "variables" entry,
        // not the component's. A tint whose fields reference variables must therefore carry them
        // itself.
        resolveNestedVariable(tintData["variables"] as Map<String, Any?>, name)
      } else {
        getVariable(tintData["variables"] as? Map<String, Any?> ?: emptyMap(), name)
      }
      resolved as? String
    } else {
      colorRaw as? String
    }
    val colorKey: String? = colorValue?.let { withVariables(it, tintData, false) } as String?

    val blendModeRaw: Any? = runCatching { tintData["blendMode"] }
      .onFailure { println("Error: ${it.message} - blendMode") }
      .getOrNull()
      ?: if (tintData.containsKey("blendMode")) null else "SrcIn"
    // blendMode follows the same defaulting as contentScale, with "SrcIn" in place of "Fit".
    val blendModeValue: String =
      if (blendModeRaw is String && blendModeRaw.startsWith("{") && blendModeRaw.endsWith("}")) {
        val name = blendModeRaw.substring(1, blendModeRaw.lastIndex)
        val resolved = if (name.contains("#")) {
          resolveNestedVariable(tintData["variables"] as Map<String, Any?>, name)
        } else {
          getVariable(tintData["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        }
        resolved as? String ?: "SrcIn"
      } else {
        blendModeRaw as? String ?: "SrcIn"
      }
    val blendModeKey: String = withVariables(blendModeValue, tintData, false) as String

    val contentColor = LocalContentColor.current

    // Without an explicit color, the surrounding content color is used when set
    if (colorKey != null) {
      // An explicit color always wins over LocalContentColor. Both paths share the same parsed
      // blend mode.
      ColorFilter.tint(colorKey.resolveColor(isDarkTheme), parseBlendMode(blendModeKey))
    } else if (contentColor != Color.Unspecified) {
      ColorFilter.tint(contentColor, parseBlendMode(blendModeKey))
    } else {
      // A tint map with neither a color nor a set content color produces no filter.
      null
    }
  }
}

/**
 * Matching is exact and case-sensitive. "HardLight" maps to BlendMode.Hardlight, but soft light
 * must be written "Softlight". Any unknown name, including "SoftLight", falls back to SrcIn, the
 * same default the tint uses when blendMode is absent.
 */
fun parseBlendMode(blendModeString: String): BlendMode {
  return when (blendModeString) {
    "Screen" -> BlendMode.Screen
    "SrcOut" -> BlendMode.SrcOut
    "ColorDodge" -> BlendMode.ColorDodge
    "DstAtop" -> BlendMode.DstAtop
    "DstOver" -> BlendMode.DstOver
    "Exclusion" -> BlendMode.Exclusion
    "Difference" -> BlendMode.Difference
    "Modulate" -> BlendMode.Modulate
    "ColorBurn" -> BlendMode.ColorBurn
    "SrcAtop" -> BlendMode.SrcAtop
    "SrcOver" -> BlendMode.SrcOver
    "Luminosity" -> BlendMode.Luminosity
    "Softlight" -> BlendMode.Softlight
    "Dst" -> BlendMode.Dst
    "Hue" -> BlendMode.Hue
    "Src" -> BlendMode.Src
    "Xor" -> BlendMode.Xor
    "Plus" -> BlendMode.Plus
    "Clear" -> BlendMode.Clear
    "Color" -> BlendMode.Color
    "DstIn" -> BlendMode.DstIn
    "SrcIn" -> BlendMode.SrcIn
    "Overlay" -> BlendMode.Overlay
    "Multiply" -> BlendMode.Multiply
    "HardLight" -> BlendMode.Hardlight
    "Saturation" -> BlendMode.Saturation
    "Lighten" -> BlendMode.Lighten
    "Darken" -> BlendMode.Darken
    "DstOut" -> BlendMode.DstOut
    else -> BlendMode.SrcIn
  }
}
