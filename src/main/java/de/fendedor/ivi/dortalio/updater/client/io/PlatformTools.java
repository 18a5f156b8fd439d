/*
 * Platform-specific services the updater client needs: configuration, a network connection
 * manager, install, download and raster directories, file moving, and the user's name and login
 * token, with requestPassword to obtain one.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManager;

import java.io.File;

public interface PlatformTools {
    Configuration getConfiguration();

    public InetConnectionManager getInetConnectionManager();

    public String getUpdaterDirectory();

    public String getDownloadDirectory();

    public String getRasterDataDirectory();

    public boolean moveFile(File sourceFile, File targetFile);

    public String getUsername();

    public void requestPassword();

    public String getLoginToken();
    
    public boolean isAndroidOS();
}
