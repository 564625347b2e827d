package com.galtefen.vdoc.connectors.aspose.helpers;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class used to detect the type of a file.
 *
 */
public class AsposeFileTypeHelper {
    /**
     * List of extensions that can be converted using the word processor.
     */
    static List<String> wordFileTypes = new ArrayList<String>();

    /**
     * List of extensions that can be converted to PDF.
     */
    static List<String> pdfFileTypes = new ArrayList<String>();

    /**
     * List of extensions that can be converted using aspose libraries.
     */
    static Map<String, String> asposeFileTypes = new HashMap<String, String>();

    protected static final String SLIDE = "slide";
    protected static final String CELL = "cell";
    protected static final String WORD = "word";
    protected static final String WORD_IMG = "word.img";
    
    /**
     * Definition of the file types for which it is possible to get the help from
     * aspose, mapped to the library handling them. Image file types are handled
     * by the word library.
     */
    static {
        asposeFileTypes.put("doc", WORD);
        asposeFileTypes.put("docx", WORD);
        asposeFileTypes.put("docm", WORD);
        asposeFileTypes.put("odt", WORD);
        asposeFileTypes.put("txt", WORD);
        asposeFileTypes.put("rtf", WORD);
        asposeFileTypes.put("html", WORD);
        
        asposeFileTypes.put("xls", CELL);
        asposeFileTypes.put("xlsx", CELL);
        asposeFileTypes.put("xlsm", CELL);
        asposeFileTypes.put("ods", CELL);
        asposeFileTypes.put("csv", CELL);
        
        asposeFileTypes.put("ppt", SLIDE);
        asposeFileTypes.put("pptx", SLIDE);
        asposeFileTypes.put("odp", SLIDE);
        asposeFileTypes.put("gif", WORD_IMG);
        
        asposeFileTypes.put("jpeg", WORD_IMG);
        asposeFileTypes.put("jpg", WORD_IMG);

        asposeFileTypes.put("png", WORD_IMG);
        asposeFileTypes.put("tiff", WORD_IMG);
        asposeFileTypes.put("tif", WORD_IMG);

        asposeFileTypes.put("bmp", WORD_IMG);
        asposeFileTypes.put("emf", WORD_IMG);
        asposeFileTypes.put("ico", WORD_IMG);
        asposeFileTypes.put("wmf", WORD_IMG);
    }

    /**
     * Constructor that does nothing.
     */
    private AsposeFileTypeHelper() {

    }

    /**
     * Detect the aspose library to be used to read a file content depending on
     * its extension.
     * 
     * @param fileExtension
     *            the file extension to determine the correct library.
     * @return the requested Aspose library.
     */
    public static String getAsposeLibraryByFileExtension (final String fileExtension) {
        return asposeFileTypes.get(fileExtension.toLowerCase());
    }

    /**
     * Retrieve the list of file extensions associated with the list of
     * libraries.
     * 
     * @param libraryNames
     *            the list of libraries
     * @return the list of corresponding file extensions.
     */
    public static List<String> getExtensionsByLibrary (final String... libraryNames) {
        List<String> extensions = new ArrayList<String>();
        List<String> libNames = Arrays.asList(libraryNames);
        for (Map.Entry<String, String> entry : asposeFileTypes.entrySet()) {
            String libName = entry.getValue();
            if (libName.contains(".")) {
                libName = libName.substring(0, libName.indexOf("."));
            }
            if (libNames.contains(libName)) {
                extensions.add(entry.getKey());
            }
        }
        return extensions;
    }

    /**
     * Detect the extension type of a file, based on its name.
     * 
     * @param fileName
     *            the file name
     * @return the exitension, without the '.' and in lower case, used to
     *         retrieve the data library.
     */
    public static String getExtensionFromFileName (final String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
    }
    
    /**
     * Retrieve the base url depending on the currently selected page.
     *
     * @param executionContext the execution context to identify the current page.
     *
     * @return the base url..
     */
    public static String retrieveBaseUrl(InternalExecutionContext executionContext) { 
        if (executionContext != null) {
            return executionContext.getRequest().getBaseUrl();
        } else {
            String baseUrl = ConfigurationHelper.getString("MAIL_BASE_URL");
            return baseUrl.substring(0, baseUrl.length() - 1);
        }
    }
}
