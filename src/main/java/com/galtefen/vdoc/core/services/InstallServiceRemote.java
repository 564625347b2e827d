/*
 * Remote EJB view of the install service, declaring no methods.
 */
package com.galtefen.vdoc.core.services;

import javax.ejb.Remote;

@Remote
public interface InstallServiceRemote {
}
