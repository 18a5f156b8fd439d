/*
 * Reads TOML files through Jackson's TOML support in two ways. One way maps a whole file onto
 * ProgramConfig and then validates it. The other pulls the "files" array out as a list of strings.
 * Each call builds its own ObjectMapper, so the logger is the only shared state. Read failures are
 * logged and turn into a null result instead of an exception.
 */
package de.fendedor.ivi.dortalio.updater.client.util.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.toml.TomlFactory;

import jakarta.xml.bind.ValidationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigReader {

    private static final Logger logger = LoggerFactory.getLogger(ConfigReader.class);

    public static ProgramConfig getProgramConfig(File file){
        try {
            ObjectMapper objectMapper = new ObjectMapper(new TomlFactory());
            ProgramConfig config = objectMapper.readValue(file, ProgramConfig.class);
            // Validation runs only after mapping succeeds; an invalid config yields null just like
            // an unreadable file, so only the log tells the two apart.
            try {
                config.validate();
            } catch (ValidationException ex){
                logger.error("Invalid ProgramConfig in "+file.getAbsolutePath()+", Problem was: "+ex.getMessage());
                return null;
            }
            return config;
        } catch (IOException ex){
            logger.error("Cannot read and map TOML file to ProgramConfig.class: " + file.getAbsolutePath(), ex);
        }
        return null;
    }

    public static List<String> getIgnored(File file){
        // A missing file gives an empty list, while a read error further down gives null.
        if (!file.exists()) return Collections.emptyList();
        try{
            List<String> result = new ArrayList<>();
            ObjectMapper objectMapper = new ObjectMapper(new TomlFactory());
            // path() never returns null; a file without "files" yields a node that iterates as
            // empty, so the result is an empty list.
            JsonNode files = objectMapper.readTree(file).path("files");
            for(JsonNode path: files){
                result.add(path.asText());
            }
            return result;
        } catch (IOException ex){
            logger.error("Cannot read and map TOML file to List<String>: " +file.getAbsolutePath(), ex);
        }
        return null;
    }

}
