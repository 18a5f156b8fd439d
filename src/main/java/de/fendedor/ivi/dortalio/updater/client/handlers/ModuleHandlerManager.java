/*
 * Coordinates one update run across several module handlers: asks the server which modules are
 * available, checks disk space, hands the permitted modules to the handlers, then drives their
 * download and install phases. doInfoRequest must run first, because it builds
 * allPermittedInfoResponseModules, which checkDownloadSize, delegateModulesToHandlers,
 * truncateInfoResponse and informInfoRequestDone all read or extend. doUpdate, doOfflineInstall
 * and restoreDB each reset the step list and counters before the handlers start calling back. The
 * handlers report step and download progress through the ModuleHandlerListener callbacks, and the
 * manager turns these into aggregated events for its own ModuleHandlerManagerListener list.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers;

import com.google.gson.Gson;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.InetConnectionManager;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.CriticalDownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.DownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.ModuleConfigurationException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.ResponseException;
import de.fendedor.ivi.dortalio.updater.client.io.CredentialManager;
import de.fendedor.ivi.dortalio.updater.client.io.FSTools;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.utils.StreamTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.dortalio.updater.Module;
import net.dortalio.updater.ModuleType;
import net.dortalio.updater.Platform;
import net.dortalio.updater.RequestAuthentication;
import net.dortalio.updater.authrequest.AuthRequest;
import net.dortalio.updater.faults.ModuleConfigurationFault;
import net.dortalio.updater.inforequest.InfoRequest;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforequest.InfoRequestModules;
import net.dortalio.updater.inforesponse.InfoResponse;
import net.dortalio.updater.inforesponse.InfoResponseAuthentication;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the single listener registered on every handler. It also keeps the shared progress
 * state, so handler callbacks become overall step and download counts.
 */
public class ModuleHandlerManager implements ModuleHandlerListener {

    private static final Logger logger = LoggerFactory.getLogger(ModuleHandlerManager.class);

    /**
     * A copy of the constructor's list. The same handlers receive every phase call in this order,
     * and their order decides which handler downloads and installs first.
     */
    private final List<ModuleHandler> modulHandlers = new ArrayList<>();
    private final Configuration config;
    private final PlatformTools platformTools;
    private final CredentialManager credentialManager;
    private final InetConnectionManager icm;

    private final List<ModuleHandlerManagerListener> listeners = new ArrayList<>();

    // fetched InfoRequests
    private List<InfoResponseModule> allPermittedInfoResponseModules; // fetch all permitted files

    // progress
    private List<ProcessingStep> steps;
    /**
     * Counts finished steps. informStepStarted lowers it when a finished step is restarted, so
     * each step name counts at most once toward countSteps.
     */
    private int doneSteps;
    private int countSteps;
    /**
     * Raised once per informDownloadProgress callback and reported against totalDownloads, which
     * doUpdate takes from the AbstractModuleHandler instances only.
     */
    private int doneDownloads;
    private int totalDownloads;

    /**
     * Checked before each handler in doUpdate; a cancel that arrives during a handler's download
     * only takes effect before the next handler.
     */
    private boolean canceled = false;

    public ModuleHandlerManager(List<ModuleHandler> moduleHandlers, PlatformTools platformTools, CredentialManager credentialManager) {
        this.platformTools = platformTools;
        this.config = platformTools.getConfiguration();
        this.modulHandlers.addAll(moduleHandlers);
        this.credentialManager = credentialManager;
        // Registers the manager on every handler so their step, progress and error callbacks reach
        // the overriding methods below.
        for (ModuleHandler h : modulHandlers) {
            h.addListener(this);
        }
        this.icm = platformTools.getInetConnectionManager();
    }

    public void addListener(ModuleHandlerManagerListener l) {
        listeners.add(l);
    }

    public void removeListener(ModuleHandlerManagerListener l) {
        listeners.remove(l);
    }

    /**
     * Overload that bypasses the manager: the listener is attached directly to each current
     * handler and gets their raw callbacks, not the aggregated counts.
     */
    public void addListener(ModuleHandlerListener l) {
        for (ModuleHandler h : modulHandlers) {
            h.addListener(l);
        }
    }

