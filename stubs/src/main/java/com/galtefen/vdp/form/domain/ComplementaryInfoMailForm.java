// Stand-in for the process engine's mail form of complementary information: a mail form in one language
package com.galtefen.vdp.form.domain;

public class ComplementaryInfoMailForm extends MailForm {

	private final String language;

	public ComplementaryInfoMailForm(String body, String language) {
		super(body);
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
