/*
 * Supplies desktop paths, connections and login data to the updater: directories come from the
 * Configuration singleton, the connection manager from InetConnectionManagerDesktop, and the login
 * token from either the credential store or the configuration. requestPassword ties these to the
 * ClientWindow, first trying the saved password and otherwise showing the authentication panel and
 * blocking until released.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManager;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManagerDesktop;
import de.fendedor.ivi.dortalio.updater.client.ui.wizard.ClientWindow;
import de.fendedor.ivi.dortalio.updater.client.util.FileTools;

import java.io.File;

import net.dortalio.updater.ModuleType;

public class DesktopPlatformTools implements PlatformTools {
    private final Configuration config = Configuration.getInstance();

    private final ClientWindow window;
    private final CredentialManager credentialManager;

    public DesktopPlatformTools(ClientWindow window) {
        this.window = window;
        credentialManager = new DesktopCredentialManager();
    }

    @Override
    public Configuration getConfiguration() {
        return config;
    }

    @Override
    public InetConnectionManager getInetConnectionManager() {
        return InetConnectionManagerDesktop.getInstance();
    }

    @Override
    public String getUpdaterDirectory() {
        return config.getDortalioInstallPath();
    }

    @Override
    public String getDownloadDirectory() {
        return config.getDortalioDownloadPath();
    }

    @Override
    public String getRasterDataDirectory() {
        return config.getInstallPathToDortalioModuleDirectory(ModuleType.RASTER);
    }

    @Override
    public boolean moveFile(File sourceFile, File targetFile) {
        // The target is deleted first because File.renameTo can fail when the target exists. The
        // source is deleted afterwards only if the rename succeeded, and the result reports the rename.
        targetFile.delete();
        boolean result = sourceFile.renameTo(targetFile);
        if (result) {
            sourceFile.delete();
        }
        FileTools.markShellScriptExecutable(targetFile);
        return result;
    }

    @Override
    public String getUsername() {
        return config.getUsername();
    }

    @Override
    public synchronized void requestPassword() {
        String pass = null;
        if (getLoginToken().isEmpty()) {
            // A username and password saved in the configuration are first passed to the
            // controller's checkPassword, without showing any panel.
            if (!config.getUsername().isEmpty() && !config.getPassword().isEmpty()) {
                pass = config.getPassword();
                window.getController().checkPassword(pass, true);
            }

            if (getLoginToken().isEmpty()) {
                // As in the verification chain: shown, or in silent mode the updater exits.
                window.problemOccuredMakeVisible(true);
                window.showPanel(ClientWindow.REQUEST_AUTHENTICATION_PANEL);
                try {
                    Object controller = window.getController();
                    // Blocks on the controller's monitor until another thread calls notify or
                    // notifyAll on it; wait requires holding that monitor, hence the synchronized
                    // block.
                    synchronized (controller) {
                        controller.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getLoginToken() {
        String loginToken;
        // With credential storage enabled, the token is the password stored under the login key,
        // and it is empty if nothing is stored.
        if (config.useLoginCredentialStorage()) {
            loginToken = credentialManager.getPassword(CredentialManager.CREDENTIALS_KEY_LOGIN);
        } else {
            loginToken = config.getLoginToken();
        }
        return loginToken;
    }

    @Override
    public boolean isAndroidOS() {
        return false;
    }
}