    /**
     * Passes the flag on to every handler so a handler can also stop its own work, not only the
     * manager's loop.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        for (ModuleHandler handler : modulHandlers) {
            handler.setCanceled(canceled);
        }
    }

    /**
     * Estimates the needed download space from the permitted modules. It only fires a notification
     * and does not throw, so doInfoRequest continues with delegation afterwards.
     */
    private void checkDownloadSize() throws IOException {
        // One MiB is kept free on top of the estimated total.
        long MIN_FREE = 1048576;
        long totalSize = 0;
        long totalRasterSize = 0;
        if (allPermittedInfoResponseModules != null) {
            for (InfoResponseModule m : allPermittedInfoResponseModules) {
                totalSize += m.getSize();
                // SQL modules count three times their size in total, so a 10 MB SQL module
                // reserves 30 MB.
                if (m.getModuleType().equals(ModuleType.SQL)) {
                    totalSize += m.getSize();
                    totalSize += m.getSize();
                }
                if (m.getModuleType().equals(ModuleType.RASTER)) {
                    totalRasterSize += m.getSize();
                }
            }
        }
        logger.info("Total download size will be {}", totalSize);
        logger.info("Total raster size will be {}", totalRasterSize);

        File downloadDir = new File(platformTools.getDownloadDirectory());
        // prepare directories
        downloadDir.mkdirs();

        long space = downloadDir.getUsableSpace();
        logger.info("Usable space is {}", space);

        // plus min data size
        if (space < MIN_FREE + totalSize) {
            // Checks whether dropping raster modules would make the rest fit. Example: total 100
            // MB with 60 MB raster and 50 MB usable space: 50 MB is at least 1 MiB plus 40 MB, so
            // the rasters are removed. With a null list both totals are 0, so this branch is taken
            // whenever the first test failed and the loop below is never reached with null.
            if (space < MIN_FREE + (totalSize - totalRasterSize)) {
                fireNotEnoughDownloadSpace();
            } else { // remove raster
                // Builds a new list without RASTER modules instead of removing them in place; the
                // handlers only see this reduced list because delegation happens after this
                // method.
                ArrayList<InfoResponseModule> newList = new ArrayList<>();
                for (InfoResponseModule m : allPermittedInfoResponseModules) {
                    if (!m.getModuleType().equals(ModuleType.RASTER)) {
                        newList.add(m);
                    }
                }
                allPermittedInfoResponseModules = newList;
                fireNotEnoughDownloadSpaceRasterRemoved();
            }
        }
    }

    /**
     * Every handler receives the full permitted list and is expected to pick out its own module
     * type.
     */
    private void delegateModulesToHandlers() {
        for (ModuleHandler mh : modulHandlers) {
            mh.delegateModulesToHandler(allPermittedInfoResponseModules);
        }
    }

    /**
     * Sums the handlers' step counts at the time of the call; the values depend on what was
     * delegated to each handler.
     */
    public int getCountUpdateSteps() {
        int c = 0;
        for (ModuleHandler h : modulHandlers) {
            c += h.getCountUpdateSteps();
        }
        return c;
    }

