package com.allelio.app;

import android.content.Context;

import java.io.File;

import unnamed.DeserializationStrategy;
import unnamed.FileUtils;
import unnamed.JsonBuilder;
import unnamed.JsonCodec;
import unnamed.JsonConfigurer;
import unnamed.JsonFactory;
import unnamed.UnitHolder;

public final class Storage {
    public static final int $stable = 0;

    public static final Storage INSTANCE = new Storage();

    /**
     * Built once and shared by load and save, so reading and writing use the same key handling.
     */
    private static final JsonCodec json = JsonFactory.buildJson(new JsonConfigurer((byte) 17));

    private Storage() {
    }

    private final File file(Context context) {
        return new File(context.getFilesDir(), "data.json");
    }

    public final AppData load(Context context) {
        try {
            File file = file(context);
            // A missing file and any read or decode failure both give a fresh all-default AppData,
            // so load never throws.
            return file.exists() ? (AppData) json.decodeFromString((DeserializationStrategy) AppData.Companion.serializer(), FileUtils.readText(file)) : new AppData(null, null, null, null, null, null, null, 127, null);
        } catch (Exception unused) {
            return new AppData(null, null, null, null, null, null, null, 127, null);
        }
    }

    public final void save(Context context, AppData data) {
        File file = file(context);
        // The temporary file sits in the same directory as data.json.
        File file2 = new File(file.getParentFile(), "data.json.tmp");
        // write to a temporary file first, then move it over the real one
        FileUtils.writeText(file2, this.json.encodeToString((DeserializationStrategy) AppData.Companion.serializer(), data));
        file2.renameTo(file);
    }

    public static UnitHolder configureJson(JsonBuilder Json) {
        return json$lambda$0(Json);
    }

    private static final UnitHolder json$lambda$0(JsonBuilder Json) {
        // Keys in the file that AppData does not declare are skipped instead of failing the
        // decode.
        Json.ignoreUnknownKeys = true;
        Json.encodeDefaults = true;
        return UnitHolder.INSTANCE;
    }
}
