/*
 * Declares the JAX-RS contract under /files, with Swagger notes that give curl examples. It has a
 * multipart upload that returns a guid for a temporary file, and two GET routes: one by numeric id
 * and one by download reference. Each method takes the injected SecurityContext so the
 * implementation can resolve the caller.
 */
package com.galtefen.vdoc.services.file;

import com.galtefen.vdoc.dto.file.FileGuidDTO;
import com.galtefen.vdoc.services.ISecurityRestService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@Path("/files")
public interface IFileRestService extends ISecurityRestService {

    /**
     * Expects the upload in a multipart field named "file", which FileRestService reads. The JSON
     * reply carries the guid and the original file name.
     */
    @POST
    @Path("")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
        value = "Upload temporary file", 
        notes = "curl --header \"X-AUTHENTICATION-KEY: generated-token\" \\\n"
                + "--request POST \\\n"
                + "-F file=@\"/home/user/files/file.jpg\" \\\n"
                + "https://server.tld/webapp/api/v2/files"
    )
    @Consumes(MediaType.MULTIPART_FORM_DATA)
	public FileGuidDTO uploadFile(
	    @ApiParam(required = true) MultipartFormDataInput multipartFormDataInput, @Context SecurityContext securityContext
	);
        
    /**
     * This method can no longer be used and raises an Unauthorized error.
     * @see #getFile(String, SecurityContext)
     */
    @GET
    @Path("{id : \\d+}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
        value = "Get file", 
        notes = "curl --header \"X-AUTHENTICATION-KEY: generated-token\" \\\n"
                + "https://server.tld/webapp/api/v2/files/1"
    )
	public Response getFile(@PathParam("id") Long id, @Context SecurityContext securityContext);
    
    /**
     * A reference such as "42:abc" is not all digits, so it cannot match the {id : \\d+} route and
     * reaches this method instead.
     */
    @GET
    @Path("/{downloadReference}")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
        value = "Get file", 
        notes = "curl --header \"X-AUTHENTICATION-KEY: generated-token\" \\\n"
                + "https://server.tld/webapp/api/v2/files/download_reference_1"
    )
    public Response getFile(@PathParam("downloadReference") String downloadReference, @Context SecurityContext securityContext);
}