    /**
     * Retries on IOException: with maxTries 3 the request is sent up to four times, and the fourth
     * failure is rethrown. On success it fills allPermittedInfoResponseModules, checks space,
     * delegates to the handlers and fires informAllInfoRequestsDone.
     */
    public void doInfoRequest() throws IOException, ModuleConfigurationException {
        int maxTries = 3;
        int tries = 0;
        while (true) {
            try {
                // Reset on every attempt so a failed attempt leaves no partial step count.
                countSteps = 0;
                // gather the modules to request
                ArrayList<InfoRequestModule> requestModules = new ArrayList<>();
                for (ModuleHandler h : modulHandlers) {
                    requestModules.addAll(h.getInfoRequestModules());
                }

                InfoRequestModules irm = new InfoRequestModules();
                irm.setModulesList(requestModules);

                String resource = config.getServerInfoResource();
                HttpURLConnection conn = icm.openHttpConnetionToServer(resource);
                logger.info("Sending info request to " + conn.getURL());

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                // Writing info request
                InfoRequest infoRequest = new InfoRequest();
                // May block in platformTools.requestPassword when no login token is stored.
                infoRequest.setAuthentication(createRequestAuthentication());
                infoRequest.setModules(irm);
                infoRequest.setPlatform(getClientPlatform());

                int responseStatus = -1;

                // send the info request
                try (OutputStream out = new BufferedOutputStream(conn.getOutputStream())) {
                    OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    Gson gson = new Gson();
                    String infojson = gson.toJson(infoRequest);
                    osw.write(infojson);
                    osw.flush();
                    osw.close();
                }

                // getResponseCode sends the request and reads the status; the body has already
                // been written and its stream closed by then.
                responseStatus = conn.getResponseCode();

                if (responseStatus != 200) {
                    String errorMsg = "";

                    try (InputStream in = conn.getErrorStream()) {
                        if (in != null) {
                            byte[] ar = IOUtils.toByteArray(in);
                            if (ar != null) {
                                errorMsg = new String(ar);
                            }
                        }
                    } catch (IOException e) {
                        logger.warn("Error while reading error stream", e);
                    }

                    // A module configuration fault is recognised only by an exact Content-Type of
                    // "application/" followed by the fault class's canonical name; the error body
                    // is then parsed as that fault. Any other non-200 status ends as a
                    // ResponseException carrying only the status.
                    if (("application/" + ModuleConfigurationFault.class.getCanonicalName()).equals(conn.getHeaderField("Content-Type"))) {
                        Gson gson = new Gson();
                        ModuleConfigurationException e = new ModuleConfigurationException(gson.fromJson(errorMsg, ModuleConfigurationFault.class));
                        throw e;
                    } else {

                        logger.warn("Response code {} received. Message: {}", responseStatus, errorMsg);
                        throw new ResponseException("Received " + responseStatus);
                    }

                }

                logger.debug("Response code 200 OK received.");

                InfoResponse infoResponse;

                try (InputStream in = conn.getInputStream()) {
                    String responseString = new String(StreamTools.readInputStream(in), StandardCharsets.UTF_8);
                    logger.debug("Got InfoResponse: {}", responseString);
                    Gson gson = new Gson();
                    infoResponse = gson.fromJson(responseString, InfoResponse.class);
                    logger.debug("InfoResponse successfully parsed");
                }

                // get and fire info response information

                allPermittedInfoResponseModules = new ArrayList<>();

                // A fresh empty list is assigned before this check, so after an authentication
                // failure listeners see no modules and nothing is delegated or counted.
                if (!infoResponse.getAuthentication().isSuccessful()) {
                    fireAuthenticationFailed();
                    return;
                }

                // are updater or JVM updates available?
                boolean updateUpdaterOrJvm = false;

                // The updater or JVM flag looks at every module in the response, including types
                // that no handler here requests; a negative size excludes a module from this
                // check.
                if (infoResponse.getModules() != null && infoResponse.getModules().getModulesList() != null) {

                    // check if at least one updater or JVM update with size >= 0 is available
                    for (InfoResponseModule m : infoResponse.getModules().getModulesList()) {
                        if (m.getSize() >= 0) {
                            updateUpdaterOrJvm |= m.getModuleType().equals(ModuleType.UPDATER) || m.getModuleType().equals(ModuleType.JVM);
                        }
                    }

                    // Keeps only modules whose type matches at least one handler's type; the rest
                    // are silently dropped.
                    for (InfoResponseModule m : infoResponse.getModules().getModulesList()) {
                        // make sure the module should be handled by us
                        boolean moduleTypeRequested = false;
                        for (ModuleHandler mh : modulHandlers) {
                            if (mh.getType().equals(m.getModuleType())) {
                                moduleTypeRequested = true;
                            }
                        }

                        if (!moduleTypeRequested) {
                            continue;
                        }

                        allPermittedInfoResponseModules.add(m);
                    }
                }

                // Space check runs before delegation because it may remove raster modules from the
                // list the handlers receive.
                checkDownloadSize();

                delegateModulesToHandlers();

                // countSteps is summed after delegation, since each handler's step count depends
                // on the modules it was given.
                for (ModuleHandler h : modulHandlers) {
                    if (updateUpdaterOrJvm) {
                        h.setGotUpdaterOrJvmUpdate();
                    }
                    countSteps += h.getCountUpdateSteps();
                }

                fireAllInfoRequestsDone();
                return;

            } catch (java.io.IOException e) {
                // Only IOException is retried; other exceptions leave the loop at once.
                if (tries < maxTries) {
                    logger.error("Fehler Netzwerkkommunikation", e);
                } else {
                    throw e;
                }
                tries++;
            }
        }
    }

