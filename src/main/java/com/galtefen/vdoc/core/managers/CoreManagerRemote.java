/*
 * Remote EJB view of CoreManager, for callers outside the application.
 */
package com.galtefen.vdoc.core.managers;

import javax.ejb.Remote;

@Remote
public interface CoreManagerRemote extends CoreManager {
}
