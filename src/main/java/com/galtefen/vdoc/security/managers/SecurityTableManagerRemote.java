/*
 * Remote EJB view of the same manager contract, for callers in another JVM.
 */
package com.galtefen.vdoc.security.managers;

import javax.ejb.Remote;

@Remote
public interface SecurityTableManagerRemote extends SecurityTableManager {
}
