package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.Collator;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.LoggerFactory;

/**
 * Allerlei Tools für Dateiverarbeitung
 * 
 * 
 */
public class FileTools {

	/**
	 * Sucht eine Datei nach verschiedenen Methoden und gibt die URL zurück. 
	 * 
	 * <p> 1. Im Classpath<br>
	 * 2. im Unterverzeichnis 'res'<br>
	 * 3. relativ zum aktuellen Verzeichnis oder absolut<br>
	 * 4. als URL<br>
	 * 
	 * Für den Versuch als URL werden "\" zu "/".
	 * 
	 * @param pfad "/" am Anfang ist für den Classpath optional
	 * @throws FileNotFoundException wenn nicht gefunden
	 */
	public static URL getResourceFileUrl(String pfad) throws FileNotFoundException {
		URL url = null;

		// im Classpath ?
		url = FileTools.class.getResource((pfad.startsWith("/") ? "" : "/") + pfad);
		if (url != null)
			return url;

		// im Verzeichnis 'res' ?
		File f;
		// Relative to the working directory.
		f = new File("res/" + pfad);
		if (f.exists()) {
			return toURL(f);
		}

		// relativ oder absolut ?
		f = new File(pfad);
		if (f.exists()) {
			return toURL(f);
		}

		// als URL ?
		url = toURLOnly(pfad.replace('\\', '/'));
		if (url != null)
			return url;

		// Fehler
		throw new FileNotFoundException(pfad);
	}

	/**
	 * Returns null after logging on any failure. The caller must close the returned stream.
	 */
	public static InputStream getFileInputStream(String filename) {
		try {
			URL url = getResourceFileUrl(filename);
			return url.openStream();
		} catch (Throwable e) {
			LoggerFactory.getLogger(FileTools.class).error("Couldn't load file: " + filename, e);
			return null;
		}
	}

	/**
	 * Reads the whole resource into memory. Returns null on any Throwable, including Errors.
	 */
	public static byte[] loadFile(String filename) {
		try {
			try (InputStream in = getResourceFileUrl(filename).openStream()) {
				return StreamTools.readInputStream(in);
			}
		} catch (Throwable ex) {
			LoggerFactory.getLogger(FileTools.class).error("Couldn't load file: " + filename);
			return null;
		}
	}

	public static URL toURL(File f) {
		try {
			return f.toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public static URL toURL(String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException ex) {
		}
		if (url == null) {
			try {
				url = new URL("http://" + urlString);
			} catch (MalformedURLException ex) {

			}
		}
		return url;
	}

	/**
	 * Unlike toURL(String), there is no http fallback here.
	 */
	public static URL toURLOnly(String urlString) {
		try {
			return new URL(urlString);
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	public static boolean isValidURL(String verweis) {
		if (toURLOnly(verweis) != null) {
			return true;
		}
		return false;
	}

	/**
	 * An existing file takes precedence. Otherwise the string goes through toURL(String) with its
	 * http fallback.
	 */
	public static URL getLinkToFile(String link) {
		File f = new File(link);
		if (f.exists()) {
			return FileTools.toURL(f);
		}

		return FileTools.toURL(link);
	}

	/**
	 * Gibt zurück, ob das Verzeichnis existiert, ein Verzeichnis ist und keine
	 * Dateien (oder versteckte Dateien) enthält.
	 * 
	 * @param directory
	 * @return
	 */
	public static boolean isEmpty(File directory) {
		// null, a missing path or a non-directory all give false.
		if (directory == null || !directory.exists() || !(directory.isDirectory()))
			return false;
		if (directory.list().length == 0)
			return true;
		return false;
	}

	public static Charset getUTF8() {
		if (Charset.isSupported("utf-8")) {
			return Charset.forName("utf-8");
		} else {
			// das könnte schief gehen...
			return null;
		}
	}

	/**
	 * Nicht erlaubte Zeichen in Dateinamen
	 */
	public final static String[] ILLEGAL_CHARACTERS = { "/", "\n", "\r", "\t", "\0", "\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":" };

	/**
	 * Compares full paths with the default locale's Collator, so the order follows locale rules,
	 * not char codes.
	 */
	public static Comparator<File> getFileComparator() {
		return new Comparator<File>() {
			Collator c = Collator.getInstance();
			@Override
			public int compare(File o1, File o2) {
				return c.compare(o1.getPath(), o2.getPath());
			}
		};
	}

	/**
	 * Bestimmt das Zeilenendezeichen des Betriebssystems. Auf UNIX-artigen System
	 * ist es "\n", auf windows z.B. "\r\n".
	 * 
	 * @return das Zeilenendezeichen bzw. der String des Betriebssystems
	 */
	public static String getLineSeparator() {
		// Falls back to "\n" when the property is unset.
		String lineSeparator = System.getProperty("line.separator");
		if (lineSeparator == null) {
			lineSeparator = "\n";
		}
		return lineSeparator;
	}

	/**
	 * Gibt die Endung einer Datei vom Typ File zurück - (<datei>.<endung>)
	 * 
	 * @param f
	 * @return
	 */
	public static String getDateiEndung(File f) {
		return getDateiEndung(f.getName());
	}

	/**
	 * Gibt die Endung einer Datei mit Namen und Endung zurück - (<datei>.<endung>)
	 * 
	 * @param nameAndExtension
	 *            Datei mit Endung (muss nicht existieren)
	 * @return
	 */
	public static String getDateiEndung(String nameAndExtension) {
		int i;
		// Only the last dot counts: "a.tar.gz" gives "gz", "noext" gives "" and ".bashrc" gives
		// "bashrc".
		i = nameAndExtension.lastIndexOf('.');
		if (i < 0)
			return "";
		return nameAndExtension.substring(i + 1);
	}

	/**
	 * Gibt den Dateinamen einer Datei vom Typ Files ohne Endung zurück -
	 * (<datei>.<endung>)
	 * 
	 * @param f
	 * @return
	 */
	public static String getDateiNameOhneEndung(File f) {
		return getDateiNameOhneEndung(f.getName());
	}

	/**
	 * Gibt den Namen einer Datei ohne Endung zurück mit Namen und Endung -
	 * (<datei>.<endung>)
	 * 
	 * @param nameAndExtension
	 * @return
	 */
	public static String getDateiNameOhneEndung(String nameAndExtension) {
		int i;
		// Only the last dot counts: "a.tar.gz" gives "a.tar" and ".bashrc" gives "".
		i = nameAndExtension.lastIndexOf('.');
		if (i < 0)
			return nameAndExtension;
		return nameAndExtension.substring(0, i);
	}

	/**
	 * Wandelt einen String in einen gültigen Dateinamen um, indem ungültige Zeichen
	 * ersetzt werden.
	 * 
	 * @param name
	 *            string
	 * @param replacement
	 *            womit ersetzt werden soll, z.b. "_"
	 * @return der neue Dateiname
	 */
	public static String makeValidFileName(String name, String replacement) {
		// Every listed character is replaced on its own, so "a/b:c" with "_" gives "a_b_c".
		for (String c : ILLEGAL_CHARACTERS) {
			name = name.replace(c, replacement);
		}
		return name;
	}

	/**
	 * An empty search list gives false. An empty search string matches any str.
	 */
	public static boolean stringContainsAny(String str, String... search) {
		for (String s : search) {
			if (str.contains(s))
				return true;
		}
		return false;
	}

	/**
	 * Löscht ein Verzeichnis samt Inhalt
	 * 
	 * @param path
	 * 
	 * @return The result as a boolean.
	 *         <ul>
	 *         <li><code>true</code> wenn das Zielverzeichnis gelöscht wurde</li>
	 *         <li><code>false</code> wenn es nicht existiert oder nicht gelöscht
	 *         werden konnte</li>
	 *         </ul>
	 */
	public static boolean deleteDirectory(final File path) {
		// Contents are removed before the directory itself, because File.delete fails on a
		// directory that is not empty.
		if (path.exists()) {
			final File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath())) {
					deleteDirectory(files[i]);
				} else {
					// Stops at the first file that cannot be deleted and leaves the remaining
					// entries in place.
					if (!files[i].delete()) {
						return false;
					}
				}
			}
		}
		return (path.delete());
	}

	public static String readTextFile(File file) throws IOException {
		// FileReader decodes with the platform default charset.
		try (FileReader in = new FileReader(file);
				StringWriter out = new StringWriter()) {
			StreamTools.readReaderToWriter(in, out, 1024);
			return out.toString();
		}
	}

	public static String readTextFile(File file, Charset charset) throws IOException {
		try (FileInputStream fin = new FileInputStream(file);
				InputStreamReader in = new InputStreamReader(fin, charset);
				StringWriter out = new StringWriter()) {
			StreamTools.readReaderToWriter(in, out, 1024);
			return out.toString();
		}
	}

	public static byte[] readFile(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return StreamTools.readInputStream(in);
		}
	}

