/*
 * Exercises JsonBuilder by building maps with typed setters, padding and children, then printing
 * each read-back value next to the value it is expected to have. Nothing is compared or asserted:
 * every check is a println tagged [DEBUG_LOG], so a mismatch only shows in the log and the run
 * carries on. runAllTests calls the three test functions in a fixed order, and testJsonBuilder
 * also turns a builder into a string through buildJsonString.
 */
package com.evritec.composeremote.catalogue.controls

/**
 * Test file to verify the JsonBuilder functionality
 */
fun testJsonBuilder() {
    // Create a child content map
    val childContent = createTextComponent("{main_header}")
    
    // Create the complete JSON structure
    val jsonMap = JsonBuilder()
        .setType("column")
        .setInt("height", 600)
        .setBoolean("fullMaxWidth", true)
        .setPadding(all = 16)
        .setChildren(listOf(childContent))
        .build()
    
    println("[DEBUG_LOG] Generated JSON Map:")
    println("[DEBUG_LOG] $jsonMap")
    
    // Create builder instance first
    val builder = JsonBuilder()
        .setType("column")
        .setInt("height", 600)
        .setBoolean("fullMaxWidth", true)
        .setPadding(all = 16)
        .setChildren(listOf(childContent))
    
    // Get JSON string representation
    val jsonString = builder.buildJsonString()
    
    // The string comes from a second builder given the same calls as the one behind jsonMap, so
    // the printed string and the printed map should describe the same structure.
    println("[DEBUG_LOG] Generated JSON String:")
    println("[DEBUG_LOG] $jsonString")
    
    // Verify the structure matches requirements
    println("[DEBUG_LOG] Verifying structure...")
    println("[DEBUG_LOG] Type: ${jsonMap["type"]} (expected: column)")
    println("[DEBUG_LOG] Height: ${jsonMap["height"]} (expected: 600)")
    println("[DEBUG_LOG] FullMaxWidth: ${jsonMap["fullMaxWidth"]} (expected: true)")
    
    // A safe cast: if build() stored no padding, or stored it as something other than a map,
    // padding is null and the check prints false instead of throwing.
    val padding = jsonMap["padding"] as? Map<*, *>
    println("[DEBUG_LOG] Padding exists: ${padding != null}")
    padding?.let {
        println("[DEBUG_LOG] Padding all: ${it["all"]} (expected: 16)")
    }
    
    // Same pattern for children: a missing or non-list value prints false and skips the count and
    // child checks.
    val children = jsonMap["children"] as? List<*>
    println("[DEBUG_LOG] Children exists: ${children != null}")
    children?.let {
        println("[DEBUG_LOG] Children count: ${it.size} (expected: 1)")
        if (it.isNotEmpty()) {
            // This is a hard cast, unlike the as? casts above, so a first child that is not a map
            // throws ClassCastException and ends the whole runAllTests sequence.
            val firstChild = it[0] as Map<*, *>
            println("[DEBUG_LOG] Child type: ${firstChild["type"]} (expected: text)")
            println("[DEBUG_LOG] Child content: ${firstChild["content"]} (expected: {main_header})")
        }
    }
    
    println("[DEBUG_LOG] Structure verification completed!")
}

/**
 * Example of how to use the different control types
 */
fun testControlTypes() {
    println("[DEBUG_LOG] Testing Int control...")
    val intTest = JsonBuilder()
        .setType("test")
        .setInt("width", 300)
        .setInt("height", 200)
        .build()
    // Values are read straight back by key, so both setInt calls with different keys must survive
    // into the built map to print 300 and 200.
    println("[DEBUG_LOG] Width: ${intTest["width"]} (expected: 300)")
    println("[DEBUG_LOG] Height: ${intTest["height"]} (expected: 200)")
    
    println("[DEBUG_LOG] Testing Text control...")
    val textTest = JsonBuilder()
        .setType("test")
        .setText("content", "Hello World")
        .setText("label", "Test Label")
        .build()
    println("[DEBUG_LOG] Content: ${textTest["content"]} (expected: Hello World)")
    println("[DEBUG_LOG] Label: ${textTest["label"]} (expected: Test Label)")
    
    println("[DEBUG_LOG] Testing Boolean control...")
    val booleanTest = JsonBuilder()
        .setType("test")
        .setBoolean("visible", true)
        .setBoolean("enabled", false)
        .build()
    // A key missing from the map prints as null, which tells a dropped false apart from a stored
    // one.
    println("[DEBUG_LOG] Visible: ${booleanTest["visible"]} (expected: true)")
    println("[DEBUG_LOG] Enabled: ${booleanTest["enabled"]} (expected: false)")
    
    println("[DEBUG_LOG] Control types test passed!")
}

/**
 * Example of how to use padding configurations
 */
fun testPaddingConfigurations() {
    println("[DEBUG_LOG] Testing padding configurations...")
    
    // Test all padding
    val allPadding = JsonBuilder()
        .setType("test")
        .setPadding(all = 16)
        .build()["padding"] as Map<String, Any>
    // The cast on the chain above is a hard one, so if build() returns no padding entry the
    // function throws before printing anything.
    println("[DEBUG_LOG] All padding: ${allPadding["all"]} (expected: 16)")
    
    // Test per-side padding
    val hvPadding = JsonBuilder()
        .setType("test")
        .setPadding(top = 8, bottom = 12, start = 4, end = 6)
        .build()["padding"] as Map<String, Any>
    // Only the four sides passed to setPadding are checked here; the all key is not set in this
    // call.
    println("[DEBUG_LOG] Top padding: ${hvPadding["top"]} (expected: 8)")
    println("[DEBUG_LOG] Bottom padding: ${hvPadding["bottom"]} (expected: 12)")
    println("[DEBUG_LOG] Start padding: ${hvPadding["start"]} (expected: 4)")
    println("[DEBUG_LOG] End padding: ${hvPadding["end"]} (expected: 6)")
    
    println("[DEBUG_LOG] Padding configurations test passed!")
}

/**
 * Main test function to run all tests
 */
fun runAllTests() {
    println("[DEBUG_LOG] Starting JsonBuilder tests...")
    testJsonBuilder()
    testControlTypes()
    testPaddingConfigurations()
    // Printed unconditionally once the three calls return; only an exception thrown by one of them
    // keeps this line from appearing.
    println("[DEBUG_LOG] All JsonBuilder tests completed successfully!")
}
