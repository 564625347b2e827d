// Stand-in for the platform's geographical scope: a localization, with or without its sub-localizations.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.entities.LocalizationEntity;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryLocalizationScope;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class LocalizationScope implements IDirectoryLocalizationScope, Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private LocalizationEntity localization;

	private boolean heritable;

	protected LocalizationScope() {
	}

	public LocalizationScope(Localization localization, boolean heritable) {
		this.localization = localization.getEntity();
		this.heritable = heritable;
	}

	public Localization getLocalization() {
		return (Localization) BaseDomain.getDomainObject(localization);
	}

	public boolean isHeritable() {
		return heritable;
	}

	public boolean equals(Object obj) {
		return obj instanceof LocalizationScope && Objects.equals(getLocalization(), ((LocalizationScope) obj).getLocalization())
				&& heritable == ((LocalizationScope) obj).heritable;
	}

	public int hashCode() {
		return Objects.hash(getLocalization(), heritable);
	}
}
