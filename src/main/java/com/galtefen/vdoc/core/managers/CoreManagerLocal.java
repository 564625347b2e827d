/*
 * Local EJB view of CoreManager, for callers in the same application.
 */
package com.galtefen.vdoc.core.managers;

import javax.ejb.Local;

@Local
public interface CoreManagerLocal extends CoreManager {
}
