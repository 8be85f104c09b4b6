/*
 * Lets layout JSON be read into, and written from, untyped Kotlin values. AnySerializer converts
 * between JsonElement trees and strings, booleans, numbers, maps and lists. The shared Json
 * instance registers it as the contextual serializer for Any. Both directions cast to the JSON
 * encoder or decoder, so the serializer only works with the JSON format.
 */
package com.evritec.composeremote.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.modules.SerializersModule

/** Layout JSON values as plain Kotlin: strings, booleans, numbers (Int where they fit), maps and lists. */
object AnySerializer : KSerializer<Any> {
    /**
     * Describing itself as a JsonElement lets the format accept any JSON value here.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any) =
        (encoder as JsonEncoder).encodeJsonElement(toElement(value))

    /**
     * A top-level JSON null becomes "" because the result must be non-null, while nulls nested
     * inside objects or arrays stay null.
     */
    override fun deserialize(decoder: Decoder): Any =
        fromElement((decoder as JsonDecoder).decodeJsonElement()) ?: ""

    /**
     * Values of any other type are written as their toString text, so they decode back as strings.
     */
    private fun toElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is String -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toElement(it.value) })
        is List<*> -> JsonArray(value.map { toElement(it) })
        else -> JsonPrimitive(value.toString())
    }

    private fun fromElement(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { fromElement(it.value) }
        is JsonArray -> element.map { fromElement(it) }
        is JsonPrimitive -> when {
            // Quoted values stay strings even when they look like numbers or booleans, so "5"
            // stays "5".
            element.isString -> element.content
            element.booleanOrNull != null -> element.booleanOrNull
            // Whole numbers that fit Int become Int and larger ones stay Long, so 42 gives Int 42
            // and 3000000000 gives a Long. Other numbers, such as 1.5, fall through to Double.
            element.longOrNull != null -> element.longOrNull!!.let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
            else -> element.doubleOrNull
        }
    }
}

val json = Json {
    // Unknown keys are skipped instead of failing the decode of typed classes such as
    // LayoutWithVariables.
    ignoreUnknownKeys = true
    serializersModule = SerializersModule { contextual(Any::class, AnySerializer) }
}
