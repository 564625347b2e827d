/*
 * Exposes the directory localization that a scope is bound to.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.directory.domain.Localization;

public interface IDirectoryLocalizationScope {

	Localization getLocalization();
}
