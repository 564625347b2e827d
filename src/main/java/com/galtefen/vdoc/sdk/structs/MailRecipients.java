package com.galtefen.vdoc.sdk.structs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message.RecipientType;

/**
 * The recipients of a mail by language and recipient type (to, cc, bcc).
 */
public class MailRecipients {

	private final String defaultLanguage;

	/**
	 * Keyed first by language and then by recipient type; both levels are LinkedHashMaps, so
	 * languages and types keep the order in which they were first added.
	 */
	private final Map<String, Map<RecipientType, List<Address>>> recipients = new LinkedHashMap<>();

	public MailRecipients(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	/**
	 * A null language falls back to the default language. Repeated calls append without removing
	 * duplicates, so adding address a to TO twice gives [a, a].
	 */
	public void addRecipients(RecipientType type, Collection<Address> addresses, String language) {
		recipients.computeIfAbsent(language == null ? defaultLanguage : language, key -> new LinkedHashMap<>()).computeIfAbsent(type, key -> new ArrayList<>())
				.addAll(addresses);
	}

	/**
	 * Answers the live key set, so it reflects later additions.
	 */
	public Set<String> getLanguages() {
		return recipients.keySet();
	}

	public List<Address> getRecipients(RecipientType type, String language) {
		// An unknown language or type yields a new empty list that is not stored, so adding to it
		// changes nothing. Unlike addRecipients, a null language is not replaced by the default.
		return recipients.getOrDefault(language, Map.of()).getOrDefault(type, new ArrayList<>());
	}

	/**
	 * Copies the lists of every type for the language, in type insertion order, into a fresh list;
	 * an unknown language gives an empty list.
	 */
	public List<Address> getAllRecipients(String language) {
		List<Address> all = new ArrayList<>();
		recipients.getOrDefault(language, Map.of()).values().forEach(all::addAll);
		return all;
	}
}
