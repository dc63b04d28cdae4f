/*
 * Carries an image's size, GIF flag and path plus settable outcome fields, all flattened into a
 * string-keyed map.
 */
package com.pritaren.game.entity

data class UploadImageResult (
    val width: Int,
    val height: Int,
    val gif: Boolean,
    val filePath: String
) {
    /**
     * These are declared in the body, so equals, hashCode and copy ignore them.
     */
    var success = false
    var error = ""
    var imgurl = ""

    fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "width" to width,
            "height" to height,
            "gif" to gif,
            "filePath" to filePath,
            "success" to success,
            "error" to error,
            "imgurl" to imgurl
        )
    }
}
