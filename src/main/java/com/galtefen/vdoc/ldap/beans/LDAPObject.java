package com.galtefen.vdoc.ldap.beans;

import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.directory.domain.DirectoryObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * A kind of LDAP entries to synchronize: where to search them (base DN, filter, scope) and how their attributes map
 * to the directory objects.
 */
public abstract class LDAPObject {

	/**
	 * Mappings of these types are skipped by synchronize() and handled by the subclasses instead.
	 * The mapping type is lower-cased before the check, so the configured case does not matter.
	 */
	private static final List<String> PARTICULAR_TYPES = List.of("reference", "date", "ms-ad-timestamp", "extendedattribute");

	private final String baseDn;

	private final String ldapFilter;

	private final int scope;

	private final boolean updateOnly;

	private final List<LDAPMapping> mappings = new ArrayList<LDAPMapping>();

	/**
	 * @param scope one of SearchControls' scopes
	 */
	public LDAPObject(String baseDn, String ldapFilter, int scope, boolean updateOnly) {
		this.baseDn = baseDn;
		this.ldapFilter = ldapFilter;
		this.scope = scope;
		this.updateOnly = updateOnly;
	}

	public String getBaseDn() {
		return baseDn;
	}

	public String getLdapFilter() {
		return ldapFilter;
	}

	public SearchControls getSearchControls() {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(scope);
		return controls;
	}

	/**
	 * @return true when the entries only update the objects that exist (none is created)
	 */
	public boolean isUpdateOnly() {
		return updateOnly;
	}

	public List<LDAPMapping> getMappings() {
		return mappings;
	}

	/**
	 * @return the mappings that the synchronization sets itself (references, dates, extended attributes)
	 */
	public List<LDAPMapping> getParticularMappings() {
		List<LDAPMapping> particular = new ArrayList<LDAPMapping>();
		for (LDAPMapping mapping : mappings) {
			if (isParticular(mapping)) {
				particular.add(mapping);
			}
		}
		return particular;
	}

	/**
	 * @param side "target" or "source": the side of the mapping that has the name
	 * @return the value of the entry's attribute mapped to the name, "" for none
	 */
	public String getMappingValueFromResult(String side, String name, SearchResult searchResult) throws NamingException {
		for (LDAPMapping mapping : mappings) {
			// Any side other than "source" reads the target, so a misspelt side is treated as
			// "target".
			String mapped = "source".equals(side) ? mapping.getSource() : mapping.getTarget();
			// The first mapping whose name matches, ignoring case, wins. Later duplicates are
			// never read.
			if (mapped.equalsIgnoreCase(name)) {
				Object value = getValue(mapping, searchResult);
				// Both a missing attribute and no matching mapping give "", so callers cannot tell
				// them apart.
				return value == null ? "" : value.toString();
			}
		}
		return "";
	}

	/**
	 * Sets the plain mappings' values on the object, its name first.
	 * 
	 * @param objectName the value of the synchronization's target name
	 * @return what was set, one line each
	 */
	public List<String> synchronize(DirectoryObject directoryObject, String objectName, SearchResult searchResult) throws NamingException {
		List<String> info = new ArrayList<String>();
		for (LDAPMapping mapping : mappings) {
			// Particular mappings are left to the second pass.
			if (isParticular(mapping)) {
				continue;
			}
			Object value = getValue(mapping, searchResult);
			if (value != null) {
				// Turns the target into a bean property name, e.g. "FirstName" gives "firstName".
				// The target must be at least one character long.
				String property = mapping.getTarget().substring(0, 1).toLowerCase() + mapping.getTarget().substring(1);
				Introspector.setProperty(directoryObject, property, Objects.toString(value).trim());
				info.add("map field " + mapping.getSource() + " <> " + mapping.getTarget() + " with value " + value + " was synchronized !");
			}
		}
		return info;
	}

	private static boolean isParticular(LDAPMapping mapping) {
		return mapping.getType() != null && PARTICULAR_TYPES.contains(mapping.getType().toLowerCase());
	}

	private static Object getValue(LDAPMapping mapping, SearchResult searchResult) throws NamingException {
		if (mapping.getSource().equalsIgnoreCase("dn")) {
			LdapName name = new LdapName(searchResult.getName());
			// LdapName indexes RDNs from the right, so size() - 1 is the leftmost one:
			// "cn=jdoe,ou=people" gives "jdoe".
			return name.isEmpty() ? "" : name.getRdn(name.size() - 1).getValue();
		}
		Attribute attribute = searchResult.getAttributes().get(mapping.getSource());
		// Only the first value of a multi-valued attribute is used. A missing attribute gives
		// null, and nothing is set for it.
		return attribute == null ? null : attribute.get(0);
	}
}
