/*
 * Local EJB view of the security table manager, adding no methods.
 */
package com.galtefen.vdoc.security.managers;

import javax.ejb.Local;

@Local
public interface SecurityTableManagerLocal extends SecurityTableManager {
}