    /**
     * Resets all progress counters, then runs each handler's download in order and fires either
     * canceled or all downloaded.
     */
    public void doUpdate() throws IOException, DownloadException, CriticalDownloadException {
        // init counters
        doneSteps = 0;
        countSteps = 0;

        doneDownloads = 0;
        totalDownloads = 0;

        // totalDownloads counts the modules held by AbstractModuleHandler instances; other handler
        // types contribute steps but no download count.
        for (ModuleHandler h : modulHandlers) {
            countSteps += h.getCountUpdateSteps();
            if (h instanceof AbstractModuleHandler) {
                totalDownloads += ((AbstractModuleHandler) h).getInfoResponseModules().size();
            }
        }

        // A new step list is needed before any handler starts, as the step callbacks look names up
        // in it.
        steps = new ArrayList<>();

        // download phase
        for (ModuleHandler h : modulHandlers) {
            // Stops before starting the next handler once canceled; handlers with nothing to
            // update are skipped without a request.
            if (canceled) {
                break;
            }
            if (!h.isAnythingToUpdate()) {
                continue;
            }
            h.doUpdateRequest();
        }

        if (canceled) {
            fireDownloadCanceled();
        } else {
            fireAllUpdatesDownloaded();
        }
    }

    /**
     * Checks the install space, then installs handler by handler and stops at the first failure.
     * fetchedModules.txt is deleted only when every handler succeeded.
     */
    public void doInstall() throws IOException {
        File downloadDir = new File(platformTools.getDownloadDirectory());
        File installDir = new File(platformTools.getUpdaterDirectory());

        // check space
        long size = getAdditionalSizeRecursively(downloadDir);
        // The versions handler may need room for backups, which is added to the estimate from the
        // download directory.
        ModuleHandler versionsMH = getVersionsModuleHandler();
        if (versionsMH != null) {
            size += versionsMH.getAdditionalBackupSize();
        }
        installDir.mkdirs();

        long space = installDir.getUsableSpace();
        logger.info("Needed	{}", size);
        logger.info("Space	{}", space);
        // On too little space the method returns without installing anything and without touching
        // fetchedModules.txt.
        if (space < size) {
            fireNotEnoughInstallSpace();
            return; // not enough space
        }

        for (ModuleHandler h : modulHandlers) {
            if (!h.isAnythingToUpdate()) {
                logger.debug("Nothing to update for " + h.getType());
                continue;
            }
            FSTools fsTools = new FSTools(platformTools);
            // The fetched-modules file is rewritten without this handler's type before its install
            // starts, so the file no longer lists these modules whatever the outcome.
            ArrayList<Module> modules = fsTools.readFetchedModulesFile();
            ArrayList<Module> newList = new ArrayList<>();
            for (Module m : modules) {
                if (!m.getModuleType().equals(h.getType())) {
                    newList.add(m);
                }
            }
            fsTools.writeFetchedModulesFile(newList);
            // On failure the handler's download folder is removed recursively and the method
            // returns, so later handlers are not installed.
            boolean success = h.doInstall();
            if (!success) {
                // delete modules folder
                fsTools.recRemove(new File(h.getModuleTypeDownloadDirectoryPath()));

                // SQL failures get their own event; every other type reports a generic failure
                // message that includes the type.
                switch (h.getType()) {
                    case SQL:
                        fireSqlFileExecutionFailed();
                        return;
                    default:
                        fireUpdateFailed("Bei der Installation eines Moduls vom Typ " + h.getType() + " ist ein Fehler aufgetreten.");
                        return;
                }
            }
        }

        // delete fetchedModules list
        new File(platformTools.getDownloadDirectory(), "fetchedModules.txt").delete();

        fireAllUpdatesDone();
    }

