/*
 * Keeps credentials in the operating system's secure store from the Microsoft credential-storage
 * library, and every method tolerates a missing store: writes are skipped and reads yield empty
 * strings.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

import com.microsoft.credentialstorage.SecretStore;
import com.microsoft.credentialstorage.StorageProvider;
import com.microsoft.credentialstorage.model.StoredCredential;

import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandlerManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopCredentialManager implements CredentialManager {
    private static final Logger logger = LoggerFactory.getLogger(ModuleHandlerManager.class);

    /**
     * The store is requested with secure storage required; the constructor and each method treat a
     * null result as no store being available.
     */
    private final SecretStore<StoredCredential> credentialStorage = StorageProvider.getCredentialStorage(
            true, StorageProvider.SecureOption.REQUIRED);

    public DesktopCredentialManager() {
        if (credentialStorage == null) {
            logger.error("No secure credential storage available.");
        }
    }

    @Override
    public void saveCredentials(String credentialsKey, String username, String password) {
        // Null or empty names and passwords are not saved, so any existing entry under the key
        // stays unchanged.
        if (credentialStorage == null || username == null || password == null || username.isEmpty() || password.isEmpty()) {
            return;
        }

        StoredCredential credential = new StoredCredential(username, password.toCharArray());
        try {
            credentialStorage.add(credentialsKey, credential);
            logger.info("Credential Information registered.");
        } finally {
            // Runs in finally, so the credential is cleared even when add throws.
            credential.clear();
        }
    }

    @Override
    public String getUsername(String credentialsKey) {
        String username = "";
        StoredCredential storedCredential = credentialStorage == null ? null : credentialStorage.get(credentialsKey);
        if (storedCredential != null) {
            username = String.valueOf(storedCredential.getUsername());
        }

        return username;
    }

    @Override
    public String getPassword(String credentialsKey) {
        // An empty string, not null, signals a missing store or entry, which callers such as
        // getLoginToken test with isEmpty.
        String password = "";
        StoredCredential storedCredential = credentialStorage == null ? null : credentialStorage.get(credentialsKey);
        if (storedCredential != null) {
            char[] pass = storedCredential.getPassword();
            password = String.valueOf(pass);
        }

        return password;
    }

    @Override
    public void clearCredentials(String credentialsKeys) {
        if (credentialStorage != null) {
            credentialStorage.delete(credentialsKeys);
        }
    }
}
