/*
 * Renders a stored NetLetter as a standalone HTML page for a link that carries an encrypted id.
 * doProcess asks decryptWorkflowId to turn the "id" request parameter into a workflow instance. It
 * then reads the stored content bytes, rewrites relative URLs against the catalog's MAIL_BASE_URL
 * and wraps the result in a minimal html document whose title passes through escapeHtml. When
 * decryption or lookup fails, a VDocException is raised, and its message is logged and written
 * back as plain text through the same writer.
 */
package com.galtefen.vdoc.netletter.controllers;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.security.SecurityTools;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdocportal.services.tools.PortalToolsAccess;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayNetLetter extends BaseController
{

  /**
   * Left empty: the only input this controller needs, the "id" parameter, is read later in
   * doProcess through the execution context.
   */
  @Override
  public void parseRequest(IExecutionContext.IRequest request) throws IOException
  {

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.galtefen.vdoc.sdk.controllers.BaseController#doProcess(com.galtefen.vdoc
   * .sdk.interfaces.runtime.IExecutionContext)
   */
  @Override
  public IExecutionContext doProcess(IExecutionContext ec) throws IOException
  {
    // The writer is fetched before the try so that both the page path and the error path write to
    // the same response writer.
    PrintWriter writer = ec.getResponse().getWriter();
    try
    {
      IWorkflowInstance netLetter = decryptWorkflowId(ec);
      byte[] content = (byte[])netLetter.getValue("VDPG_NetLetterContent");
      // Decoded as UTF-8 to match the charset declared on the response below.
      String html = new String(content, StandardCharsets.UTF_8);
      // Relative links and resources in the stored markup are made absolute against MAIL_BASE_URL,
      // so they resolve to the configured base rather than to the controller's navigation path.
      html = PortalToolsAccess.htmlRelativeToAbsoluteUrls(netLetter.getWorkflow().getCatalog().getConfiguration().getProperty("MAIL_BASE_URL"), html);
      // Headers must be set before the body is written, because once output is committed they can
      // no longer change.
      HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest)ec.getRequest().getNativeRequest(), (HttpServletResponse)ec.getResponse().getNativeResponse());
      ec.getResponse().setContentType("text/html; charset=utf-8");
      String title = (String)netLetter.getValue("VDPG_Subject");
      // The subject is preferred as page title, and the instance's sys_Title is used when the
      // subject is null or empty.
      if (StringUtils.isEmpty(title))
      {
        title = (String)netLetter.getValue("sys_Title");
      }
      // Only the title is escaped; the letter body is written as stored because it is the letter's
      // own markup.
      writer.write("<html><head><title>" + escapeHtml(title) + "</title></head>\n");
      writer.write("<body style=\"margin:0\">\n");
      writer.write(html);
      writer.write("\n</body></html>");
      writer.flush();
    }
    catch (VDocException e)
    {
      // Only VDocException is handled here, which is what decryptWorkflowId raises for a bad,
      // undecryptable or unknown id; other runtime exceptions propagate.
      String message = "Fail to decrypt NetLetter Id : " + e.getMessage();
      LOGGER.error(message);
      // the message may contain the requested id, so it must not be rendered as HTML
      ec.getResponse().setContentType("text/plain; charset=utf-8");
      writer.write(message);
      writer.flush();
    }

    return ec;
  }

  /**
   * Replaces the five HTML-significant characters with entities and copies every other character
   * unchanged, so `A<B & "C"` becomes `A&lt;B &amp; &quot;C&quot;`. A null input returns null.
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
    {
      return null;
    }
    // Capacity starts at the input length and grows as entities lengthen the output.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&#39;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Decrypt the provided encrypted NetLetter id into clear
   * 
   * @param ec
   * @return IWorkflowInstance identified by the decrypted id
   * @throws VDocException
   *           quand ilnya pas de id ou qu'il ne correspond pas à un workflow
   */
  private IWorkflowInstance decryptWorkflowId(IExecutionContext ec) throws VDocException
  {
    IWorkflowInstance netLetter = null;
    try
    {
      // This is the value that NetLetterHelper.getNetLetterUrl encrypts and URL-encodes into the
      // link.
      String id = ec.getContext().getParameterString("id");
      String workflowInstanceId = SecurityTools.decrypt(id);
      netLetter = getWorkflowModule().getWorkflowInstance(workflowInstanceId);
      // The lookup may return null for an id that decrypts but names no instance. The raw id is
      // put in the message, which is why doProcess renders errors as plain text.
      if (netLetter == null)
        throw new VDocException("Invalid NetLetter id (" + id + ")", new String[0]);
      return netLetter;
    }
    catch (UnsupportedEncodingException | WorkflowModuleException | NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException
        | IllegalBlockSizeException ex)
    {
      // All checked crypto and lookup failures are collapsed into one VDocException carrying only
      // the original message; the cause is not attached.
      throw new VDocException(ex.getMessage(), new String[0]);
    }
  }

}
