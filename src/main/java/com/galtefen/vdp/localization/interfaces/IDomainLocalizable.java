/*
 * Anything that gives a label to show for it.
 */
package com.galtefen.vdp.localization.interfaces;

public interface IDomainLocalizable {

	String getLabel();
}