    /**
     * Installs only the VERSIONS handler and, when installDB is true, the SQL handler, with no
     * download or space check; the first failure ends the run.
     */
    public void doOfflineInstall(boolean installDB) throws IOException {

        steps = new ArrayList<>();
        countSteps = 0;
        doneSteps = 0;

        for (ModuleHandler h : modulHandlers) {
            // countSteps uses the same filter as the install loop below, so the reported step
            // totals match the handlers that actually run.
            if ((installDB && h.getType().equals(ModuleType.SQL)) || h.getType().equals(ModuleType.VERSIONS)) {
                countSteps += h.getCountUpdateSteps();
            }
        }

        // install phase
        for (ModuleHandler h : modulHandlers) {

            if ((installDB && h.getType().equals(ModuleType.SQL)) || h.getType().equals(ModuleType.VERSIONS)) {
                boolean success = h.doOfflineInstall();
                if (!success) {
                    if (h.getType().equals(ModuleType.SQL)) {
                        fireSqlFileExecutionFailed();
                    } else {
                        // Only SQL or VERSIONS handlers reach here, so a non-SQL failure is always
                        // a VERSIONS failure.
                        fireUpdateFailed("Bei der Installation eines Moduls vom Typ " + ModuleType.VERSIONS + " ist ein Fehler aufgetreten.");
                    }
                    return;

                }
            }
        }
        fireAllUpdatesDone();
    }

    /**
     * Passes the same list to every handler; each handler decides which entries concern it.
     */
    public void setDeleteModules(List<InfoResponseModule> modules) {
        for (ModuleHandler h : modulHandlers) {
            h.setDeleteModules(modules);
        }
    }

    /**
     * Appends a handler's permitted modules to the shared list, which doInfoRequest must already
     * have created. A response whose module wrapper is present must also have a non-null module
     * list here.
     */
    @Override
    public void informInfoRequestDone(ModuleHandler h, InfoResponse r) {
        if (r != null && r.getModules() != null) {
            for (InfoResponseModule m : r.getModules().getModulesList()) {
                if (m.isPermitted()) {
                    allPermittedInfoResponseModules.add(m);
                }
            }
        }
    }

    /**
     * Needs steps to be set by doUpdate, doOfflineInstall or restoreDB first. A repeated name
     * restarts the existing step instead of adding a second one.
     */
    @Override
    public void informStepStarted(ModuleHandler h, String name) {
        boolean alreadyIn = false;
        for (ProcessingStep step : steps) {
            if (step.getName().equals(name)) {
                // A finished step being restarted is uncounted, so finishing it again brings
                // doneSteps back without double counting.
                if (!step.isActive()) {
                    doneSteps--;
                }
                step.restart();
                alreadyIn = true;
            }
        }
        if (!alreadyIn) {
            steps.add(new ProcessingStep(name));
        }
        fireStepStarted(name);
    }

    @Override
    public void informStepFinished(ModuleHandler h, String name) {
        boolean alreadyIn = false;
        for (ProcessingStep step : steps) {
            if (step.getName().equals(name)) {
                if (step.isActive()) {
                    doneSteps++;
                    fireStepDone();
                }
                step.finish();
                alreadyIn = true;
            }
        }
        if (!alreadyIn) {
            logger.warn("Processing step {} not found.", name);
        }
    }

    @Override
    public void informStepProcess(ModuleHandler h, String name, long processed, long total) {
        boolean alreadyIn = false;
        for (ProcessingStep step : steps) {
            if (step.getName().equals(name)) {
                step.updateProgress(processed, total);
                fireStepProgress(step);
                alreadyIn = true;
            }
        }
        if (!alreadyIn) {
            logger.warn("Processing step {} not found.", name);
        }
    }

    @Override
    public void informDownloadProgress(ModuleHandler h) {
        // Each callback counts as one finished download, regardless of which handler sent it.
        doneDownloads++;
        for (ModuleHandlerManagerListener l : listeners) {
            l.informDownloadProgress(this, doneDownloads, totalDownloads);
        }
    }

