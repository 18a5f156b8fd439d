/*
 * Pairs a Window setting with a Notifications setting. The Window setting governs how much the
 * updater asks the user and whether its stage is shown, and the Notifications setting decides
 * which message types are displayed. Both are parsed from command-line text by their of methods,
 * and the boolean queries map the five Window values onto behaviours.
 */
package de.fendedor.ivi.dortalio.updater.client;

import de.fendedor.ivi.dortalio.updater.MessageType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class InteractiveLevel {
    /**
     * Manual windows with all notifications; setToDefault copies these two values into an
     * instance.
     */
    public static InteractiveLevel DEFAULT = new InteractiveLevel(Window.MANUAL, Notifications.ALL);

    public static enum Window { // depth determines amount of interaction of user
        MANUAL("manual"), // Shows manual input popups and every popup available
        PARTIALLY_AUTOMATIC("partially_automatic"), // All important manual input popups will be showed and everything
                                                    // else will not be shown.
        AUTOMATIC("automatic"), // None manual input Windows will be showed
        PARTIALLY_HIDDEN("partially_hidden"),
        HIDDEN("hidden");

        private final String text;

        private Window(final String text) {
            this.text = text;
        }

        /**
         * Matches the lower-cased input against the lower-case texts, so "Partially_Hidden" gives
         * PARTIALLY_HIDDEN. An unknown name makes get throw NoSuchElementException, and null input
         * throws NullPointerException.
         */
        public static Window of(String text) {
            return Arrays.stream(Window.values()).filter(w -> w.text.equals(text.toLowerCase())).findFirst().get();
        }
    }

    public static enum Notifications { // depth determines amount of visibility of notifications
        ALL("all", MessageType.INFO, MessageType.WARNING, MessageType.ERROR, MessageType.IMPORTANT_INFO),
        /**
         * MUTE lists no types, so isDisplayed returns false for every message type.
         */
        ONLY_IMPORTANT("only_important", MessageType.ERROR, MessageType.IMPORTANT_INFO), MUTE("mute");

        private final String text;
        private final Set<MessageType> displayedTypes;

        private Notifications(final String text, MessageType... displayedTypes) {
            this.text = text;
            // The varargs are copied into a set, so isDisplayed is a plain membership test.
            this.displayedTypes = new HashSet<>(Arrays.asList(displayedTypes));
        }

        public static Notifications of(String text) {
            return Arrays.stream(Notifications.values()).filter(n -> n.text.equals(text.toLowerCase())).findFirst()
                    .get();
        }
    }

    private Window window;
    private Notifications notifications;

    public InteractiveLevel(Window window, Notifications notifications) {
        this.window = window;
        this.notifications = notifications;
    }

    public boolean isDisplayed(MessageType type) {
        return notifications.displayedTypes.contains(type);
    }

    public boolean isManualAlertAnswer() {
        // True for MANUAL, PARTIALLY_HIDDEN and PARTIALLY_AUTOMATIC, and false for AUTOMATIC and
        // HIDDEN.
        return isManual() || window.equals(Window.PARTIALLY_AUTOMATIC);
    }

    public boolean isManual() {
        // PARTIALLY_HIDDEN counts as manual even though isVisible is false for it. It is also the
        // only level for which isShowWhenUpdateReady is true.
        return window.equals(Window.MANUAL) || window.equals(Window.PARTIALLY_HIDDEN);
    }

    public boolean isVisible() {
        // False only for PARTIALLY_HIDDEN and HIDDEN; UpdaterApp uses it to decide whether to show
        // the stage at start.
        return !window.equals(Window.PARTIALLY_HIDDEN) && !window.equals(Window.HIDDEN);
    }

    public boolean isShowWhenUpdateReady() {
        return window.equals(Window.PARTIALLY_HIDDEN);
    }

    public void setToDefault() {
        window = DEFAULT.window;
        notifications = DEFAULT.notifications;
    }
}
