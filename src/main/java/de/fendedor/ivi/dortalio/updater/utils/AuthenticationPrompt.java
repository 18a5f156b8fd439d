/*
 * Contract for asking the user for credentials, with a mutable holder for the answer; each field
 * and each return value may be null.
 */
package de.fendedor.ivi.dortalio.updater.utils;

import javax.annotation.Nullable;

public interface AuthenticationPrompt {
    /**
     * With the two-argument constructor, storePassword stays null.
     */
    public static class AuthenticationData {

        @Nullable
        public String user;
        @Nullable
        public String password;

        @Nullable
        public Boolean storePassword;

        public AuthenticationData() {
        }

        public AuthenticationData(@Nullable String user, @Nullable String password) {
            this.user = user;
            this.password = password;
        }

        public AuthenticationData(@Nullable String user, @Nullable String password, @Nullable Boolean storePassword) {
            this.user = user;
            this.password = password;
            this.storePassword = storePassword;
        }
    }

    /**
     * AuthenticatorManager calls this with lockUsername false and empty fields on a first prompt.
     * It passes true with the cached user and password when asking again.
     */
    @Nullable
    AuthenticationData getAuthentication (String windowtitle, String usename, String password, boolean lockUsername);

    @Nullable
    AuthenticationData getAuthentication (String windowtitle, String usename, String password, boolean lockUsername, Boolean storePassword);

    @Nullable
    AuthenticationData getPassword (String windowtitle, String username, String password, boolean lockUsername, Boolean storePassword);
}
