/*
 * Receives resumable chunked uploads over HTTP. A GET returns an upload identifier built from the
 * file name plus a random UUID, and each POST stores one numbered chunk in a per-identifier folder
 * under the upload directory. When chunks 1 through the total all exist, they are joined in
 * numeric order into a temporary upload file and handed to the file input widget found through the
 * request's navigator. Client errors become their HTTP status with a plain-text message, and any
 * other failure becomes a bare 500.
 */
package com.galtefen.vdoc.ui.controller;

import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.ui.controller.resumable.ResumableJsIdRequest;
import com.galtefen.vdoc.ui.controller.resumable.ResumableJsIdRequestParser;
import com.galtefen.vdoc.ui.controller.resumable.ResumableJsRequest;
import com.galtefen.vdoc.ui.controller.resumable.ResumableJsRequestParser;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.NotAllowedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.MediaType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadController extends BaseController implements ICustomAuthenticationController {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadController.class);
    /**
     * Static, so it is shared by every instance and request. Only one thread at a time can check
     * completeness and assemble, so two final chunks arriving together cannot both see a full set
     * and assemble the same folder twice.
     */
    private static final Object ASSEMBLY_LOCK = new Object();

    @Override
    public void parseRequest(IExecutionContext.IRequest request) {
        // nothing to parse
    }

    @Override
    public IExecutionContext doProcess(IExecutionContext context) throws IOException {
        try {
            HttpServletRequest httpServletRequest = (HttpServletRequest) context.getRequest().getNativeRequest();
            switch (httpServletRequest.getMethod()) {
                case "GET":
                    doGet(context);
                    break;
                case "POST":
                    doPost(context);
                    break;
                default:
                    // NotAllowedException is a ClientErrorException, so the handler below answers
                    // it with its own status and this message.
                    throw new NotAllowedException("Action not authorize");
            }
        } catch (ClientErrorException ex) {
            // Subclasses such as NotFoundException and BadRequestException carry their HTTP status
            // in the response they wrap.
            buildResponse(context, ex.getResponse().getStatus(), MediaType.TEXT_PLAIN, ex.getMessage());
        } catch (Exception ex) {
            // Any other failure also lands here, such as the missing-widget IllegalStateException
            // or an IOException from disk work. It gets no content type and no body.
            buildResponse(context, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null, null);
        }
        return context;
    }

    private void doPost(IExecutionContext context) throws IOException {
        ResumableJsRequest resumableJsRequest = new ResumableJsRequestParser().parse(context.getRequest());
        FileInputComponent fileInputComponent = getFileInputComponent(context, resumableJsRequest.getNavigatorId(), resumableJsRequest.getWidgetId());

        // The widget validates only on the first chunk; later chunks of the same identifier are
        // accepted without it.
        if (resumableJsRequest.isFirstChunk()) {
            fileInputComponent.validateUploadingFile(resumableJsRequest);
        }

        // The folder is created only for the first chunk. If a later chunk arrives with no folder,
        // writing it fails with FileNotFoundException and the client gets a 500.
        File folderChunks = getFolderTmp(resumableJsRequest.getIdentifier(), resumableJsRequest.isFirstChunk());
        writeChunk(context.getRequest().getInputStream(), resumableJsRequest.getChunkNumber(), folderChunks);

        synchronized (ASSEMBLY_LOCK) {
            // Every request checks after writing its own chunk, so the one that completes the set
            // assembles it, whatever the arrival order. For example, with a total of 3 where
            // chunks 1 and 3 already exist, the arrival of chunk 2 triggers assembly.
            if (allChunksUploaded(folderChunks, resumableJsRequest.getTotalChunks())) {
                TempUploadFile tempUploadFile = buildTempFileAndDeleteChunks(folderChunks, getFolderTmpGlobal(), resumableJsRequest.getFilename());
                fileInputComponent.addFile(tempUploadFile);
            }
        }
        buildResponse(context, HttpServletResponse.SC_CREATED, null, null);
    }

    private boolean allChunksUploaded(File folderChunks, int totalChunks) {
        // Looks only for final names "1" to totalChunks; a total of zero or less returns true at
        // once.
        for (int i = 1; i <= totalChunks; i++) {
            File chunk = new File(folderChunks, Integer.toString(i));
            if (! chunk.exists()) {
                return false;
            }
        }
        return true;
    }

    private void doGet(IExecutionContext context) throws IOException {
        // replies with a unique identifier built from the file name and a random UUID
        ResumableJsIdRequest resumableJsIdRequest = new ResumableJsIdRequestParser().parse(context.getRequest());
        String fileName = resumableJsIdRequest.getFileName();
        // Every non-alphanumeric character becomes a dash, and the next line turns every dash,
        // including the UUID's, into M. For example, "My file.txt" becomes "MyMfileMtxt" followed
        // by the UUID without dashes, so the identifier holds only letters and digits.
        String uniqueIdentifier = fileName.replaceAll("[^A-Za-z0-9]", "-") + UUID.randomUUID().toString();
        uniqueIdentifier = uniqueIdentifier.replace("-", "M");

        JsonObject uniqueIdentifierJson = Json.createObjectBuilder().add("uniqueIdentifier", uniqueIdentifier).build();
        buildResponse(context, HttpServletResponse.SC_OK, MediaType.APPLICATION_JSON, uniqueIdentifierJson.toString());
    }

    private FileInputComponent getFileInputComponent(IExecutionContext context, String navigatorId, String widgetId) {
        Navigator navigator = Controller.getNavigator(context.getRequest().getScope(), context.getRequest().getSession(), navigatorId);
        if (navigator == null) {
            throw new NotFoundException("No navigator found");
        }

        // The cast throws ClassCastException if the widget is of another type, which becomes a
        // 500.
        FileInputComponent fileInputComponent = (FileInputComponent) navigator.getWidgetRecursively(widgetId);
        if (fileInputComponent == null) {
            throw new IllegalStateException("No widget found");
        }
        return fileInputComponent;
    }

    private File getFolderTmpGlobal() throws IOException {
        File folder = new File(Constants.UPLOAD_DIR);
        if (! folder.exists()) {
            if (! folder.mkdir()) {
                throw new IOException();
            }
        }
        return folder;
    }

    private File getFolderTmp(String id, boolean isFirstChunk) throws IOException {
        File folder = new File(Constants.UPLOAD_DIR, id);
        // The identifier comes from the client. Both paths are made absolute and normalized, and
        // the folder must lie strictly inside the upload directory. Values such as ".." or an
        // identifier resolving to the base itself are rejected with 400.
        Path basePath = new File(Constants.UPLOAD_DIR).toPath().toAbsolutePath().normalize();
        Path folderPath = folder.toPath().toAbsolutePath().normalize();
        if (! folderPath.startsWith(basePath) || folderPath.equals(basePath)) {
            throw new BadRequestException("Invalid identifier");
        }
        if (isFirstChunk && ! folder.exists()) {
            if (! folder.mkdir()) {
                throw new IOException();
            }
        }
        return folder;
    }

    private TempUploadFile buildTempFileAndDeleteChunks(File folderChunks, File folderFileTmp, String filename) throws IOException {
        // listFiles returns null when the folder is not a readable directory, and Validate.notNull
        // then throws.
        File[] files = Validate.notNull(folderChunks.listFiles());
        // Sorting is numeric because name order would put "10" before "2". Every entry must be
        // named by a plain integer, since a name like "3-tmp" makes parseInt throw.
        Arrays.sort(files, (file1, file2) -> {
            Integer chunkNumber1 = Integer.parseInt(file1.getName());
            Integer chunkNumber2 = Integer.parseInt(file2.getName());
            return chunkNumber1.compareTo(chunkNumber2);
        });

        TempUploadFile tempUploadFile = new TempUploadFile(filename, folderFileTmp);
        try (FileOutputStream output = new FileOutputStream(tempUploadFile.getFile())) {
            for (File chunkFile : files) {
                try (FileInputStream input = new FileInputStream(chunkFile)) {
                    IOUtils.copy(input, output);
                }

                // A chunk that cannot be deleted is only logged, so the assembled file is still
                // returned.
                try {
                    Files.delete(chunkFile.toPath());
                } catch (Exception e) {
                    LOGGER.warn("Chunk file {} can't be deleted!", chunkFile);
                }
            }
        }

        try {
            // Deleting a directory fails if anything is left in it, for example an undeleted
            // chunk; this is only logged.
            Files.delete(folderChunks.toPath());
        } catch (Exception e) {
            LOGGER.warn("Chunk folder {} can't be deleted!", folderChunks);
        }

        return tempUploadFile;
    }

    private void writeChunk(InputStream input, Integer chunkNumber, File folder) throws IOException {
        String chunkName = Integer.toString(chunkNumber);
        // The body is written under a "-tmp" name and then renamed, so allChunksUploaded never
        // sees a half-written chunk under its final name.
        File chunk = new File(folder, chunkName + "-tmp");
        try (FileOutputStream output = new FileOutputStream(chunk)) {
            IOUtils.copy(input, output);
        }
        Path chunkPath = chunk.toPath();
        // Without a replace option the move throws if that chunk number already exists, for
        // example when a chunk is resent, and the client gets a 500.
        Files.move(chunkPath, chunkPath.resolveSibling(chunkName));
    }

    private void buildResponse(IExecutionContext context, int status, String contentType, String result) throws IOException {
        IExecutionContext.IResponse response = context.getResponse();
        response.setStatus(status);
        if (contentType != null) {
            response.setContentType(contentType);
        }
        if (result != null) {
            // Closing the writer after the write ends the response body.
            try (PrintWriter writer = response.getWriter()) {
                writer.write(result);
                writer.flush();
            }
        }
    }
}
