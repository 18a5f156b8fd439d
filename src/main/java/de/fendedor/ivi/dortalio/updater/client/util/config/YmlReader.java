package de.fendedor.ivi.dortalio.updater.client.util.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.xml.bind.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YmlReader {


    private static final Logger logger = LoggerFactory.getLogger(YmlReader.class);

    /**
     *
     * Transforms the yml file into the internal object model.
     *
     *
     * @param ymlFile File relative or absolute path
     * @return the ProgramConfig object, or null if the ymlFile cannot be read or does not adhere
     *         to the programmatically enforced restrictions
     */
    public static ProgramConfig getProgramConfig(File ymlFile) {

        try {
            ObjectMapper om = new ObjectMapper(new YAMLFactory());

            // If mapping works, then syntactical correctness is ensured.
            ProgramConfig res =  om.readValue(ymlFile, ProgramConfig.class);

            // Mapping checks only syntax and types. validate() enforces the remaining rules, and a
            // failure is logged and returned as null, like a read error.
            try {
                res.validate();
            } catch (ValidationException e) {
                logger.error("Invalid ProgramConfig in "+ymlFile.getAbsolutePath()+", Problem was: "+e.getMessage());
                return null;
            }

            return res;
        } catch (IOException e) {
            logger.error("Cannot read and map yml file to ProgramConfig.class: "+ymlFile.getAbsolutePath(), e);
            return null;
        }

    }

    /**
     * Returns the "files" entries of the ignore file. A missing file yields an empty list, but an
     * unreadable or unparsable one yields null, so callers must handle both.
     */
    public static List<String> getIgnored(File ymlFile) {

        if (!ymlFile.exists()){
            return Collections.emptyList();
        }

        try {
            List<String> res = new ArrayList<>();

            ObjectMapper om = new ObjectMapper(new YAMLFactory());

            JsonNode paths = om.readTree(ymlFile).get("files");

            // No "files" entry means nothing is ignored
            if (paths == null) {
                return Collections.emptyList();
            }

            // Each element is taken as text. A scalar "files" value has no elements and so yields
            // an empty list; for an object, its field values are used.
            for(JsonNode n : paths){
                res.add(n.asText());
            }
            return res;

        } catch (IOException e) {
            logger.error("Cannot read and map yml file to List<String>: "+ymlFile.getAbsolutePath(), e);
            return null;
        }

    }




}
