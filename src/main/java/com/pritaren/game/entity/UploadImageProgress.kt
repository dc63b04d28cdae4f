/*
 * Holds a file path and a progress value, and flattens both into a string-keyed map.
 */
package com.pritaren.game.entity

data class UploadImageProgress (
    val filePath: String,
    val progress: Double
){
    fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "filePath" to filePath,
            "progress" to progress
        )
    }
}
