/*
 * Converts an attachment to PDF and can then restrict the PDF's permissions, saving it under a pdf
 * output name. treatment checks the extension against handledExtensions and picks a converter from
 * the library the helper reports for that extension: word, cell, slide or word.img. Anything else
 * goes to unknownConvert, which inspects the content to choose a converter. Every converter writes
 * into one in-memory buffer, whose bytes may pass through PdfFileSecurity before saveOutput.
 */
package com.galtefen.vdoc.connectors.aspose.services;

import com.aspose.cells.CellsException;
import com.aspose.cells.Workbook;
import com.aspose.pdf.facades.DocumentPrivilege;
import com.aspose.pdf.facades.PdfFileSecurity;
import com.aspose.slides.PdfOptions;
import com.aspose.slides.PptUnsupportedFormatException;
import com.aspose.slides.Presentation;
import com.aspose.words.ConvertUtil;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.PageSetup;
import com.aspose.words.PdfSaveOptions;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * This service converts Word, spreadsheet, presentation and image documents
 * into PDF format.
 *
 */
public class ConvertToPdfServiceConnector extends AsposeServiceConnector
{
    private static final Logger LOG = Logger.getLogger(ConvertToPdfServiceConnector.class); 
    private static final long serialVersionUID = -8178157669269380483L;
    /**
     * Service field listing permission names; each listed name is denied in the output PDF.
     */
    public static final String FLD_OUTPUT_FILE_PERMISSIONS = "outpuFilePermissions";
    public static final String PERMISSION_MODIFY_CONTENTS = "MODIFY_CONTENTS";
    public static final String PERMISSION_PRINTING = "PRINTING";
    public static final String PERMISSION_CONTENT_COPY = "CONTENT_COPY";
    /**
     * Extensions that are both in the base authorized list and handled by one of the four
     * libraries, computed once when the class loads.
     */
    protected static final List<String> handledExtensions = CollectionUtils.intersection(authorizedExtensionsList, AsposeFileTypeHelper.getExtensionsByLibrary(new String[]{"word","cell","slide","pdf"}));

