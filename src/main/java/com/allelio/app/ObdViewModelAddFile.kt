/*
 * Appends a saved file to the app data and keeps only the newest 200 entries, dropping the oldest
 * ones first.
 */
package com.allelio.app

internal fun ObdViewModel.addFile(file: SavedFile) =
    update { data ->
        data.copy(files = data.files.plus(file).takeLast(200))
    }
