/*
 * Reads and applies the app's chosen UI language, where an empty tag means follow the system. On
 * API 33 and above the platform LocaleManager holds the per-app locale and current() reads its
 * first entry. Below that, the tag lives in the private "settings" preferences, and wrap() must be
 * applied to the base context before resources load. set() writes the preference on every API
 * level, then either updates LocaleManager or recreates the activity so wrap() runs again.
 */
package com.allelio.app;

import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class AppLocale {
    /**
     * Preference key shared by set(), current() and wrap(); all three use the same "settings" file
     * through prefs().
     */
    private static final String KEY = "app_lang";
    public static final AppLocale INSTANCE;
    public static final List<Pair<String, String>> languages;

    private AppLocale() {

    }

    // Maps legacy ISO 639 codes to their current form.
    private static String normalize(String code) {
        switch (code) {
            case "in" -> {
                return "id";
            }
            case "iw" -> {
                return "he";
            }
            case "ji" -> {
                return "yi";
            }
            default -> {
            }
        }
        return code;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when no language is chosen; for example, a LocaleManager entry whose language
     * reads "iw" comes back as "he", matching the code used in languages.
     */
    public static String current(Context ctx) {
        if (Build.VERSION.SDK_INT >= 33) {
            Locale locale = null;
            LocaleManager lm = ctx.getSystemService(LocaleManager.class);
            if (lm != null) {
                LocaleList locales = lm.getApplicationLocales();
                if (locales != null) {
                    if (!locales.isEmpty()) {
                        locale = locales.get(0);
                    }
                }
            }
            String language = locale != null ? locale.getLanguage() : null;
            return normalize(language != null ? language : "");
        } else {
            // The stored tag comes back as saved and is rewritten only when it exactly equals one
            // of the legacy codes.
            String stored = prefs(ctx).getString(KEY, "");
            return normalize(stored != null ? stored : "");
        }
    }

    public final List<Pair<String, String>> getLanguages() {
        return languages;
    }

    public static void set(Activity act, String tag) {
        // Stored on every API level, so the choice is kept in the same place whichever branch
        // below runs.
        prefs(act).edit().putString(KEY, tag).apply();
        if (Build.VERSION.SDK_INT >= 33) {
            LocaleManager lm = act.getSystemService(LocaleManager.class);
            if (lm != null) {
                // An empty tag clears the per-app list, which hands the locale back to the system
                // default.
                lm.setApplicationLocales(tag.length() == 0 ? LocaleList.getEmptyLocaleList() : LocaleList.forLanguageTags(tag));
            }
        } else {
            // Recreating runs attachBaseContext again, which is where wrap() applies the newly
            // stored tag.
            act.recreate();
        }
    }

    // Below API 33 the stored language is applied by wrapping the base context.
    public static Context wrap(Context base) {
        // From API 33 the system applies the LocaleManager locale itself, so no wrapping is
        // needed.
        if (Build.VERSION.SDK_INT >= 33) {
            return base;
        }
        String stored = prefs(base).getString(KEY, "");
        String tag = stored != null ? stored : "";
        if (tag.length() == 0) {
            // Following the system again also gives the JVM default back to the system language.
            Locale.setDefault(base.getResources().getConfiguration().getLocales().get(0));
            return base;
        } else {
            Locale loc = Locale.forLanguageTag(tag);
            Locale.setDefault(loc);
            // Works on a copy, so the base context's own configuration stays untouched, and the
            // returned context resolves resources in loc.
            Configuration conf = new Configuration(base.getResources().getConfiguration());
            conf.setLocale(loc);
            return base.createConfigurationContext(conf);
        }
    }

    static {
        INSTANCE = new AppLocale();
        // Each pair is a language code in the form set() accepts and current() returns, paired
        // with that language's name written in itself.
        languages = CollectionsKt.listOf(new Pair[]{new Pair("en", "English"), new Pair("ru", "Русский"), new Pair("ro", "Română"), new Pair("uk", "Українська"), new Pair("de", "Deutsch"), new Pair("fr", "Français"), new Pair("es", "Español"), new Pair("it", "Italiano"), new Pair("pt", "Português"), new Pair("pl", "Polski"), new Pair("tr", "Türkçe"), new Pair("bg", "Български"), new Pair("ka", "ქართული"), new Pair("hy", "Հայերեն"), new Pair("he", "עברית"), new Pair("zh", "中文")});
    }
}