	/**
	 * Schreibt Bytes in eine Datei.<br>
	 * Falls die Datei bereits existiert, wird sie überschrieben. Nicht existierende
	 * Verzeichnisse werden nicht angelegt und führen zu einer IOException.
	 * 
	 * @param file
	 *            null wird nicht akzeptiert.
	 * @param content
	 *            null wird nicht akzeptiert.
	 * @throws IOException
	 */
	public static void writeFile(File file, byte[] content) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	/**
	 * Erzeugt eine eindeutige Datei mit dem angegebenen Dateinamen; existiert
	 * sie schon, wird "-1", "-2", ... vor der Endung angehängt.
	 * 
	 * @param file
	 *            gewünschte Datei. Nicht null.
	 * @return die angelegte Datei.
	 * @throws IOException
	 */
	public static File createUniqueFile(File file) throws java.io.IOException {
		// Numbers go before the extension: "report.txt" becomes "report-1.txt", then
		// "report-2.txt". createNewFile checks and creates in one step, so two callers never get
		// the same file. IOExceptions, for example from a missing parent directory, end the loop.
		File parent = file.getParentFile();
		String name = getDateiNameOhneEndung(file);
		String ext = getDateiEndung(file);
		int idx = 1;
		while (!file.createNewFile()) {
			file = new File(parent, name + "-" + idx++ + (ext.isEmpty() ? "" : ("." + ext)));
		}
		return file;
	}

	public static void extractZipFile(InputStream in, File folder) throws IOException {
		byte[] buffer = new byte[1024];
		if (!folder.exists()) {
			// mkdir creates only the last level. Missing parent directories are not created here.
			folder.mkdir();
		}
		// The trailing separator keeps "/out/dir2" from passing as inside "/out/dir".
		String folderPath = folder.getCanonicalPath() + File.separator;
		try (ZipInputStream zis = new ZipInputStream(in)) {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				File newFile = new File(folder, fileName);
				// Einträge außerhalb des Zielordners werden übersprungen
				if (newFile.getCanonicalPath().startsWith(folderPath)) {
					if (ze.isDirectory()) {
						newFile.mkdirs();
					} else {
						// Entries may come without preceding directory entries, so parent
						// directories are created here.
						new File(newFile.getParent()).mkdirs();
						try (FileOutputStream fos = new FileOutputStream(newFile)) {
							int len;
							// read returns only the current entry's data and -1 at its end.
							while ((len = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
						}
					}
				}
				ze = zis.getNextEntry();
			}
			zis.closeEntry();
		}
	}

}
