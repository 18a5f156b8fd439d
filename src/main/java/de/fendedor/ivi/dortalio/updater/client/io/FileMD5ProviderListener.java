package de.fendedor.ivi.dortalio.updater.client.io;

/**
 * Interface for listening to updates of the progress in calculating the MD5 hash of a file.
 * 
 * @see {@link FileMD5Provider}
 */
public interface FileMD5ProviderListener {
    /**
     * This method informs all updates to the MD5 progress.
     * 
     * @param fileMD5Provider
     *            The provider calculating the hash.
     * @param bytesRead
     *            The number of consumed bytes in the file.
     */
    void informProgress(FileMD5Provider fileMD5Provider, long bytesRead);
}