    /**
     * Listeners are told first; afterwards the whole download directory is deleted recursively, so
     * partial downloads are not kept.
     */
    private void fireDownloadCanceled() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informDownloadCanceled(this);
        }
        FSTools fsTools = new FSTools(platformTools);
        fsTools.recRemove(new File(platformTools.getDownloadDirectory()));
    }

    @Override
    public void informConfigFileRejected(AbstractModuleHandler h, File file) {
        fireConfigFileRejected(h, file);
    }

    @Override
    public void informUnreachableUrls(ModuleHandler h, List<String> unreachable) {
        fireUnreachableUrls(h, unreachable);
    }

    @Override
    public void informNoInetConnection(ModuleHandler h) {
        fireNoInetConnection(h);
    }

    @Override
    public void informDBConnectionFailed(ModuleHandler h) {
        fireDBConnectionFailed(h);
    }

    @Override
    public void informDBConnectionFailed(ModuleHandler h, Throwable e) {
        fireDBConnectionFailed(h, e);
    }

    /**
     * Keeps only modules that l contains, compared with equals, in their current order, and tells
     * every handler to trim its own list the same way.
     */
    public void truncateInfoResponse(List<InfoResponseModule> l) {
        ArrayList<InfoResponseModule> newList = new ArrayList<>();
        for (InfoResponseModule m : allPermittedInfoResponseModules) {
            if (l.contains(m)) {
                newList.add(m);
            }
        }
        allPermittedInfoResponseModules = newList;

        for (ModuleHandler h : modulHandlers) {
            h.truncateInfoResponse(l);
        }
    }

    /**
     * Resets the step state to a single expected step before the SQL handler's restore reports
     * progress. DB restored is fired even when there is no SQL handler.
     */
    public void restoreDB() throws IOException {
        countSteps = 1;
        doneSteps = 0;
        steps = new ArrayList<>();
        ModuleHandler sqlMH = getSqlModuleHandler();
        if (sqlMH != null) {
            sqlMH.restore();
        }
        fireDBRestored();
    }

    /**
     * Uses the stored login token. If it is empty, the password prompt runs and the token is read
     * again, which may then be whatever the prompt stored.
     */
    private RequestAuthentication createRequestAuthentication() {
        logger.debug("Starting Authentification without password");
        RequestAuthentication authentication = new RequestAuthentication();
        String token = platformTools.getLoginToken();
        if (!token.isEmpty()) {
            logger.debug("Authentification: Login-Token was found. Using token for authentification");
            authentication.setLoginToken(token);
        } else { // no token saved
            logger.debug("Authentification: Login-Token does not exist. Requesting Password..");
            platformTools.requestPassword();
            logger.debug("Authentification: New Login-Token was set");
            token = platformTools.getLoginToken();
            authentication.setLoginToken(token);  //try to log in with the new token

        }
        // The username is read only after a possible password prompt, so a username entered there
        // is the one sent.
        authentication.setUsername(platformTools.getUsername()); // after requestPassword, which may set it
        return authentication;
    }

    /**
     * Builds credentials from the stored username and the given password without a token;
     * checkAuthentication uses it to obtain a new token.
     */
    private RequestAuthentication createPasswordRequestAuthentication(String password) {
        logger.debug("Starting Authentification with password");
        RequestAuthentication authentication = new RequestAuthentication();
        authentication.setUsername(platformTools.getUsername());
        authentication.setPassword(password);
        logger.debug("Authentification: Username and Password was set");
        return authentication;
    }

    /**
     * Returns the size of the to be installed file on the file system.
     *
     * @param downloadFile File to check.
     * @return 0 if the file does not yet exist on the file system, else the file's size.
     */
    private long getSizeOfInstalledFile(File downloadFile) {
        // Maps a file under the download directory to the same relative path under the updater
        // directory. Example: download dir /d and file /d/a/b.jar give "a/b.jar", which is then
        // looked up under the updater directory.
        File downloadDir = new File(platformTools.getDownloadDirectory());

        String relativePath;
        try {
            // Canonical paths are tried first so that links or relative parts resolve the same way
            // on both sides; on IOException absolute paths are used instead.
            relativePath = downloadFile.getCanonicalPath().substring(downloadDir.getCanonicalPath().length());
        } catch (IOException e) {
            logger.error("", e);
            relativePath = downloadFile.getAbsolutePath().substring(downloadDir.getAbsolutePath().length());
        }

        // The separator left over after cutting the prefix is stripped, and the path is rewritten
        // with forward slashes before it is appended.
        if (relativePath.startsWith(File.separator) || relativePath.startsWith("/") || relativePath.startsWith("\\")) {
            relativePath = relativePath.substring(1, relativePath.length());
        }
        relativePath = relativePath.replace(File.separator, "/");

        File installFile = new File(platformTools.getUpdaterDirectory() + File.separator + relativePath);
        return installFile.exists() ? installFile.length() : 0;
    }

    /**
     * Returns how many more bytes the install will occupy for this file or tree; the result can be
     * negative for files that replace larger ones or move within one disk.
     */
    private long getAdditionalSizeRecursively(File file) {
        // check if update is on same disk
        File downloadDir = new File(platformTools.getDownloadDirectory());
        File installDir = new File(platformTools.getUpdaterDirectory());
        downloadDir.mkdirs();
        installDir.mkdirs();
        // Same disk is inferred when both directories report identical free and total space, a
        // heuristic based only on these two numbers.
        boolean sameDisk = downloadDir.getFreeSpace() == installDir.getFreeSpace()
                && downloadDir.getTotalSpace() == installDir.getTotalSpace();

        // The fetched-modules list and .bin files are not counted toward the install size, and
        // missing files count as 0.
        if (!file.exists() || file.getName().equals("fetchedModules.txt")) {
            return 0;
        }

        if (file.getName().endsWith(".bin")) {
            return 0;
        }

        // For a file, new size minus installed size. Example: a 10 MB file replacing a 4 MB one
        // gives 6 MB; as .sql it becomes 24 MB, and on the same disk 10 MB is subtracted, giving
        // 14 MB.
        if (!file.isDirectory()) {
            long additionalSize = file.length();
            additionalSize -= getSizeOfInstalledFile(file);
            if (file.getName().endsWith(".sql")) { // needed for decompression
                additionalSize *= 4;
            }
            if (sameDisk) {
                // the file may be moved to the new location
                additionalSize -= file.length();
            }
            return additionalSize;
        } else {
            long size = 0;
            // Directory sizes are the sums of their entries, so negative entries offset positive
            // ones across the tree.
            for (File inner : file.listFiles()) {
                size += getAdditionalSizeRecursively(inner);
            }
            return size;
        }
    }

    private void fireNotEnoughDownloadSpace() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informNotEnoughDownloadSpace(this);
        }
    }

    private void fireNotEnoughDownloadSpaceRasterRemoved() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informNotEnoughDownloadSpaceRasterRemoved(this);
        }
    }

    private void fireNotEnoughInstallSpace() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informNotEnoughInstallSpace(this);
        }
    }

    private void fireSqlFileExecutionFailed() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informSQLFileExecutionFailed(this);
        }
    }

    private void fireAllInfoRequestsDone() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informAllInfoRequestsDone(this, allPermittedInfoResponseModules);
        }
    }

    private void fireStepStarted(String name) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informStepStarted(this, name);
        }
    }

    /**
     * Reports the current doneSteps against countSteps; countSteps comes from whichever of
     * doInfoRequest, doUpdate, doOfflineInstall or restoreDB ran last.
     */
    private void fireStepDone() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informStepDone(this, doneSteps, countSteps);
        }
    }

    private void fireStepProgress(ProcessingStep step) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informCurrentStepProgress(this, step.getName(), step.getPercentage());
        }
    }

    private void fireAllUpdatesDownloaded() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informAllUpdatesDownloaded(this);
        }
    }

    private void fireAllUpdatesDone() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informAllUpdatesDone(this);
        }
    }

    private void fireAuthenticationFailed() {
        logger.warn("Authentication failed  - check login data");
        for (ModuleHandlerManagerListener l : listeners) {
            l.informAuthenticationFailed(this);
        }
    }

    /**
     * The reason is logged at error level and then passed unchanged to each listener.
     */
    private void fireUpdateFailed(String reason) {
        logger.error("Aborting update.");
        logger.error(reason);
        for (ModuleHandlerManagerListener l : listeners) {
            l.informUpdateFailed(this, reason);
        }
    }

    private void fireDBRestored() {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informDBRestored(this);
        }
    }

    private void fireConfigFileRejected(AbstractModuleHandler h, File file) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informConfigFileRejected(this, h, file);
        }
    }

    private void fireUnreachableUrls(ModuleHandler h, List<String> unreachable) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informUnreachableUrls(this, h, unreachable);
        }
    }

    private void fireNoInetConnection(ModuleHandler h) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informNoInetConnection(this, h);
        }
    }

    private void fireDBConnectionFailed(ModuleHandler h) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informDBConnectionFailed(this, h);
        }
    }

    private void fireDBConnectionFailed(ModuleHandler h, Throwable e) {
        for (ModuleHandlerManagerListener l : listeners) {
            l.informDBConnectionFailed(this, h, e);
        }
    }

    /**
     * Returns true on status 200 after storing any returned login token, and false on 403. Any
     * other status throws a plain Exception, which the IOException handler below does not catch,
     * so it is not retried. IOExceptions are retried as in doInfoRequest, up to four attempts in
     * total.
     */
    public boolean checkAuthentication(String password) throws Throwable {
        int maxTries = 3;
        int tries = 0;
        while (true) {
            try {
                String resource = config.getServerAuthResource();
                HttpURLConnection conn = icm.openHttpConnetionToServer(resource);
                logger.info("Sending auth request to " + conn.getURL());

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                // Writing AuthRequest
                AuthRequest authRequest = new AuthRequest();

                // A null password means token authentication, which may itself prompt for a
                // password; otherwise username and password are sent.
                if (password == null) {
                    authRequest.setAuthentication(createRequestAuthentication());
                } else {
                    authRequest.setAuthentication(createPasswordRequestAuthentication(password));
                }
                // Always asks the server for a login token so a successful password login can be
                // stored for later requests.
                authRequest.setLoginTokenRequested(true);

                int responseStatus = -1;

                try (OutputStream out = new BufferedOutputStream(conn.getOutputStream())) {

                    OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    Gson gson = new Gson();
                    String infojson = gson.toJson(authRequest);
                    osw.write(infojson);
                    osw.flush();
                    osw.close();

                }

                responseStatus = conn.getResponseCode();

                if (responseStatus == 200) {
                    logger.debug("Authentification: Response code 200 OK received.");

                    InfoResponseAuthentication authResponse;

                    try (InputStream in = conn.getInputStream()) {
                        String responseString = new String(StreamTools.readInputStream(in));
                        // the response carries the login token, so its content is not logged
                        logger.debug("Got InfoResponseAuthentication");
                        Gson gson = new Gson();
                        authResponse = gson.fromJson(responseString, InfoResponseAuthentication.class);
                        logger.debug("InfoResponseAuthentication successfully parsed");
                    }

                    // A token is stored either in the credential manager under a fixed key with
                    // the current username, or written into the configuration, depending on
                    // useLoginCredentialStorage.
                    if (authResponse.getLoginToken() != null) {
                        if (config.useLoginCredentialStorage()) {
                            credentialManager.saveCredentials(
                                    "de.fendedor.iv.dortalio.updater.login",
                                    platformTools.getUsername(),
                                    authResponse.getLoginToken());
                        } else {
                            config.overrideLoginToken(authResponse.getLoginToken());
                        }
                        config.correctConfigFileEntries();
                    }

                    return true;
                } else {

                    String responseString = "-";
                    try (InputStream in = conn.getErrorStream()) {
                        if (in != null) {
                            responseString = new String(StreamTools.readInputStream(in));
                        }
                    }

                    logger.warn("Authentification: Received status {} - Response: \n {}", responseStatus, responseString);

                    // 403 is the only status treated as rejected credentials rather than an error.
                    if (responseStatus == 403) {
                        return false;
                    } else {
                        throw new Exception("Fehler bei der Verbindung zum Server: " + responseStatus);
                    }
                }
            } catch (java.io.IOException e) {
                if (tries < maxTries) {
                    logger.error("Fehler Netzwerkkommunikation", e);
                } else {
                    throw e;
                }
                tries++;
            }
        }
    }

    /**
     * Returns the first VERSIONS handler in list order, or null when none is present.
     */
    private ModuleHandler getVersionsModuleHandler() {
        for (ModuleHandler mh : modulHandlers) {
            if (mh.getType().equals(ModuleType.VERSIONS)) {
                return mh;
            }
        }
        return null;
    }

    /**
     * Returns the first SQL handler in list order, or null when none is present.
     */
    private ModuleHandler getSqlModuleHandler() {
        for (ModuleHandler mh : modulHandlers) {
            if (mh.getType().equals(ModuleType.SQL)) {
                return mh;
            }
        }
        return null;
    }

    /**
     * Determines which platform value is sent in the info request. It returns null when none of
     * the checks match.
     */
    private Platform getClientPlatform() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return Platform.WINDOWS;
        }
        
        // Android is checked before Linux so that an Android device, which the Linux test could
        // also match, is reported as ANDROID.
        if (platformTools.isAndroidOS()) {
            return Platform.ANDROID;
        }
        
        if (SystemUtils.IS_OS_LINUX) {
            return Platform.LINUX;
        }
        
        if (SystemUtils.IS_OS_MAC) {
            return Platform.MACOS;
        }
        
        return null;
    }
}
