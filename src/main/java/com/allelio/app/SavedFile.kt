/*
 * Serializable record of a saved file's name, URI string, timestamp and MIME type.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

@Serializable
data class SavedFile(
    val name: String,
    val uri: String,
    val time: Long,
    val mime: String,
)
