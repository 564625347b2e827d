/*
 * Remote EJB view that declares no methods.
 */
package com.galtefen.vdoc.quota.managers;

import javax.ejb.Remote;

@Remote
public interface QuotaManagerRemote {
}
