/*
 * Passes a fixed login and password, and optionally an HTTP request, to a JAAS login process
 * through the callbacks it is asked to fill. Each login/password callback gets the stored
 * credentials, and each request callback gets the protocol name "verification" plus the stored
 * request.
 */
package com.galtefen.security.handlers;

import com.galtefen.security.callbacks.LoginPasswordCallback;
import com.galtefen.security.callbacks.RequestCallback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

public class LoginPasswordCallbackHandler implements CallbackHandler
{
    String login;
    String password;
    /**
     * Stays null when the two-argument constructor is used, so a RequestCallback then receives a
     * null request.
     */
    protected HttpServletRequest request = null;
    
    public LoginPasswordCallbackHandler(String login, String password)
    {
        this.login = login;
        this.password = password;
    }

    public LoginPasswordCallbackHandler(String login, String password, HttpServletRequest request)
    {
        this.login = login;
        this.password = password;
        this.request = request;
    }
    
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {
        for (int i=0; i<callbacks.length; i++)
        {
            Callback cb = callbacks[i];

            // Callbacks of any other type are skipped silently rather than raising
            // UnsupportedCallbackException, so the login process gets no signal that they went
            // unfilled.
            if (cb instanceof LoginPasswordCallback)
            {
                ((LoginPasswordCallback)cb).setLogin(login);
                ((LoginPasswordCallback)cb).setPassword(password);
            }
            else if (cb instanceof RequestCallback)
            {                
                ((RequestCallback)cb).setProtocol("verification");
                ((RequestCallback)cb).setRequest(request);
            }
        }
    }
}
