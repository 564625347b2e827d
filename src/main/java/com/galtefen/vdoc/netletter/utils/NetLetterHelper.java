/*
 * Builds public links to NetLetters and mails a NetLetter to one recipient. getNetLetterUrl
 * encrypts the instance id and points a navigation URL at the DisplayNetLetter controller.
 * sendMail assembles an HTML message: a header with that online-view link, the stored content, and
 * an unsubscribe footer that links to UnsubscribeController with a parameter identifying the
 * recipient. It picks texts in the letter's language or the catalog default and hands the message
 * to the portal module, releasing the module in all cases. checkMail is a loose syntactic test of
 * an address.
 */
package com.galtefen.vdoc.netletter.utils;

import com.galtefen.security.SecurityTools;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IBasePortalModule;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdocportal.services.tools.PortalToolsAccess;
import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class NetLetterHelper
{
  /**
   * Generate the online url of the provided NetLetter
   * 
   * @param workflowInstance
   * @return the url displaying the NetLetter
   */
  public static String getNetLetterUrl(IWorkflowInstance workflowInstance)
  {
    try
    {
      // The id is turned into a string and encrypted, then URL-encoded so the ciphertext travels
      // as one query parameter value.
      String encodedId = SecurityTools.encrypt(String.valueOf(workflowInstance.getId()));
      encodedId = URLEncoder.encode(encodedId, "UTF-8");
      String netletterUrl = workflowInstance.getWorkflow().getCatalog().getConfiguration().getProperty("MAIL_BASE_URL");
      // The base URL is concatenated directly, so MAIL_BASE_URL has to end with a slash. A base of
      // `.../portal/` yields
      // `.../portal/navigation?Controller=...&id=<encoded>&AllowAnonymous=true`.
      netletterUrl += "navigation";
      netletterUrl += "?Controller=com.galtefen.vdoc.netletter.controllers.DisplayNetLetter";
      netletterUrl += "&id=" + encodedId;
      netletterUrl += "&AllowAnonymous=true";
      return netletterUrl;
    }
    catch (UnsupportedEncodingException | NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException ex)
    {
      // Checked encryption failures are rethrown as an unchecked SecurityException with the cause
      // kept, so callers such as sendMail need no crypto catch clauses.
      throw new SecurityException("Id encryption failed", ex);
    }

  }

  /**
   * Send the given NetLetter by mail to the provided user or e-mail address
   * 
   * @param netLetter
   * @param destUserOrEMail
   * @throws Exception
   */
  public static void sendMail(IWorkflowInstance netLetter, Object destUserOrEMail) throws Exception
  {
    // The module is obtained before the try so the finally block can release it whether sending
    // succeeds or throws.
    IBasePortalModule portalModule = ModulesFactory.getPortalModule();
    try
    {
      // The session is built from empty properties and only serves to construct the message;
      // delivery is done by portalModule.send.
      MimeMessage message = new MimeMessage(Session.getInstance(new Properties(), null));
      message.setSubject((String)netLetter.getValue("VDPG_Subject"));
      String fromLabel = (String)netLetter.getValue("VDPG_FromLabel");
      // Both the sender label and the sender address fall back to the same mail.smtp.from
      // property, so with neither set the display name equals the address.
      if(StringUtils.isEmpty(fromLabel))
      {
        fromLabel = netLetter.getCatalog().getConfiguration().getProperty("mail.smtp.from");
      }
      String fromEMail = (String)netLetter.getValue("VDPG_FromEmail");
      if(StringUtils.isEmpty(fromEMail))
      {
        fromEMail = netLetter.getCatalog().getConfiguration().getProperty("mail.smtp.from");
      }
      InternetAddress senderAddress = new InternetAddress(fromEMail, fromLabel);
      message.setFrom(senderAddress);
      InternetAddress[] recipients = new InternetAddress[1];
      String additionnalLinkParam;
      // A String is taken as a bare address. Anything else is cast to IUser, so a value of another
      // type fails here with a ClassCastException.
      if (destUserOrEMail instanceof String)
      {
        String destEMail = (String)destUserOrEMail;
        recipients[0] = new InternetAddress(destEMail);
        additionnalLinkParam = "&email=" + URLEncoder.encode(destEMail, "UTF-8");
      }
      else
      {
        IUser destUser = (IUser)destUserOrEMail;
        recipients[0] = new InternetAddress(destUser.getEmail(), destUser.getFullName());
        // Casting to Object boxes the id if it is primitive, so that toString can be called on it.
        additionnalLinkParam = "&userId=" + ((Object)destUser.getId()).toString();
      }
      message.setRecipients(Message.RecipientType.TO, recipients);
      String netLetterLanguage = (String)netLetter.getValue("VDPG_Language");
      String onlineUrlMsg = null;
      String netLetterUrlLabel = null;

      // Texts use the letter's own language when it is set, and otherwise the catalog's
      // locale.default.language. The footer texts follow the same rule.
      if (StringUtils.isNotEmpty(netLetterLanguage))
      {
        onlineUrlMsg = LocalizationMap.getString("LG_NETLETTER_MAIL_ONLINE_URL_MESSAGE", netLetterLanguage);

        netLetterUrlLabel = LocalizationMap.getString("LG_NETLETTER_MAIL_ONLINE_URL_LABEL", netLetterLanguage);

      }
      else
      {
        onlineUrlMsg = LocalizationMap.getString("LG_NETLETTER_MAIL_ONLINE_URL_MESSAGE", netLetter.getCatalog().getConfiguration()
            .getProperty("locale.default.language"));

        netLetterUrlLabel = LocalizationMap.getString("LG_NETLETTER_MAIL_ONLINE_URL_LABEL", netLetter.getCatalog().getConfiguration()
            .getProperty("locale.default.language"));

      }

      // Header block with the online-view link, placed before the letter content. The localized
      // message and label are inserted without escaping.
      String html = "<div style=\"margin:0px;padding:0px;text-align:center;\">";
      html += "\n<table border=\"0\" cellspacing=\"5\" cellpadding=\"0\">";
      html += "\n<tr>";
      html += "\n<td style=\"font-family:Arial, Helvetica, sans-serif;font-size:11px;font-weight:normal;"
          + "\tcolor:#555555;\">" + onlineUrlMsg + "<a href=\"" + getNetLetterUrl(netLetter) + "\" target=\"_blank\" "
          + "style=\"font-family:Arial, Helvetica, sans-serif;font-size:11px;"
          + "\tfont-weight:normal;color:#555555;text-decoration:underline\">" + netLetterUrlLabel + "</a>."
          + "</td>";
      html += "\n</tr>";
      html += "</table>";
      html += "</div>";
      byte[] content = (byte[])netLetter.getValue("VDPG_NetLetterContent");
      // The stored content is decoded as UTF-8 and appended between the header and the unsubscribe
      // footer.
      html += new String(content, StandardCharsets.UTF_8);

      String unsubscribeLabel = null;
      String unsubscribeMessage = null;
      if (StringUtils.isNotEmpty(netLetterLanguage))
      {
        unsubscribeLabel = LocalizationMap.getString("LG_NETLETTER_MAIL_UNSUBSCRIBE_LABEL", netLetterLanguage);
        unsubscribeMessage = LocalizationMap.getString("LG_NETLETTER_MAIL_UNSUBSCRIBE_MESSAGE", netLetterLanguage);

      }
      else
      {
        unsubscribeLabel = LocalizationMap.getString("LG_NETLETTER_MAIL_UNSUBSCRIBE_LABEL", netLetter.getCatalog().getConfiguration()
            .getProperty("locale.default.language"));
        unsubscribeMessage = LocalizationMap.getString("LG_NETLETTER_MAIL_UNSUBSCRIBE_MESSAGE", netLetter.getCatalog().getConfiguration()
            .getProperty("locale.default.language"));
      }

      // Follows the same pattern as getNetLetterUrl, but appends the instance id as is and then
      // the &email= or &userId= parameter chosen above for this recipient.
      String unsubscribeURL = netLetter.getWorkflow().getCatalog().getConfiguration().getProperty("MAIL_BASE_URL");
      unsubscribeURL += "navigation";
      unsubscribeURL += "?Controller=com.galtefen.vdoc.netletter.controllers.UnsubscribeController";
      unsubscribeURL += "&id=" + netLetter.getId();
      unsubscribeURL += "&AllowAnonymous=true";
      unsubscribeURL += additionnalLinkParam;

      html += "\n<div class=\"unsubscribe\" style=\"margin:0px;\tpadding:0px;text-align:center;\">";
      html += "\n<table border=\"0\" cellspacing=\"5\" cellpadding=\"0\">";
      html += "\n<tr>";
      html += "\n<td style=\"font-family:Arial, Helvetica, sans-serif;font-size:11px;\tfont-weight:normal;color:"
          + "#555555;\">" + unsubscribeMessage + "<a href=\"" + unsubscribeURL + "\" target=\"_blank\" "
          + "style=\"\tfont-family:Arial, Helvetica, sans-serif;\tfont-size:11px;\tfont-weight:normal;"
          + "color:#555555;text-decoration:underline\">" + unsubscribeLabel + "</a>."
          + "</td>";
      html += "\n</tr>";
      html += "\n</table>";
      html += "\n</div>";
      // Rewriting runs over the whole assembled body. The two generated links are already
      // absolute; this step targets relative URLs inside the stored content.
      html = PortalToolsAccess.htmlRelativeToAbsoluteUrls(netLetter.getWorkflow().getCatalog().getConfiguration().getProperty("MAIL_BASE_URL"), html);
      message.setContent(html, "text/html; charset=UTF-8");
      message.setSentDate(new Date());
      portalModule.send(message);
    }
    finally
    {
      // Runs even when building or sending the message throws, so the module obtained above is
      // always handed back.
      ModulesFactory.releaseModule(portalModule);
    }
  }

  /**
   * try to check if a string could be an email
   * 
   * @param email
   *          : the given string
   * @return true if it could be an email false otherwize
   */
  public static boolean checkMail(String email)
  {
    if (email == null || email.length() == 0)
    {
      return false;
    }
    int idxAt = email.indexOf('@');
    if (idxAt == -1)
      return false;
    int idx = email.lastIndexOf('.');
    if (idx < idxAt)
      return false;
    return true;
  }
}
