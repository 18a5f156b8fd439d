/*
 * Keeps the application-wide current locale and its formats in one shared instance and tells
 * registered listeners when the locale changes. setLocale resolves the locale, updates the JVM
 * default, swaps in the cached formats, then notifies the important listeners before the ordinary
 * ones. findLocaleFormats creates LocaleFormats for any locale on demand and keeps them in a
 * per-holder map.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.dataStructures.collections.SoftValueMap;
import de.fendedor.ivi.common.dataStructures.collections.WeakRefHashSet;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class LocaleHolder {

    /**
     * Created eagerly; its constructor runs setLocale(null), so the holder starts with the JVM
     * default locale and localeFormats is set before getInstance can be called.
     */
    private static LocaleHolder instance = new LocaleHolder();

    public static LocaleHolder getInstance() {
        return instance;
    }

    private LocaleHolder() {
        this(null);
    }

    /**
     * Field initialisers for both listener sets run before this body, so setLocale can iterate
     * them here.
     */
    private LocaleHolder(final Locale locale) {
        this.setLocale(locale);
    }

    private Set<LocaleChangedListener> importantLocalListeners = new WeakRefHashSet<>();
    private Set<LocaleChangedListener> localListeners = new WeakRefHashSet<>();

    public Locale getLocale() {
        return this.localeFormats.getLocale();
    }

    private LocaleFormats localeFormats;

    private transient Map<Locale, LocaleFormats> otherLocaleFormats;

    public void setLocale(final Locale locale) {
        final Locale localeIntern;
        // A null locale means "use the current JVM default", which is what happens at startup.
        if (locale == null) {
            localeIntern = Locale.getDefault();
        } else {
            localeIntern = locale;
        }

        // Setting the same locale again returns without changing the default or notifying anyone.
        if (this.localeFormats != null && this.localeFormats.getLocale().equals(localeIntern)) {
            return;
        }

        // Changing the default also changes what Collator.getInstance() returns in
        // AbstractLocalizedString.compareTo.
        Locale.setDefault(localeIntern);

        this.localeFormats = this.findLocaleFormats(localeIntern);

        // Each set is locked while it is iterated, so registering from another thread waits until
        // notification finishes; null entries are skipped.
        synchronized (this.importantLocalListeners) {
            for (final LocaleChangedListener l : this.importantLocalListeners) {
                if (l != null) {
                    l.localeChanged(localeIntern);
                }
            }
        }

        synchronized (this.localListeners) {
            for (final LocaleChangedListener l : this.localListeners) {
                if (l != null) {
                    l.localeChanged(localeIntern);
                }
            }
        }
    }

    public LocaleFormats findLocaleFormats(final Locale locale) {
        // Created lazily. The current locale's formats also come from this map, so switching back
        // to an earlier locale can reuse its object.
        if (this.otherLocaleFormats == null) {
            this.otherLocaleFormats = new SoftValueMap<>();
        }
        LocaleFormats formats = this.otherLocaleFormats.get(locale);
        if (formats == null) {
            formats = new LocaleFormats(locale);
            this.otherLocaleFormats.put(locale, formats);
        }
        return formats;
    }

    public void registerImportantListener(final LocaleChangedListener l) {
        synchronized (this.importantLocalListeners) {

            this.importantLocalListeners.add(l);
        }

    }

    public boolean unregisterImportantListener(final LocaleChangedListener l) {
        synchronized (this.importantLocalListeners) {
            return this.importantLocalListeners.remove(l);
        }
    }


    public void registerListener(final LocaleChangedListener l) {
        synchronized (this.localListeners) {
            this.localListeners.add(l);
        }

    }

    public boolean unregisterListener(final LocaleChangedListener l) {
        synchronized (this.localListeners) {
            return this.localListeners.remove(l);
        }
    }

    public LocaleFormats getLocaleFormats() {
        return this.localeFormats;
    }



    @Nonnull
    public DateFormat getDateFormat() {
        return this.localeFormats.getDateFormat();
    }

    @Nonnull
    public DateFormat getDateTimeFormat() {
        return this.localeFormats.getDateTimeFormat();
    }

    @Nonnull
    public DateFormat getTimeFormat() {
        return this.localeFormats.getTimeFormat();
    }

    @Nonnull
    public NumberFormat getNumberFormat() {
        return this.localeFormats.getNumberFormat();
    }
}
