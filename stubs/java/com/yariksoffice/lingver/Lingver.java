/*
 * Replacement for the Lingver library (not served by the registries here): only the members this
 * app calls. It sets the app's locale in the default locale and the resources' configuration.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class Lingver {
    private static Lingver instance;
    private final Application application;

    private Lingver(Application application) {
        this.application = application;
    }

    /**
     * Always applies defaultLocale; the real library restores the last locale setLocale stored.
     */
    public static Lingver init(Application application, Locale defaultLocale) {
        instance = new Lingver(application);
        instance.apply(application, defaultLocale);
        return instance;
    }

    public static Lingver getInstance() {
        return instance;
    }

    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        apply(context, locale);
        apply(application, locale);
    }

    @SuppressWarnings("deprecation")
    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
