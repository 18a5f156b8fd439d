/*
 * Runs the mysql command-line client as separate processes to prepare a database and import one
 * SQL script into it, and to probe whether the client and the configured login work. Connection
 * settings are read from the Configuration singleton once, in the constructor. The target
 * database, script directory and script name are fixed per instance. doIt chains three client runs
 * in a fixed order, while testConnection and testExe report success as a boolean.
 */
package de.fendedor.ivi.dortalio.updater.client.sql;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.util.ApplicationExecuter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySqlExecuter
{
    private static final String TEST_DB_NAME = "dortalio_updater_test_db";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final String dbUser;
    private final String dbPw;
    private final String dbHost;
    private final String dbPort;
	private final String dbMySqlExe;
	private final String database;
	private final File sqlDirectory;
	private final String sqlFile;
		
    /**
     * Values are copied from Configuration here, so later changes to the configuration do not
     * reach an existing instance.
     */
    public MySqlExecuter(String database, File sqlDirectory, String sqlFile)
    {
    	Configuration config = Configuration.getInstance();
        this.dbUser = config.getDbUsername();
        this.dbPw = config.getDbPassword();
        this.dbPort =  config.getDbPort();
        this.dbHost = config.getDbHost();
        this.dbMySqlExe = config.getDbMySqlExePath();

        this.database = database;
        this.sqlDirectory = sqlDirectory;
        this.sqlFile = sqlFile;
    }
    
    public void doIt() throws IOException
    {        
        // Each setting is added only when it is non-null and not blank: with host "db", port
        // "3306" and the rest empty, the list is [exe, -h, db, -P, 3306]. The password is joined
        // directly to -p because the client reads a separate word after -p as a database name and
        // prompts for the password instead.
        List<String> connectionParams = new ArrayList<>();
        connectionParams.add(dbMySqlExe);
        if (dbHost != null && !dbHost.trim().isEmpty())
        {
        	connectionParams.add("-h");
        	connectionParams.add(dbHost);
        }
        if (dbUser != null && !dbUser.trim().isEmpty())
        {
        	connectionParams.add("-u");
        	connectionParams.add(dbUser);
        }
        if (dbPort != null && !dbPort.trim().isEmpty())
        {
        	connectionParams.add("-P");
        	connectionParams.add(dbPort);
        }
        if (dbPw != null && !dbPw.trim().isEmpty())
        {
        	connectionParams.add("-p"+dbPw);	
        }
        
        // Each step copies the shared connection list, so step-specific options never carry over
        // into the next command. The server evaluates 128 * 1024 * 1024 to 134217728 bytes.
        // Setting this global first lets the later import connection start with the raised limit.
        List<String> params = new ArrayList<>(connectionParams);
        params.add("-e");
        params.add("SET GLOBAL max_allowed_packet = 128 * 1024 * 1024;");
        ApplicationExecuter exe = new ApplicationExecuter(params);
        exe.doIt();
        
        List<String> createParams = new ArrayList<>(connectionParams);
        createParams.add("-e");
        // The database must exist before the import, because -D naming an unknown database makes
        // the client fail to connect.
        createParams.add("CREATE DATABASE IF NOT EXISTS `"+database+"` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
        ApplicationExecuter createExe = new ApplicationExecuter(createParams);
        createExe.doIt();

        List<String> importParams = new ArrayList<>(connectionParams);
        // MariaDB's client goes on after a failing statement in a sourced file and exits 0 unless
        // told to abort; with "loose-" a client without the option only warns.
        importParams.add("--loose-abort-source-on-error");
        importParams.add("-D");
        importParams.add(database);
        importParams.add("-e");
        // charset is a client command that runs before source, so the script is sent with the utf8
        // client character set; sqlDirectory is handed to the executer together with the
        // arguments.
        importParams.add("charset UTF8; source "+sqlFile+";");
        ApplicationExecuter importExe = new ApplicationExecuter(importParams, sqlDirectory);
        importExe.doIt();
    }
    
    /**
     * Versucht eine Verbindung zur MySQL DB aufzubauen um zu prüfen,
     * ob das Passwort korrekt ist.
     * 
     * 
     * @return true wenn das Passwort korrekt ist, ansonsten false
     * 
     * @throws Throwable 
     */
    public boolean testConnection () throws Throwable
    {
        // Uses the same option assembly as doIt, but checks the real credentials by creating and
        // then dropping a scratch database, so the login also needs the right to create databases.
        // Exceptions from the executer propagate to the caller.
        List<String> connectionParams = new ArrayList<>();
        connectionParams.add(dbMySqlExe);
        if (dbHost != null && !dbHost.trim().isEmpty())
        {
        	connectionParams.add("-h");
        	connectionParams.add(dbHost);
        }
        if (dbUser != null && !dbUser.trim().isEmpty())
        {
        	connectionParams.add("-u");
        	connectionParams.add(dbUser);
        }
        if (dbPort != null && !dbPort.trim().isEmpty())
        {
        	connectionParams.add("-P");
        	connectionParams.add(dbPort);
        }
        if (dbPw != null && !dbPw.trim().isEmpty())
        {
        	connectionParams.add("-p"+dbPw);	
        }
        
        // Dieser Befehl legt die Test-DB nur an, falls sie noch nicht existiert.
        List<String> params = new ArrayList<>(connectionParams);
        params.add("-e");
        params.add("CREATE DATABASE IF NOT EXISTS `"+TEST_DB_NAME+"` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
        ApplicationExecuter exe = new ApplicationExecuter(params);
        // Every exit code is accepted here, as in testExe, so it can be read below.
        exe.setExitCodes(null);
        exe.setTimeout(5000L);
        // A 5000 ms timeout bounds each probe; a non-zero code from either the create or the drop
        // makes the result false.
        int exitCode = exe.doIt();
        if (exitCode != 0)
        {
            logger.info("MySQL connection test failed: {}", exitCode);
            return false;
        }
        
        // Dieser Befehl löscht die DB wieder.
        params = new ArrayList<>(connectionParams);
        params.add("-e");
        params.add("DROP DATABASE IF EXISTS `"+TEST_DB_NAME+"`");
        exe = new ApplicationExecuter(params);
        exe.setExitCodes(null);
        exe.setTimeout(5000L);
        exitCode = exe.doIt();
        
        if (exitCode != 0)
        {
            logger.info("MySQL connection test failed: {}", exitCode);
            return false;
        }
        return true;
    }
    
    /**
     * Tests whether mysql.exe is able to run.
     * 
     * @return true if the executable returned a result, otherwise false
     */
    public boolean testExe()
    {
        try
        {
            // Only the executable path is passed, with no host, user or password, so this checks
            // that the program starts and returns rather than that the login works.
            List<String> params = new ArrayList<>();
            params.add(dbMySqlExe);
            params.add("-e");
            params.add("SELECT 1");
            
            ApplicationExecuter exe = new ApplicationExecuter(params);
            exe.setExitCodes(null);
            exe.setTimeout(5000L);
            // Success means doIt returned any non-null result, whatever the exit code; any
            // Throwable, including one from the executer, yields false.
            return exe.doIt() != null;
        }
        catch (Throwable t)
        {
            logger.warn("mysql.exe test failed:", t);
            return false;
        }
    }
}
