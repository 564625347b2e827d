/*
 * Serves the /files REST endpoints. An upload stores a multipart file as a temporary file and
 * returns its bare name as a guid. A download streams a stored DBFile back when given a download
 * reference. DBFilePropertyConverter later resolves that guid against the temporary folder, and it
 * also builds the "id:uniqueId" reference. A download needs both parts: the numeric id selects the
 * file through the secured lookup, and the unique id must equal the stored one, so a bare id is
 * refused.
 */
package com.galtefen.vdoc.services.file;

import com.galtefen.commons.utils.MimeTypes;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.fc.file.managers.FileManagerLocal;
import com.galtefen.vdoc.dto.file.FileGuidDTO;
import com.galtefen.vdoc.exceptions.BadRequestException;
import com.galtefen.vdoc.exceptions.ForbiddenRestException;
import com.galtefen.vdoc.exceptions.InternalServerErrorRestException;
import com.galtefen.vdoc.exceptions.ResourceNotFoundException;
import com.galtefen.vdoc.exceptions.UnauthorizedRestException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.services.base.BaseDomainRestService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@RequestScoped
public class FileRestService extends BaseDomainRestService<DBFile> implements IFileRestService {
    private final static String REGEX_GROUP_ID = "id";
    private final static String REGEX_GROUP_UNIQUE_ID = "uniqueId";
    /**
     * Splits a reference into a digits-only id before the first colon and the remaining text as
     * the unique id. "42:abc" gives id 42 and unique id "abc", while "abc" or ":abc" does not
     * match.
     */
    private final static Pattern PATTERN_DOWNLOAD_REFERENCE = Pattern.compile("^(?<" + REGEX_GROUP_ID + ">\\d+):(?<" + REGEX_GROUP_UNIQUE_ID + ">.*)$");
    
    @EJB
    private FileManagerLocal fileManager;

    @Override
    public FileGuidDTO uploadFile(MultipartFormDataInput multipartFormDataInput, SecurityContext securityContext) {
        IContext context = getSecurityContext(securityContext, 20);
        // Only a known anonymous user is refused, and a context whose user is null passes on.
        if (context.getUser() != null && context.getUser().isAnonymous()) {
            throw new ForbiddenRestException();
        }
        
        FileGuidDTO inputFile = new FileGuidDTO();
        
        try {
            Map<String, List<InputPart>> formDataMap = multipartFormDataInput.getFormDataMap();
            List<InputPart> inputParts = formDataMap.get("file");
                        
            if (inputParts == null || inputParts.isEmpty()) {
                throw new BadRequestException("Can't find file parts");
            }
            
            // Only the first part under the "file" field is stored, and any further parts are
            // ignored.
            InputPart inputPart = inputParts.get(0);
            
            String fileName = getMultipartFileName(inputPart);
            if (StringUtils.isEmpty(fileName)) {
                throw new BadRequestException("Can't find file name");
            }
            
            String extension = FilenameUtils.getExtension(fileName);
            // Keeps the original extension in the suffix, so a name with no extension, such as
            // "readme", gives the suffix ".". The file is created in the default temporary folder
            // with a generated name starting with "frs_".
            File tempFile = File.createTempFile("frs_", "." + extension);
            
            InputStream inputStream = inputPart.getBody(InputStream.class, null);
            
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                // The whole body is read into memory before it is written out.
                fos.write(IOUtils.toByteArray(inputStream));
            }
            inputStream.close();
            
            // The guid is only the temporary file's name, not its path.
            inputFile.setGuid(tempFile.getName());
            inputFile.setFileName(fileName);
                        
        } catch (IOException e) {
            // Failures while creating, reading or writing the temporary file become server errors.
            throw new InternalServerErrorRestException(e);
        }
        return inputFile;
            
    }
    
    @Override
    @Deprecated
    public Response getFile(Long id, SecurityContext securityContext) {
        // Always refuses, so a file cannot be fetched by its numeric id alone.
        throw new UnauthorizedRestException("For security reason, this method can no longer be used. Please use the method based on the download reference parameter.");
    }
    
    @Override
    public Response getFile(String downloadReference, SecurityContext securityContext) {
        final Matcher matcher = PATTERN_DOWNLOAD_REFERENCE.matcher(downloadReference);
        if (!matcher.matches()) {
            throw new ResourceNotFoundException("Invalid download reference");
        }
        
        final long longKey = Long.parseLong(matcher.group(REGEX_GROUP_ID));
        final DBFile file = findSecuredResource(longKey, getSecurityContext(securityContext));
        
        final String uniqueId = matcher.group(REGEX_GROUP_UNIQUE_ID);
        // A missing file and a wrong unique id give the same not-found error, so the caller cannot
        // tell which part was wrong.
        if (file == null || !StringUtils.equals(uniqueId, file.getUniqueId())){
            throw new ResourceNotFoundException("Can't find file matching download reference");
        }
        
        // The MIME type is derived from the stored file name, not from the file's content.
        final String mimeType = MimeTypes.get(file.getName());
        return Response.ok(new File(file.getPhysicalPath()), mimeType).build();
    }

    @Override
    protected DBFile findSecuredResourceById(Long id, IContext context) {
        // The context is not used here, and the lookup is by id alone.
        return fileManager.getDBFile(id);
    }

}