	@Override
	protected void treatment(IAttachment attachment, String inputFileName) throws Exception 
	{
	    ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String extension = AsposeFileTypeHelper.getExtensionFromFileName(inputFileName);
        // Rejects the extension before the attachment stream is opened; the message lists the
        // allowed extensions.
        if (!this.getAuthorizedExtensions().contains(extension)) 
        {
            throw new SDKException(this.getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", new String[]{ extension, StringUtils.concat(",", this.getAuthorizedExtensions()) }), new String[0]);
        }
        String outputFileName = this.getOutputFileName(attachment, "pdf");
        String libraryToUse = AsposeFileTypeHelper.getAsposeLibraryByFileExtension(extension);
        try (InputStream inputStream = attachment.getInputStream();) 
	    {
    	    if(libraryToUse == null)
    	    {
    	        unknownConvert(inputStream, bos, extension);
    	    }
    	    else
    	    {
    	        // We call the method according to the library we got
        	    switch (libraryToUse) {
                case "word":
                    wordConvert(inputStream, bos);
                    break;
                case "cell":
                    cellConvert(inputStream, bos);
                    break;
                case "slide":
                    slideConvert(inputStream, bos);
                    break;
                case "word.img":
                    imageConvert(inputStream, bos);
                    break;
                default:
                    unknownConvert(inputStream, bos, extension);
                    break;
                }
    	    }
            // The bytes are wrapped inside the try, once conversion has fully written them and
            // before the input stream closes.
            bis = new ByteArrayInputStream(bos.toByteArray());
	    }
        // Starts from allow-all and turns off each listed right: ["PRINTING"] keeps copying and
        // modifying but denies printing. A null or empty list skips this step, leaving the PDF
        // unchanged.
        Collection<String> permissions = CollectionUtils.cast(this.getServiceDefinition().getValue(FLD_OUTPUT_FILE_PERMISSIONS), String.class);
        if (permissions != null && !permissions.isEmpty()) 
        {
            DocumentPrivilege privilege = DocumentPrivilege.getAllowAll();
            privilege.setAllowCopy(!permissions.contains(PERMISSION_CONTENT_COPY));
            privilege.setAllowPrint(!permissions.contains(PERMISSION_PRINTING));
            privilege.setAllowModifyContents(!permissions.contains(PERMISSION_MODIFY_CONTENTS));
            bos = new ByteArrayOutputStream();
            PdfFileSecurity fileSecurity = new PdfFileSecurity(bis, bos);
            fileSecurity.setPrivilege(privilege);
            fileSecurity.close();
            // The secured PDF replaces the converted bytes only after the security object is
            // closed.
            bis = new ByteArrayInputStream(bos.toByteArray());
        }
        this.saveOutput(bis, outputFileName);
	}
	
	@Override
	protected List<String> getAuthorizedExtensions()
	{
	    return handledExtensions;
	}
	
    /**
     * Clears comments and accepts revisions before saving with default PDF options, as the
     * valorization PDF path does.
     */
    protected void wordConvert(InputStream inputStream, OutputStream bos) throws Exception 
    {
        Document doc = new Document(inputStream);
        this.clearComments(doc);
        this.acceptAllRevisions(doc);
        PdfSaveOptions saveOptions = new PdfSaveOptions();
        doc.save(bos, saveOptions);
    }
    
    /**
     * A CellsException thrown here is what lets unknownConvert fall back to the slide converter.
     */
    protected void cellConvert(InputStream inputStream, OutputStream bos) throws Exception
    {
        Workbook doc = new Workbook(inputStream);
        com.aspose.cells.PdfSaveOptions saveOptions = new com.aspose.cells.PdfSaveOptions();
        doc.save(bos,saveOptions);
    }
    
    /**
     * A PptUnsupportedFormatException thrown here makes unknownConvert report the extension as not
     * allowed.
     */
    protected void slideConvert(InputStream inputStream, OutputStream bos) throws Exception
    {
        Presentation doc = new Presentation(inputStream);
        PdfOptions saveOptions = new PdfOptions();
        // save as PDF
        doc.save(bos, 1, saveOptions);
    }
    
    /**
     * Writes every image frame onto its own page, with the page sized from the frame's pixel
     * dimensions converted to points. The image is inserted at the full page width and height.
     */
    protected void imageConvert(InputStream inputStream, ByteArrayOutputStream bos) throws Exception
    {
        // Create new document and builder
        final Document doc = new Document();
        final DocumentBuilder builder = new DocumentBuilder(doc);
        
        // Set image streams from image file
        final ImageInputStream iis = ImageIO.createImageInputStream(inputStream);
        // next() throws NoSuchElementException when no installed reader recognizes the stream.
        ImageReader reader = ImageIO.getImageReaders(iis).next();
        reader.setInput(iis, false);   
        try
        {
            
            // Passing true lets the reader scan the whole stream to count the frames, so
            // multi-frame files give every frame.
            final int framesCount = reader.getNumImages(true);
            for (int frameIdx = 0; frameIdx < framesCount; frameIdx++) 
            {
                // Each frame after the first starts on a new page
                if (frameIdx != 0)
                    builder.insertBreak(5);
    
                // Read the current frame
                BufferedImage image = reader.read(frameIdx);
    
                // Set the page to be the same size as the frame.
                final PageSetup ps = builder.getPageSetup();
                ps.setPageWidth(ConvertUtil.pixelToPoint(image.getWidth()));
                ps.setPageHeight(ConvertUtil.pixelToPoint(image.getHeight()));
    
                // Add the frame to the document.
                builder.insertImage(image, 1, 0.0, 1, 0.0, ps.getPageWidth(), ps.getPageHeight(), 3);
            }
        } 
        finally 
        {
            // The stream is closed and the reader released before saving, including when reading a
            // frame fails.
            if(iis != null)
            {
                iis.close();
                reader.dispose();
            }
        } 
        doc.save(bos, new PdfSaveOptions());
    }

    /**
     * Buffers the whole input so that each attempt can read it again from the start through a
     * fresh stream. If the Word format detection does not recognize the content, the cells
     * converter is tried, then slides; when both fail it throws the same not-allowed-extension
     * error as treatment. Other exceptions propagate.
     */
    protected void unknownConvert(InputStream inputStream, OutputStream bos, String extension) throws Exception
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = inputStream.read(chunk)) != -1)
        {
            buffer.write(chunk, 0, read);
        }
        byte[] content = buffer.toByteArray();
        FileFormatInfo format = FileFormatUtil.detectFileFormat(new ByteArrayInputStream(content));
        LOG.error(String.valueOf(format.getLoadFormat()));
        // Not a format known to the Word library: try cells, then slides
        if(format.getLoadFormat() == 255)
        {
            try 
            {
                this.cellConvert(new ByteArrayInputStream(content),bos);
            } 
            catch (CellsException ex) 
            {
                try 
                {
                    slideConvert(new ByteArrayInputStream(content), bos);
                } 
                catch (PptUnsupportedFormatException ex1) 
                {
                    throw new SDKException(this.getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", new String[]{ extension, StringUtils.concat(",", this.getAuthorizedExtensions()) }), new String[0]);
                }
            }
        }
        else
        {
            // Content that the Word detection recognizes is converted by wordConvert, whatever the
            // extension.
            wordConvert(new ByteArrayInputStream(content),bos);
        }
    }
}
