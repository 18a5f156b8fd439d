/*
 * Holds the program settings read from TOML, currently just an optional Shortcuts section. That
 * section lists file extensions and explicit Path entries. validate() walks down to each Path and
 * requires its path value, and a failure names the index of the bad entry.
 * getShortCutFileNameIfMatch decides whether a module's file gets a ".lnk" shortcut and how that
 * shortcut is named. A matching explicit path is checked first, and the extension list is checked
 * after it.
 */
package de.fendedor.ivi.dortalio.updater.client.util.config;

import de.fendedor.ivi.dortalio.updater.client.Configuration;

import jakarta.xml.bind.ValidationException;

import java.io.File;
import java.util.List;
import java.util.Optional;

import net.dortalio.updater.inforesponse.InfoResponseModule;

public class ProgramConfig {

    private Shortcuts shortcuts;

    public ProgramConfig(Shortcuts shortcuts) {
        this.shortcuts = shortcuts;
    }

    public ProgramConfig() {}

    public Shortcuts getShortcuts() {
        return shortcuts;
    }

    /**
     * A missing shortcuts section is valid.
     */
    public void validate() throws ValidationException{
        if(shortcuts != null) shortcuts.validate();
    }

    public static class Shortcuts {
        private String dirName;
        private List<String> types;
        private List<Path> paths;

        public Shortcuts(String dirName, List<String> types, List<Path> paths) {
            this.dirName = dirName;
            this.types = types;
            this.paths = paths;
        }

        public Shortcuts() {}

        public String getDirName() {
            return dirName;
        }

        public List<String> getTypes() {
            return types;
        }

        public List<Path> getPaths() {return paths;}

        private void validate() throws ValidationException {
            if(paths != null){
                for(int i = 0; i < paths.size(); ++i){
                    Path path = paths.get(i);
                    try{
                        path.validate();
                    } catch (ValidationException ex){
                        // Example message: Invalid element at index 2 in "paths" property: "path"
                        // property is missing.
                        throw new ValidationException("Invalid element at index "+i+" in \"paths\" property: "+ex.getMessage(), ex);
                    }
                }
            }
        }

        public String getShortCutFileNameIfMatch(InfoResponseModule module){
            // Configured paths are relative to the program's top-level directory
            String programName = module.getFilePath().split("/")[0];
            // Only the name of this file is used below, to derive the extension and the base name.
            File targetFile = new File(Configuration.getInstance().getInstallPathToDortalioModuleDirectory(module.getModuleType()) + File.separator + module.getFilePath());
            if(getPaths() != null) {
                // Backslashes are turned into slashes, so the entry "bin\\run.exe" becomes
                // "App/bin/run.exe" and must equal the module path exactly; the first matching
                // entry wins.
                Optional<Path> foundPath = getPaths().stream().filter(path -> (programName + "/" + path.getPath().replace("\\", "/")).equals(module.getFilePath())).findFirst();
                if(foundPath.isPresent()){
                    if (foundPath.get().getName() != null) {
                        return foundPath.get().getName() + ".lnk";
                    } else {
                        // Without a configured name, the last extension is stripped: "run.exe"
                        // becomes "run.lnk", and a name without a dot such as "README" becomes
                        // "README.lnk".
                        return (targetFile.getName().lastIndexOf('.') < 0 ? targetFile.getName() : targetFile.getName().substring(0, targetFile.getName().lastIndexOf('.'))) + ".lnk";
                    }
                }
            }
            if(getTypes() != null){
                // The type is the text after the last dot, so "tool.bat" gives "bat"; contains()
                // compares case-sensitively.
                String type = targetFile.getName().substring(targetFile.getName().lastIndexOf('.')+1);
                if(getTypes().contains(type)){
                    return targetFile.getName().substring(0, targetFile.getName().lastIndexOf('.')) + ".lnk";
                }
            }
            // Null means the file gets no shortcut.
            return null;
        }

        public static class Path{
            private String path;
            private String name;

            public Path(String path, String name) {
                this.path = path;
                this.name = name;
            }

            public Path() {}

            public String getPath() {
                return path;
            }

            public String getName() {
                return name;
            }

            private void validate() throws ValidationException {
                // Only path is required; name may stay null.
                if(path == null) throw new ValidationException("\"path\" property is missing.");
            }
        }
    }
}
