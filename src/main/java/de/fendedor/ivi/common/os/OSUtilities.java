package de.fendedor.ivi.common.os;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSUtilities {

   private static final Logger logger = LoggerFactory.getLogger(OSUtilities.class);


   public static boolean browse(String uri) {
      // Unlike the URL and URI overloads, null or empty input returns false instead of throwing.
      if (uri == null || uri.isEmpty())
         return false;
      try {
         File f = new File(uri);
         // An existing local path becomes a file URI first, so Windows paths with backslashes or
         // spaces are not parsed as URI syntax.
         if (f.exists())
            return browse(f.toURI());
         return browse(new URI(uri));
      } catch (URISyntaxException e) {
         LoggerFactory.getLogger(OSUtilities.class).error("Es gab ein Problem beim Erstellen der URI '" + uri + "'.", e);
         return false;
      }
   }

   /**
    * @param url Uri die im Betriebssystem geöffnet werden soll.
    * @return Erfolg
    * @see #browse(URI)
    */
   public static boolean browse(URL url) {
      if (url == null)
         throw new IllegalArgumentException("Die URL darf nicht null sein!");
      try {
         return browse(url.toURI());
      } catch (URISyntaxException e) {
         LoggerFactory.getLogger(OSUtilities.class).error("Es gab ein Problem beim Konvertieren der URL '" + url + "'.", e);
         return false;
      }
   }

   /**
    * Versucht die URI im Betriebssystem zu öffnen. Unter Windows wird dafür rundll32 verwendet, sonst die Desktop-API der JVM.
    * 
    * @param uri Uri oder Filepath die im Betriebssystem geöffnet werden soll.
    * @return Erfolg
    */
   public static boolean browse(URI uri) {
      if (uri == null)
         throw new IllegalArgumentException("Die URI darf nicht null sein!");
      // Prüfen ob es eine Datei ist oder eine Uri
      boolean isFile = false;
      try {
         // File(URI) throws IllegalArgumentException for any URI that is not an absolute
         // hierarchical file URI; such URIs are opened as they stand.
         File f = new File(uri);
         // A file URI pointing at a missing file fails here without trying any opener.
         if (!f.exists())
            return false;
         isFile = true;
      } catch (IllegalArgumentException e) {}
      // Betriebssystem prüfen
      String osName = System.getProperty("os.name");
      if (osName.startsWith("Windows")) {
         // rundll32 mit Dateipfad bzw. URI
         try {
            if (isFile) {
               File f = new File(uri);
               String path = f.getAbsolutePath();
               logger.info("Exec: rundll32 url.dll,FileProtocolHandler {}", path);
               Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + path );
            } else {
               logger.info("Exec: rundll32 url.dll,FileProtocolHandler {}", uri);
               Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + uri);
            }
            // True only means the process was started; whether the handler opened anything is not
            // checked.
            return true;
         } catch (Throwable e) {
            LoggerFactory.getLogger(OSUtilities.class).error("Es gab ein Problem beim Öffnen der URI '" + uri + "'.", e);
            return false;
         }

      } else if (Desktop.isDesktopSupported()) {
         try {
            Desktop.getDesktop().browse(uri);
            return true;
         } catch (Throwable e) {
            LoggerFactory.getLogger(OSUtilities.class).error("Es gab ein Problem beim Öffnen der URI '" + uri + "'.", e);
            return false;
         }
      } else {
         // Neither Windows nor Desktop support, so nothing can open the URI.
         return false;
      }
   }
}
