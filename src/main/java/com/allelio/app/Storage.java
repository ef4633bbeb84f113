/*
 * Saves one AppData object as JSON in the app's private files directory and reads it back. load
 * decodes data.json when it exists and returns a fresh AppData when the file is missing. save
 * writes the encoded text to a temporary file next to it and then renames it over data.json. Both
 * methods share one Json instance that skips unknown keys and writes default values.
 */
package com.allelio.app;

import android.content.Context;

import java.io.File;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

public final class Storage {
    public static final Storage INSTANCE = new Storage();

    private static final Json json = JsonKt.Json(Json.Default, Storage::configureJson);

    private Storage() {
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), "data.json");
    }

    public static AppData load(Context context) {
        try {
            File file = file(context);
            return file.exists() ? json.decodeFromString(AppData.Companion.serializer(), FilesKt.readText(file, Charsets.UTF_8)) : new AppData();
        } catch (Exception unused) {
            return new AppData();
        }
    }

    public static void save(Context context, AppData data) {
        File file = file(context);
        File tmp = new File(file.getParentFile(), "data.json.tmp");
        // write to a temporary file first, then move it over the real one
        FilesKt.writeText(tmp, json.encodeToString(AppData.Companion.serializer(), data), Charsets.UTF_8);
        tmp.renameTo(file);
    }

    public static Unit configureJson(JsonBuilder builder) {
        return applyJsonOptions(builder);
    }

    private static final Unit applyJsonOptions(JsonBuilder builder) {
        // Extra fields in the stored JSON are skipped instead of failing the decode.
        builder.setIgnoreUnknownKeys(true);
        builder.setEncodeDefaults(true);
        return Unit.INSTANCE;
    }
}
