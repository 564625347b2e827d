/*
 * Converts file-valued properties between stored DBFile objects and their REST form. Outbound,
 * toDTO maps a DBFile to a FileRefDTO that carries a download reference. Inbound, fromDTO takes a
 * map that either names a temporary upload by guid, giving a new DBFile whose content streams from
 * that file, or names an existing file by id, which FileManagerLocal loads. The temporary folder
 * comes from the java.io.tmpdir system property, which is also the default folder
 * File.createTempFile writes uploads to.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.fc.file.managers.FileManagerLocal;
import com.galtefen.vdoc.dto.file.FileRefDTO;
import com.galtefen.vdoc.exceptions.ConflictRestException;
import com.galtefen.vdoc.mapper.FileMapper;
import com.galtefen.vdoc.mapper.converters.base.AbstractConverter;
import com.galtefen.vdp.resource.domain.Property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class DBFilePropertyConverter extends AbstractConverter {
    private FileMapper fileMapper;
    private FileManagerLocal fileManager;
    
    public DBFilePropertyConverter(FileMapper fileMapper, FileManagerLocal fileManager) {
        super();
        this.fileMapper = fileMapper;
        this.fileManager = fileManager;
    }
    
    @Override
    protected Object toDTO(Property prop, Object value) {
        // Any value that is not a DBFile, including null, maps to null.
        if (value instanceof DBFile) {
            DBFile dbFile = (DBFile) value;
            FileRefDTO fileRef = fileMapper.dbFileToFileRefDTO(dbFile);
            // Builds the "id:uniqueId" reference that FileRestService.getFile parses, so id 42
            // with unique id abc gives "42:abc".
            fileRef.setDownloadReference(((Object) dbFile.getId()).toString() + ":" + dbFile.getUniqueId());
            return fileRef;
        }

        return null;
    }

    @Override
    protected Object fromDTO(Property prop, Object value) {
        if (value instanceof Map<?, ?>) {
            
            // A guid key wins over an id key when a map has both.
            if (((Map<?, ?>) value).containsKey("guid")) {
                // Rejects only a file name that is present but empty, so {guid: x, fileName: ""}
                // fails.
                if (((Map<?, ?>) value).containsKey("fileName") && StringUtils.isEmpty(String.valueOf(((Map<?, ?>) value).get("fileName")))) {
                    throw new ConflictRestException(prop.getName() + " name is mandatory");
                }
                
                String fileName = String.valueOf(((Map<?, ?>) value).get("fileName"));
                String tmpFile = String.valueOf(((Map<?, ?>) value).get("guid"));
                
                // set a type by default to the DBFile file
                DBFile file = new DBFile(fileName, 1);
                FileInputStream fileInputStream;
                // only the bare file name is kept so the path stays inside the temporary folder
                File file2 = new File(getTemporaryFolderPath() + FilenameUtils.getName(tmpFile));
                try {
                    fileInputStream = new FileInputStream(file2);
                } catch (FileNotFoundException e) {
                    throw new ConflictRestException("Can't find temporary file " + ((Map<?, ?>) value).get("guid"));
                }
                // The open stream is handed to the DBFile, and nothing in this method closes it.
                file.setContent(fileInputStream);
                
                return file;
            }
                        
            if (((Map<?, ?>) value).containsKey("id")) {
                Long id;
                try {
                    // Going through String.valueOf accepts both the number 7 and the text "7",
                    // while "abc" fails.
                    id = Long.valueOf(String.valueOf(((Map<?, ?>) value).get("id")));
                } catch (NumberFormatException e) {
                    throw new ConflictRestException(prop.getName() + " id need to be a long");
                }
                return fileManager.getDBFile(id);
            }
        }

        // Non-map values, and maps with neither a guid nor an id, give null.
        return null;
    }
    
    protected String getTemporaryFolderPath() {
        String temporaryFolder = System.getProperty("java.io.tmpdir");
        // Adds a trailing separator so a file name can be appended directly: "/tmp" becomes
        // "/tmp/", and "/tmp/" stays as it is.
        if (!StringUtils.endsWith(temporaryFolder, File.separator)) {
            return temporaryFolder + File.separator;
        } else {
            return temporaryFolder;
        }
        
    }
}
