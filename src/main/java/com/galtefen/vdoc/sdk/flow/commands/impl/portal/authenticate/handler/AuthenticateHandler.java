/*
 * Turns a portal authenticate command into a token. It checks the header's login and password
 * against the portal module, rejects unknown users and expired passwords, and works out an expiry
 * time from the header's timeout. It then asks the module for an authentication key bound to the
 * user, that expiry and the caller's remote address, and returns the key as a Token. The portal
 * module is obtained at the start of each call and released in a finally block. The XStream alias
 * methods register the annotated input and output beans.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.handler;

import com.galtefen.security.AuthenticationErrorMessage;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.flow.commands.base.handler.BaseCommandHandler;
import com.galtefen.vdoc.sdk.flow.commands.exceptions.FlowRuntimeException;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.input.CommandInput;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.input.Header;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output.Body;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output.CommandOutput;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.beans.output.body.Token;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.thoughtworks.xstream.XStream;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class AuthenticateHandler extends BaseCommandHandler
{    
    private String getAuthenticationErrorMessageFromRequestAttributes(HttpServletRequest request)
    {
        String errorMessage = StringUtils.EMPTY;
        // Reads the error list under the request attribute "JaasAuthenticationErrorMessages" with
        // an unchecked cast; if the attribute is absent, the result stays the empty string.
        List<AuthenticationErrorMessage> errorList = (List<AuthenticationErrorMessage>) request.getAttribute(
                    "JaasAuthenticationErrorMessages");
        
        if (errorList != null){
            for(AuthenticationErrorMessage authenticationErrorMessage : errorList){
                // Every message is followed by a semicolon, so messages "a" and "b" give "a;b;".
                errorMessage += authenticationErrorMessage.getMessage() + ";";
            }
        }
        
        return errorMessage;
    }
    
    @Override
	public ICommandOutput getCommandOutput(ICommandInput iCommandInput) throws Exception
	{
	    CommandOutput output = null;
	    IPortalModule iPortalModule = Modules.getPortalModule();
		try 
		{
	        CommandInput input = (CommandInput)iCommandInput;
	        if (input.getPortalHeader() == null)
	        {
	            throw new IllegalArgumentException("Header invalid");
	        }
	        
	        HttpServletRequest request = (HttpServletRequest)iExecutionContext.getRequest().getNativeRequest();
	        IUser iUser = iPortalModule.
	        			verifyPassword(input.getPortalHeader().getLogin(), input.getPortalHeader().getPassword(), request);
	        // A null user means verification failed. Messages recorded on the request are reported
	        // as a FlowRuntimeException; without them, a generic IllegalArgumentException is
	        // thrown.
	        if (iUser == null)
	        {
	            String errorMessage = getAuthenticationErrorMessageFromRequestAttributes(request);
	            if (StringUtils.isNotEmpty(errorMessage)){
	                throw new FlowRuntimeException(errorMessage);
	            }
	            throw new IllegalArgumentException("Login or password incorrect");
	        }
	        
	        // Password expiry is checked only when the returned user is a User instance; other
	        // IUser implementations skip this check.
	        if (iUser instanceof User && !((User)iUser).checkPasswordValidity())
	        {
	        	throw new FlowRuntimeException("password_expired");
	        }
	        
	        // A zero timeout is replaced by 30 in the input header itself, so any later reads of
	        // the header see 30.
	        if(input.getPortalHeader().getTimeout() == 0)
	        {
	        	input.getPortalHeader().setTimeout(30);
	        }
	        	
	        GregorianCalendar calendar = new GregorianCalendar();
	        
	        calendar.setTime(new Date());
			// The expiry is now plus the timeout in minutes; for example, a timeout of 0 becomes
			// 30, so the key expires 30 minutes from now.
			calendar.add(Calendar.MINUTE, input.getPortalHeader().getTimeout());	        
	        
	        String key = iPortalModule.generateAuthenticationKey(iUser, calendar.getTime(), iExecutionContext.getRequest().getRemoteAddr());
	        output = new CommandOutput(new Body(new Token(key))); 
		}
		finally 
		{
			// Runs on success and on every exception, so the module is always handed back. When an
			// exception propagates, the return below is never reached.
			Modules.releaseModule(iPortalModule);
		}
		
		return output;
	}

	@Override
	public void unitialize(){}

	@Override
	protected void fillAliasInput(XStream xStream)
	{
		xStream.processAnnotations(CommandInput.class);
		xStream.processAnnotations(Header.class);
	}

	@Override
	protected void fillAliasOutput(XStream xStream)
	{
        xStream.processAnnotations(CommandOutput.class);
        xStream.processAnnotations(Token.class);
        // Header is registered for output as well as input, alongside the output beans.
        xStream.processAnnotations(Header.class);
	}
}
