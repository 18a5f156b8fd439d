package de.fendedor.ivi.dortalio.updater.client.handlers;

import com.google.gson.Gson;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManager;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.ChecksumException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.CriticalDownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.DownloadException;
import de.fendedor.ivi.dortalio.updater.client.io.FSTools;
import de.fendedor.ivi.dortalio.updater.client.io.FileMD5Provider;
import de.fendedor.ivi.dortalio.updater.client.io.FileMD5ProviderListener;
import de.fendedor.ivi.dortalio.updater.client.io.ModuleFileFilter;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.utils.StreamTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.dortalio.updater.Module;
import net.dortalio.updater.ModuleType;
import net.dortalio.updater.RequestAuthentication;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponse;
import net.dortalio.updater.inforesponse.InfoResponseModule;
import net.dortalio.updater.updaterequest.UpdateRequest;
import net.dortalio.updater.updaterequest.UpdateRequestModule;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allgemeine Verarbeitung der Module.
 */
public abstract class AbstractModuleHandler implements
		ModuleHandler, FileMD5ProviderListener {
	private static final Logger logger = LoggerFactory.getLogger(AbstractModuleHandler.class);
	
	public static final String FETCHED_MODULES_FILE = "fetchedModules.txt";
	
	/** Pruefsumme wird geprueft. */
	public static final String CHECKING = "checking";
	/** SQL-Datei wird ausgefuehrt. */
	public static final String EXECUTING = "executing";
	/** Auszufuehrende SQL-Datei wird uebersprungen. */
	public static final String SKIP_EXECUTING = "skip_executing";
	/** Download wird gestartet. */
	public static final String DOWNLOADING = "downloading";
	/** Datei wird geschrieben. */
	public static final String WRITING = "writing";
	/** Datei wird kopiert. */
	public static final String COPYING = "copying";
	/** Datei wird geloescht. */
	public static final String DELETING = "deleting";
	/** Bei Fehler wird Backup-Datei wiederhergestellt. */
	public static final String RESTORING = "restoring";
	/** Backup-Datei wird erstellt. */
	public static final String BACKUP = "backup";
	public static final String MODIFYING = "modifying";
	/** Shortcuts deren Datei bzw. Ordner geloescht wird. */
	public static final String REMOVING_SHORTCUTS_OF_DELETED_FILES = "removing_shortcuts_of_deleted_files";
	/** Shortcuts, die nicht mehr angelegt werden. */
	public static final String REMOVING_SHORTCUTS_NOT_SPECIFIED_ANYMORE = "removing_shortcuts_not_specified_anymore";
	/** Shortcuts mit Shortcut-Modul anlegen. */
	public static final String CREATING_ALL_SHORTCUTS = "creating_all_shortcuts";
	/** Shortcut mit sich veraendertem (neu angelegtem) Modul anlegen. */
	public static final String CREATING_SINGLE_SHORTCUT = "creating_single_shortcut";
	
	/** Zu loeschende, die ausgelassen werden sollen */
	public static final String DELETING_UNIGNORED = "deleting_unignored";


	/** Buffergroesse das Downloads. */
	private static final int BUFFER_SIZE = 1024*1024;
	/** Statischer Buffer fuer Kopieroperationen. */
	private static final byte[] buf = new byte[BUFFER_SIZE];
	/** Anzahl der wiederholten Versuche eine Datei herunterzuladen */
	private static final int maxTries = 3;

	/** Typ der ModuleHandler-Implementation. */
	protected final ModuleType type;
	/** Liste mit ModuleHandler-Listenern. */
	protected final List<ModuleHandlerListener> listeners = new ArrayList<>();
	/** Platformspezifische Schnittstelle. */
	protected final PlatformTools platformTools;
	/** InetConnectionManager des verwendeten PlatformTools. */
	private InetConnectionManager icm;
	/** Konfiguration des Updaters. */
	protected final Configuration config;
	/** Liste mit Modulen, die installiert werden. */
	protected List<InfoResponseModule> infoResponseModules = new ArrayList<>();
	/** Liste mit Modulen, die geloescht werden. */
	protected List<InfoResponseModule> deleteModules = new ArrayList<>();
	/** Schritt, der gerade bearbeitet wird (fuer Listener-Benachrichtigung). */
	protected ProcessingStep currentMD5CheckingStep = null;
	/** Filter fuer die Dateien des Modultyps. */
	protected ModuleFileFilter filter;
	/** Gibt an, ob die Ausfuehrung abgebrochen wurde. */
	private boolean canceled = false;

	@Override
	public abstract boolean doInstall();

	@Override
	public abstract boolean doOfflineInstall();

	@Override
	public abstract List<InfoRequestModule> getInfoRequestModules();

	/**
	 * Konstruktor.
	 *
	 * @param type
	 * @param platformTools
	 */
	protected AbstractModuleHandler(ModuleType type, PlatformTools platformTools) {
		this.type = type;
		this.platformTools = platformTools;
		this.config = platformTools.getConfiguration();
		this.icm = platformTools.getInetConnectionManager();
		this.filter = new ModuleFileFilter(type);
	}

	@Override
	public void addListener(ModuleHandlerListener listener) {
		listeners.add(listener);
	}

	@Override
	public ModuleType getType() {
		return type;
	}

	@Override
	public  void init(){
		this.infoResponseModules = new ArrayList<>();
		this.currentMD5CheckingStep = null;
	}
	
	@Override
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public boolean isCanceled() {
		return this.canceled;
	}
	
	/**
	 *
	 * @return Aufbereitete Authentifizierungsdaten
	 */
	private RequestAuthentication createRequestAuthentication() {
		RequestAuthentication authentication = new RequestAuthentication();
		authentication.setUsername(platformTools.getUsername());
		String token = platformTools.getLoginToken();
		if (!token.equals("")) {
			authentication.setLoginToken(token);
		} else {
			platformTools.requestPassword();
			token = platformTools.getLoginToken();
			authentication.setLoginToken(token);
		}
		return authentication;
	}

	@Override
	public int getCountUpdateSteps() {
		if(!isAnythingToUpdate()){
			return 0;	
		}else{
			return 4 * infoResponseModules.size() + deleteModules.size();
		}
	}
	
	@Override
	public boolean doUpdateRequest() throws DownloadException, CriticalDownloadException {
		inforesponseModules: for (InfoResponseModule module : infoResponseModules) {
			if (canceled) {
				break inforesponseModules;
			}
			if(moduleIsInTempDir(module)) {
				String stepName = module.getFilePath() + "\t"
					+ module.getModuleType() + "\t" + DOWNLOADING;
				fireStepStarted(stepName);
				fireStepFinished(stepName);
				stepName = module.getFilePath() + "\t"
					+ module.getModuleType() + "\t" + WRITING;
				fireStepStarted(stepName);
				fireStepFinished(stepName);
				stepName = module.getFilePath() + "\t"
					+ module.getModuleType() + "\t" + CHECKING;
				fireStepStarted(stepName);
				fireStepFinished(stepName);
				continue inforesponseModules;
			} else {
				String resource = config.getServerUpdateResource();
				for(int tries = 0; tries < maxTries; tries++) {
					String stepName = module.getFilePath() + "\t"
							+ module.getModuleType() + "\t" + DOWNLOADING;
					fireStepStarted(stepName);
					HttpURLConnection conn = null;
					try {

						new File(platformTools.getDownloadDirectory()).mkdirs();
						File downloadFile = getDownloadedFile(module);
							//  Truncate more bytes of the (partially) downloaded file.
							if(downloadFile.exists()) {
								try(FileOutputStream fout = new FileOutputStream(downloadFile, true);
									FileChannel outChan = fout.getChannel()) {
									long newSize = Math.max(0L, downloadFile.length() - BUFFER_SIZE);
									logger.info("Truncation file '{}' from site {} to size {}", downloadFile.getName(), downloadFile.length(), newSize);
									outChan.truncate(newSize);
								} catch(IOException e) {
									logger.error("Could not truncate downloaded file '{}'. It will be deleted!", downloadFile.getName(), e);
									// Something went wrong -> delete file
									downloadFile.delete();
								}
							}

							try {
								conn = icm.openHttpConnetionToServer(resource);
							} catch (IOException e) {
								logger.error("Could not open connection", e);
								throw new DownloadException(e.getMessage(), e);
							}
							try {
								conn.setRequestMethod("POST");
							} catch (ProtocolException e) {
								logger.error("POST not supported?", e);
								throw new DownloadException(e.getMessage(), e);
							}
							conn.setDoOutput(true);
							long nextByte = moduleIsPartiallyLoaded(module);
							conn.setRequestProperty("Range", new Long(nextByte)
									.toString());
							logger.debug("Setting range header in request to {}", nextByte);
							logger.debug(" Update URL = " + conn.getURL());

							conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
							conn.setRequestProperty("Accept", "*/*");

							logger.debug("Request properties {}", conn.getRequestProperties());

							UpdateRequest request = createUpdateRequest(module);

							int statusCode = -1;
							// Eigentlicher Update-Request
						try (OutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
							logger.debug("Sending update request...");

							Gson gson = new Gson();
							String infojson = gson.toJson(request);

							OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
							osw.write(infojson);
							osw.flush();
							osw.close();
							statusCode = conn.getResponseCode();
							logger.info("Received status code " + conn.getResponseCode());
						} catch (IOException e) {
							logger.error("Error while UpdateRequest", e);
							throw new DownloadException(e);
						}

						String errorMsg = "";
						if (statusCode != 200) {
							// kann null sein wenn kein Stream verfuegbar
							// ist
							try (InputStream in = conn.getErrorStream()) {
								if (in != null) {
									byte[] bytes = StreamTools.readInputStream(in);
									if (bytes != null) {
										errorMsg = new String(bytes);
										logger.warn("Error message from server: {}", errorMsg);
									}
								}
							} catch (IOException e) {
								logger.warn("Error while reading error stream", e);
							}
						}
						if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							throw new DownloadException(
									"Authentifizierung fehlgeschlagen.\n\n"
											+ errorMsg);
						} else if (statusCode != HttpURLConnection.HTTP_OK) {
							throw new DownloadException(
									"Update fehlgeschlagen: " + statusCode
											+ "\n\n" + errorMsg);
						}

						// Daten speichern
						long beginRange = 0;
						long endRange = Long.MAX_VALUE;

						String contentRange = conn.getHeaderField("Content-Range");
						logger.debug("Content-Range header is {}", contentRange);
						logger.debug("Content-Length header is {}", conn.getHeaderField("Content-Length"));
						if ((contentRange != null) && (contentRange.length() > 0)) {
							String[] split = contentRange.substring(
									"bytes ".length()).split("-");
							beginRange = Long.parseLong(split[0]);
							if (split.length == 3){
								split[1] = "-" + split[2];
							}
							endRange = Long
									.parseLong(split[1].split("/")[0]);
						}
						logger.debug("Receiving content range: {}",
								beginRange);

						boolean appendToOutputFile = (beginRange == moduleIsPartiallyLoaded(module)
								&& beginRange != 0);
						String md5String = conn.getHeaderField("Content-MD5");
						logger.debug("Receiving MD5: {}", md5String);
						long bytesRead = beginRange;

						if (appendToOutputFile)
							logger.debug("Appending to output file...");

						logger.info("loading in to file {}",
								downloadFile.getAbsolutePath());

						// Write the last modification date of the download
						// to a file
						File dateFile = new File(downloadFile
								.getAbsolutePath() + ".date");
						String date = String.valueOf(module.getDate());
						try (FileOutputStream out = new FileOutputStream(
								dateFile)) {
							out.write(date.getBytes());
							out.flush();
						} catch (IOException e) {
							logger.warn("Could not write into {}.",
									dateFile, e);
						}
						long bytesTotallyRead = 0;

						// Write the file from the input stream into
						// downloadFile
						try (FileOutputStream out = new FileOutputStream(
								downloadFile, appendToOutputFile);
										InputStream in = conn.getInputStream()) {
											fireStepProcess(stepName, bytesRead, endRange);
											int size;
											int bufSize = BUFFER_SIZE;
											logger.debug("Using buffer size " + bufSize + ".");
											while ((size = in.read(buf)) != -1) {
												bytesTotallyRead += size;
												bytesRead += size;
												fireStepProcess(stepName, bytesRead, endRange);
												out.write(buf, 0, size);
											}
											out.flush();
						} catch (Throwable e) {
							if (tries < maxTries - 1){
								logger.warn("Download error:", e);
								logger.warn("Trying again...");
								continue;
							}else{
								logger.error("Failed to write downloading file.", e);
								throw new DownloadException("Failed to write downloading file.", e);
							}

						}
						if (endRange != Long.MAX_VALUE && downloadFile.length() != endRange + 1) {
							String msg = "Downloaded file ("
									+ downloadFile.getName()
									+ ") size not correct. Got "
									+ downloadFile.length()
									+ " - Expected: " + (endRange + 1);
							logger.warn(msg);
							if(downloadFile.length() > endRange || bytesTotallyRead <= 0) {
								throw new DownloadException(msg);
							} else {
								logger.warn("Downloaded file to small! But some byte where loaded, so trying again!");
								// this try didn't count
								tries--;
								continue;
							}
						} else {
							fireStepFinished(stepName);
						}

						String encoding = conn.getHeaderField("Content-Encoding");
						try {
							if (encoding != null && encoding.length() > 0
									&& "gzip".equals(encoding)) {
								logger.debug("Wrote output file, decompressing...");
								// Entpacken und speichern
								try (InputStream inStream = new FileInputStream(
										downloadFile);
												InputStream inBuf = new BufferedInputStream(inStream,
														BUFFER_SIZE);
												InputStream in = new GZIPInputStream(inBuf)) {
													logger.debug("UpdateCommand.java:\twriting downloaded file.");
													writeDownloadedFile(request.getModule(), in, md5String, endRange+1);
													in.close();
								} catch (IllegalStateException | IOException e) {
									throw new DownloadException(e.getMessage(), e);
								}
							} else {
								renameDownloadedFile(request.getModule(), downloadFile , endRange+1, md5String);
							}
						} catch(DownloadException e) {
							downloadFile.delete();
							dateFile.delete();
							if(tries < maxTries - 1) {
								logger.warn("Download error:", e);
								logger.warn("Trying again...");
								continue;
							} else {
								logger.error("Failed to donwload file.", e);
								throw e;
							}
						}

						// delete the download file and the dateFile
						downloadFile.delete();
						dateFile.delete();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}

					// successfully downloaded
					break;

				}
				writeModuleToFetchedModulesFile(module);
				informDownloadProgress();
			}
		}
		return true;
	}


	/**
	 * Writes the given modules file path and download date to the
	 * 'fetchedModules.txt' file using a file lock.
	 *
	 * @param module
	 *            The module.
	 */
	protected void writeModuleToFetchedModulesFile(Module module) throws CriticalDownloadException {
		File listFile = new File(platformTools.getDownloadDirectory(),
				FETCHED_MODULES_FILE);
		try (FileOutputStream fos = new FileOutputStream(listFile, true)) {
			int i = 0;
			try {
				for (; i < 100; i++) {
					// Try 100 times to get the lock. Otherwise something must have
					// gone wrong.
					try (FileLock lock = fos.getChannel().tryLock()) {
						if (lock == null) {
							Thread.sleep(10);
							continue;
						}

						fos.write((module.getFilePath() + "\t"
								+ type + "\t" + module.getDate())
								.getBytes());
						fos.write('\r');
						fos.write('\n');
						fos.flush();

						lock.release();
						break;
					} catch (OverlappingFileLockException e1) {
						Thread.sleep(10);
					}
				}
			} catch (InterruptedException e) {
				logger.warn("Writing of file {} was interrupted.",
						listFile.getName(), e);
				Thread.currentThread().interrupt();
				throw new CriticalDownloadException("Writing of file "
						+ listFile.getName() + " was interrupted.", e);
			}
			if (i == 100) {
				String message = "Could not lock file "
						+ listFile.getAbsolutePath();
				logger.error(message);
				throw new CriticalDownloadException(message);
			}
		} catch (IOException e) {
			logger.error("Failed to write file {}", listFile.getName(), e);
			throw new CriticalDownloadException("Fehler beim Schreiben der Datei "
					+ listFile.getName(), e);
		}
	}

	/**
	 * Renames the downloaded file to its proper place.
	 * 
	 * @param module
	 *            The module.
	 * @param length
	 *            The length of the file
	 * @param md5String
	 *            Received MD5 header
	 * @throws DownloadException
	 *             Upon error.
	 */
	private void renameDownloadedFile(Module module, File downloadFile, long length, String md5String)
			throws DownloadException {
		long lastModified = module.getDate();
		logger.debug("***\tReceiving update, lastMod is {}",
				lastModified);

		FileMD5Provider md5Provider = new FileMD5Provider(this);
		String stepName = module.getFilePath() + "\t"
				+ module.getModuleType() + "\t" + CHECKING;
		fireStepStarted(stepName);
		currentMD5CheckingStep = new ProcessingStep(stepName);
		currentMD5CheckingStep.updateProgress(0, length);
		// Pruefen, ob beim Download alles ok gelaufen ist
		String md5New = md5Provider.getMD5Base64String(downloadFile);
		if (!md5String.equals(md5New)) {
			downloadFile.delete();
			new File(downloadFile.getAbsolutePath() + ".date").delete();
			logger.error(
					"File {} has wrong check sum: Got: {}  -  Expected: {}.",
					downloadFile, md5New, md5String);
			throw new ChecksumException(downloadFile.getName()
					+ ": Prüfsumme ist nicht korrekt.");
		}
		currentMD5CheckingStep = null;
		fireStepFinished(stepName);

    stepName = module.getFilePath() + "\t" + module.getModuleType() + "\t"
		+ WRITING;
fireStepStarted(stepName);
String dirName = getModuleTypeDownloadDirectoryPath();
File dir = new File(dirName);
File updateFile = new File(dir, module.getFilePath());
if (!isInsideDirectory(dir, updateFile)) {
	downloadFile.delete();
	String message = "File path '" + module.getFilePath()
			+ "' is outside of directory '" + dirName + "'.";
	logger.error(message);
	throw new DownloadException(message);
}
// generates the directories where updateFile lives in
boolean dirCreated = updateFile.getParentFile().mkdirs();
if (dirCreated) {
	logger.debug("Directory '" + updateFile.getParent()
			+ "' successfully created.");
} else if (!updateFile.getParentFile().exists()) {
	// if the directories already existed it is also ok
	// mkdirs returns false
	String message = "Directory '" + updateFile.getParent()
			+ "' couldn't be created.";
	logger.error(message);
	throw new DownloadException(message);

} else {
	logger.debug("Directory '" + updateFile.getParent()
			+ "' already exists.");
}
updateFile.delete();
try {
	FileUtils.moveFile(downloadFile, updateFile);
} catch (IOException e) {
	logger.error("Could not move file '{}' to '{}'", downloadFile, updateFile, e);
	throw new DownloadException(e.getMessage(), e);
}
fireStepFinished(stepName);
		
updateFile.setLastModified(lastModified + 1000);
dir.setLastModified(lastModified + 1000);
}

	/**
	 * Dekomprimiert und schreibt das Update.
	 *
	 * @param module
	 *            The module.
	 * @param inStream
	 *            Input-Stream direkt vom Request.
	 * @param md5
	 *            MD5-Pruefsumme des Moduls
	 * @throws DownloadException
	 *             Upon error.
	 */
	private void writeDownloadedFile(UpdateRequestModule module, InputStream inStream, String md5, long length)
			throws DownloadException {
		long lastModified = module.getDate();
		logger.debug("***\tReceiving update, lastMod is {}",
				lastModified);

		// Datei entpacken und schreiben
		String stepName = module.getFilePath() + "\t"
				+ module.getModuleType() + "\t" + WRITING;
		fireStepStarted(stepName);

		FileMD5Provider md5Provider = new FileMD5Provider(this);

		String dirName = getModuleTypeDownloadDirectoryPath();
		File dir = new File(dirName);
		File updateFile = new File(dir, module.getFilePath());
		if (!isInsideDirectory(dir, updateFile)) {
			String message = "File path '" + module.getFilePath()
					+ "' is outside of directory '" + dirName + "'.";
			logger.error(message);
			throw new DownloadException(message);
		}
		// generates the directories where updateFile lives in
		boolean dirCreated = updateFile.getParentFile().mkdirs();
		if (dirCreated) {
			logger.debug("Directory '" + updateFile.getParent()
					+ "' successfully created.");
		} else if (!updateFile.getParentFile().exists()) {
			// if the directories already existed it is also ok
			// mkdirs returns false
			String message = "Directory '" + updateFile.getParent()
					+ "' couldn't be created.";
			logger.error(message);
			throw new DownloadException(message);

		} else {
			logger.debug("Directory '" + updateFile.getParent()
					+ "' already exists.");
		}

		try {
			logger.debug("Trying to create file '" + updateFile.getName()
					+ "'.");
			if (!updateFile.exists()) {
				updateFile.createNewFile();
			}
		} catch (IOException e) {
			logger.error("{}", e);
			throw new DownloadException("Failed to write downlod file.", e);
		}

		try (FileOutputStream writer = new FileOutputStream(updateFile)) {
			logger.debug("Trying to decompress and write downloaded file for module '"
					+ module.getFilePath() + "'.");

			int size;
			long bytesRead = 0;
			int bufSize = BUFFER_SIZE;
			logger.debug("Using buffer size " + bufSize + ".");
			while ((size = inStream.read(buf)) != -1) {
				writer.write(buf, 0, size);
				bytesRead += size;
				fireStepProcess(stepName, bytesRead, length);
			}
			writer.flush();
		} catch (IOException e) {
			logger.error("{}", e);
			throw new DownloadException(e);
		}
		fireStepFinished(stepName);

		// Pruefen, ob beim Download alles ok gelaufen ist
		stepName = module.getFilePath() + "\t"
				+ module.getModuleType() + "\t" + CHECKING;
		fireStepStarted(stepName);
		currentMD5CheckingStep = new ProcessingStep(stepName);
		currentMD5CheckingStep.updateProgress(0, length);
		if (!md5.equals(md5Provider.getMD5Base64String(updateFile))) {
			updateFile.delete();
				logger.error("File {} has not been downloaded correctly.",
						updateFile);
				throw new ChecksumException(updateFile.getName()
						+ ": Prüfsumme ist nicht korrekt.");
		}
		currentMD5CheckingStep = null;
		fireStepFinished(stepName);
		updateFile.setLastModified(lastModified + 1000);
		dir.setLastModified(lastModified + 1000);
	}

	public void recDeleteOnModuleType() {
		logger.debug("Started deleting " + deleteModules.size() + " " + type + " modules");
		for (InfoResponseModule module : deleteModules) {
			File moduleDir = new File(config.getInstallPathToDortalioModuleDirectory(module.getModuleType()));
			File file = new File(config.getInstallPathToDortalioModuleDirectory(module.getModuleType()) + File.separator + module.getFilePath());
			if (!isInsideDirectory(moduleDir, file)) {
				logger.warn("Skipping deletion of '{}', it is outside of directory '{}'.",
						module.getFilePath(), moduleDir.getAbsolutePath());
				continue;
			}
			deleteFileRec(file);
		}
	}

	/**
	 * Checks whether the given file lies within the given directory.
	 *
	 * @param dir the directory
	 * @param file the file
	 * @return {@code true} if the file is located below the directory
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			logger.warn("Could not resolve path of {}", file, e);
			return false;
		}
	}

	public void deleteFileRec(File file) {

		// get the moduleFilePath from the complete absolute file path and
		// remove the leading directories up to the first backslash
		String moduleFilePath = file.getAbsolutePath().substring(
				config.getDortalioInstallPath().length());
		moduleFilePath = moduleFilePath.substring(moduleFilePath.indexOf("\\") + 1);
		if (moduleFilePath.startsWith(File.separator)
				|| moduleFilePath.startsWith("/")
				|| moduleFilePath.startsWith("\\")) {
			moduleFilePath = moduleFilePath.substring(1,
					moduleFilePath.length());
		}

		String stepName;
		if (file.getName().endsWith(".sql")) {
			stepName = moduleFilePath + "\t" + type + "\t"
					+ SKIP_EXECUTING;
			fireStepStarted(stepName);
			fireStepFinished(stepName);
		}
		stepName = moduleFilePath + "\t" + type + "\t" + DELETING;
		fireStepStarted(stepName);
		if (file.exists()) {
			if (file.isDirectory()) {
				try {
					FileUtils.deleteDirectory(file);
					logger.info("Deleted directory " + file.getAbsolutePath());
				} catch (IOException e) {
					logger.error("Couldn't delete directory "
							+ file.getAbsolutePath(), e);
				}
			} else {
				file.delete();
				logger.info("Deleted file " + file.getAbsolutePath());
			}
		}
		fireStepFinished(stepName);
	}

	@Override
	public void setDeleteModules(List<InfoResponseModule> deleteModules) {
		this.deleteModules = new ArrayList<>();
		for(int i = 0; i < deleteModules.size(); i++){
			InfoResponseModule module = deleteModules.get(i);
			if(module.getModuleType() == type){
				this.deleteModules.add(module);
				
				// Check whether the parent directory of the current module consists solely of module files to delete
				// If that is the case all those module files need to be deleted and
				// a module for the parent directory is added to the delete module list
				File parent = new File(config.getInstallPathToDortalioModuleDirectory(module.getModuleType()) + File.separator + module.getFilePath()).getParentFile();
				File installDir = new File(config.getDortalioInstallPath());
				if(!parent.getParentFile().getAbsolutePath().equals(installDir.getAbsolutePath())){
					String parentModulePath = parent.getAbsolutePath().substring(config.getInstallPathToDortalioModuleDirectory(module.getModuleType()).length()).replace('\\', '/');
					if(parentModulePath.startsWith("/") || parentModulePath.startsWith("\\")){
						parentModulePath = parentModulePath.substring(1);
					}
					List<Integer> childrenIndexes = new ArrayList<>();
					parentCheck: {
						for(String file : parent.list()){
							String moduleFilePathToCheck = parentModulePath + '/' + file;
							Optional<InfoResponseModule> containedModule = this.deleteModules.stream().filter(m -> m.getFilePath().equals(moduleFilePathToCheck)).findFirst();
							if(!containedModule.isPresent()){
								// It is possible that there are files on the client that aren't modules, so reject whole approach if one is encountered
								// i.e. don't do anything and jump to the next module
								break parentCheck;
							}else{
								childrenIndexes.add(this.deleteModules.indexOf(containedModule.get()));
							}
						}
						// Sort and reverse so that higher indexes occur first and deleting them doesn't influence the other elements' indexes
						childrenIndexes.sort((i1, i2) -> i2 - i1);
						for(int index : childrenIndexes){
							this.deleteModules.remove(index);
						}
						InfoResponseModule deleteModule = new InfoResponseModule();
						deleteModule.setComment("");
						deleteModule.setFilePath(parentModulePath);
						deleteModule.setModuleType(module.getModuleType());
						deleteModule.setPermitted(true);
						deleteModule.setDate(System.currentTimeMillis());
						deleteModule.setSize(-1);
						deleteModules.add(deleteModule);
					}
				}
			}
		}
	}

	protected void recInstallOnModuleType() {
		logger.debug("Started installing " + infoResponseModules.size() + " " + type + " modules");
		recInstall(
				config.getDownloadPathToDortalioModuleDirectory(type),
				config.getInstallPathToDortalioModuleDirectory(type));
	}

	protected void recInstall(String downloadDirPath, String installDirPath) {
		File downloadDir = new File(downloadDirPath);
		if (!downloadDir.exists() || !downloadDir.isDirectory()) {
			return;
		}

		String[] content = downloadDir.list();
		if (content == null) {
			return;
		}

		for (File subDir : downloadDir.listFiles()) {
			if (subDir.isDirectory()) {
				recInstall(downloadDirPath + File.separator + subDir.getName(), installDirPath + File.separator + subDir.getName());
				new File(installDirPath + File.separator + subDir.getName()).setLastModified(subDir.lastModified());
				subDir.delete();
			}
		}


		File downloadModuleDir = new File(getModuleTypeDownloadDirectoryPath());

		File installDir = new File(installDirPath);
		if (!installDir.exists()) {
			installDir.mkdirs();
		}

		for (File file : downloadDir.listFiles()) {
			if (file.getName().equals("Thumbs.db")) {
				file.delete();
				continue;
			}
			if (file.getName().endsWith(".bin") || file.isDirectory()) {
				continue;
			}

			// get the moduleFilePath from the complete absolute file path and
									// remove the module type download directory
									String moduleFilePath = null;
									try {
										moduleFilePath = file.getCanonicalPath().substring(
												downloadModuleDir.getCanonicalPath().length());
									} catch (IOException e) {
										logger.error("", e);
										moduleFilePath = file.getAbsolutePath().substring(
												downloadModuleDir.getAbsolutePath().length());
									}
									if (moduleFilePath.startsWith(File.separator)
											|| moduleFilePath.startsWith("/")
											|| moduleFilePath.startsWith("\\")) {
										moduleFilePath = moduleFilePath.substring(1,
												moduleFilePath.length());
									}

									// Move the file
									String stepName = moduleFilePath + "\t" + type + "\t"
											+ COPYING;
									fireStepStarted(stepName);

									File targetFile = new File(installDirPath + File.separator
											+ file.getName());
									platformTools.moveFile(file, targetFile);

									fireStepFinished(stepName);
								}
							}

							@Override
							public boolean isAnythingToUpdate() {
								if (infoResponseModules == null) {
									return false;
								}
							return !infoResponseModules.isEmpty() || !deleteModules.isEmpty();
							}

							/**
							 * Creates a update request containing authentication credentials for a specific module.
							 *
							 * @param module
							 * @return
							 */
							private UpdateRequest createUpdateRequest(InfoResponseModule module) {
								// Update-Request on server
								UpdateRequestModule updateModule = new UpdateRequestModule();
								updateModule.setModuleType(module.getModuleType());
								updateModule.setFilePath(module.getFilePath());
								updateModule.setDate(module.getDate());

								UpdateRequest updateRequest = new UpdateRequest();
								updateRequest.setModule(updateModule);
								updateRequest.setAuthentication(createRequestAuthentication());

								return updateRequest;
							}

							/**
								* Checks whether the module to be downloaded is already in the temp download directory.
								*
								* @param module the module to check
								* @return {@code true} if the module was already downloaded and {@code false} if not.
								* @throws DownloadException if an exception occurs while reading
								* 		the {@code fetchedModules.txt} file in the download directory
								*/
							private boolean moduleIsInTempDir(Module module) throws DownloadException {
								logger.debug("Checking if module is in temp dir...");
								File file = new File(platformTools
										.getDownloadDirectory(), FETCHED_MODULES_FILE);
								if (file.exists() && file.isFile()) {
									try (BufferedReader reader = new BufferedReader(new FileReader(file))){
										String line;
										while ((line = reader.readLine()) != null) {
											logger.debug("Read line: {}", line);

											String[] split = line.split("\t");
											if (split.length != 3) {
												continue;
											}
											ModuleType typeString = null;
											typeString = ModuleType.valueOf(split[1]);
											if (split[0].equals(module
													.getFilePath())
													&& typeString == module
													.getModuleType()
													&& Long.parseLong(split[2]) >= module
													.getDate()) {
												logger.debug("Module {} has already been loaded.",
														module.getFilePath());
												return true;
											}
										}
									} catch (IOException | IllegalArgumentException e) {
										// remove the last files in order to avoid errors
										FSTools fsTools = new FSTools(platformTools);
										fsTools.recRemove(new File(platformTools.getDownloadDirectory()));
											
										logger.error("{}", e);
										throw new DownloadException("Fehler beim Lesen der Datei "
												+ file.getName(), e);
									}
								}
								return false;
							}

							/**
							 * Returns a handle to the downloaded file.
							 *
							 * @param module The module.
							 * @return The {@code File} object.
							 */
							private File getDownloadedFile(Module module) {
								return new File(platformTools
											.getDownloadDirectory()
											+ File.separator
											+ module.getFilePath().replace("/", "_")
											+ "_"
											+ module.getModuleType()
											+".bin");
							}

							/**
							 * Checks whether the given module has been partially loaded and if so where to start the
							 * HTTP Content-Range
							 *
							 * @param module
							 * @return nextByte for the HTTP content range to start at
							 */
							private long moduleIsPartiallyLoaded(Module module) {
								File specFile = getDownloadedFile(module);
								File dateFile = new File(specFile.getAbsolutePath() + ".date");
								if (specFile.exists() && dateFile.exists()) {
									String dateString = "";
									long date;
									// read the last modified date of the file
									// that specFile has been loaded from
									try (FileInputStream in = new FileInputStream(dateFile)) {
										int read;
										while ((read = in.read()) != -1) {
											dateString += (char) read;
										}
										date = Long.parseLong(dateString);
									} catch (Exception e) {
										// If something is wrong with the date file, delete
										// it and the corresponding download because we cannot be
										// sure whether corruption on the disk happened
										logger.warn("Error reading {}",
												dateFile, e);
										dateFile.delete();
										specFile.delete();
										return 0;
									}
									if (specFile.lastModified() >= module.getDate()
											&& date == module.getDate()) {
										// Compare the last modified date
										// If it corresponds to the one already loaded
										// return its length
										return specFile.length();
									} else {
										// delete specFile and dateFile if
										// outdated or not loaded completely
										specFile.delete();
										dateFile.delete();
										return 0;
									}
								} else {
									// if one of the two files is missing delete both
									dateFile.delete();
									specFile.delete();
									return 0;
								}
							}

							/**
							 * Gibt die Liste der zu installierenden Module zurueck.
							 *
							 * @return Liste der zu installierenden Module
							 */
							public List<InfoResponseModule> getInfoResponseModules() {
								return infoResponseModules;
							}

							/**
							 * Returns the download directory for the modules of this type as a path
							 * @return
							 */
							@Override
							public String getModuleTypeDownloadDirectoryPath() {
								return config.getDownloadPathToDortalioModuleDirectory(type);
							}

							/**
							 * Returns the install directory for the modules of this type as a path
							 * @return
							 */
							@Override
							public String getModuleTypeInstallDirectoryPath() {
								return config.getInstallPathToDortalioModuleDirectory(type);
							}

							/**
							 * Setzt die eigene Modulliste auf die Module des eigenen Typs aus der uebergebenen Liste.
							 *
							 * @param infoResponses
							 *            Liste der Module
							 */
							@Override
							public void delegateModulesToHandler(List<InfoResponseModule> infoResponses) {
								List<InfoResponseModule> modules = new ArrayList<>();
								for (InfoResponseModule module : infoResponses) {
									if (module.getModuleType().equals(type)) {
										modules.add(module);
									}
								}
								this.infoResponseModules = modules;
							}

							@Override
							public void setGotUpdaterOrJvmUpdate() {
							}

							@Override
							public long getAdditionalBackupSize() {
								return 0;
							}

							@Override
							public void restore() throws IOException {
							}
							
							/**
							 * Truncates the module list of this {@link ModuleHandler} so that it only contains modules that are also in the given list.
							 * 
							 * @param infoResponses 
							 * 			List with all modules for which the module list needs to be truncated.
							 */
							@Override
							public void truncateInfoResponse(List<InfoResponseModule> infoResponses) {
								if (infoResponseModules == null) {
									return;
								}
								ArrayList<InfoResponseModule> newList = new ArrayList<>();
								for (InfoResponseModule module : infoResponseModules) {
									if (infoResponses.contains(module)) {
										newList.add(module);
									}
								}
								this.infoResponseModules = newList;
							}

							@Override
							public void informProgress(FileMD5Provider provider, long bytesRead) {
								if(currentMD5CheckingStep == null) return;
								currentMD5CheckingStep.updateProgress(bytesRead);
								fireStepProcess(currentMD5CheckingStep.getName(),
										currentMD5CheckingStep.getDone(), currentMD5CheckingStep.getTotal());
							}
							
							protected void fireInfoRequestDone(InfoResponse response) {
								for(ModuleHandlerListener listener : listeners) {
									listener.informInfoRequestDone(this, response);
								}
							}
							
							protected void fireStepProcess(String name, long processed, long total) {
								for(ModuleHandlerListener listener : listeners) {
									listener.informStepProcess(this, name, processed, total);
								}
							}
							
							protected void fireStepStarted(String name) {
								for(ModuleHandlerListener listener : listeners) {
									listener.informStepStarted(this, name);
								}
							}
							
							protected void fireStepFinished(String name) {
								for(ModuleHandlerListener listener : listeners) {
									listener.informStepFinished(this, name);
								}
							}
							
							protected void informDownloadProgress() {
								for (ModuleHandlerListener listener : listeners) {
									listener.informDownloadProgress(this);
								}
							}
							}
