/*
 * Parses the XML descriptor into an LDAPSynchro and opens an LDAP connection. It then stores the
 * report, the synchro, the connection, the sysadmin user and the simulation flag in static fields
 * of AbstractDirectorySynchro, which every synchronizer reads. Next it synchronizes organizations
 * first, then groups, then each organization's users under the organization found by its base DN,
 * and last runs the deletion pass. The connection is closed even when a step throws.
 */
package com.galtefen.vdoc.ldap.directory;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.ldap.beans.LDAPGroup;
import com.galtefen.vdoc.ldap.beans.LDAPMapping;
import com.galtefen.vdoc.ldap.beans.LDAPObject;
import com.galtefen.vdoc.ldap.beans.LDAPOrganization;
import com.galtefen.vdoc.ldap.beans.LDAPSynchro;
import com.galtefen.vdoc.ldap.beans.LDAPUser;
import com.galtefen.vdoc.ldap.connectors.LDAPConnector;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdp.utils.ReportCollector;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.naming.directory.SearchControls;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs an LDAP synchronization on the server of the configuration (ldap.url): organizations, groups, the users of
 * each organization, then disables the users gone from the server. The descriptor is an XML file:
 * 
 * <pre>
 * &lt;ldap-synchro debug="true"&gt;
 *   &lt;organization dn="ou=Sales,dc=example,dc=com" filter="(objectClass=organizationalUnit)" scope="object"&gt;
 *     &lt;mapping source="ou" target="Name"/&gt;
 *     &lt;users dn="ou=Sales,dc=example,dc=com" filter="(objectClass=inetOrgPerson)" scope="onelevel"&gt;
 *       &lt;mapping source="uid" target="Login" alternateKey="true"/&gt;
 *       &lt;mapping source="manager" target="Manager" type="Reference"/&gt;
 *     &lt;/users&gt;
 *   &lt;/organization&gt;
 *   &lt;group dn=... filter=... scope=...&gt;...&lt;/group&gt;
 * &lt;/ldap-synchro&gt;
 * </pre>
 * 
 * (scope: object, onelevel or subtree; mapping type STRING by default, format for dates and extended attributes,
 * updateOnly="true" to create nothing).
 */
public class DirectorySynchronization {

	/**
	 * @param simulation changes nothing, only reports
	 * @return the report of the synchronization
	 */
	public ReportCollector run(String descriptor, boolean simulation) throws Exception {
		ReportCollector collector = new ReportCollector();
		URI url = URI.create(ConfigurationHelper.getString("ldap.url"));
		LDAPSynchro synchro = read(new File(descriptor), url);
		LDAPConnector connector = new LDAPConnector();
		// These static fields are shared by all synchronizers, so they must be set before the
		// first doSynchro below runs.
		AbstractDirectorySynchro.report = collector;
		AbstractDirectorySynchro.ldapSynchro = synchro;
		AbstractDirectorySynchro.ldapConnector = connector;
		AbstractDirectorySynchro.connectedUser = VDocManagers.getDirectoryManager().getSysadmin();
		AbstractDirectorySynchro.isSimulation = simulation;
		try {
			// Organizations go first so that the user step below can find each one by its base DN
			// as external id. A null parent means no parent organization.
			new OrganizationSynchro(synchro.getOrganizations(), null).doSynchro();
			new GroupSynchro(synchro.getGroups(), null).doSynchro();
			for (LDAPOrganization organization : synchro.getOrganizations()) {
				DirectoryObject parent = VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId(organization.getBaseDn());
				for (LDAPUser users : organization.getUsers()) {
					// Each users element is synchronized on its own. When no directory object has
					// the organization's base DN as external id, a new empty Organization is
					// passed as parent.
					new UserSynchro(List.of(users), parent == null ? new Organization() : parent, users.getBaseDn()).doSynchro();
				}
			}
			// A synchronizer built with no definitions, used only for the deletion pass after
			// every users element has been handled.
			new UserSynchro().doDeletion();
		} finally {
			connector.close();
		}
		return collector;
	}

	private static LDAPSynchro read(File descriptor, URI url) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getDocumentElement();
		LDAPSynchro synchro = new LDAPSynchro(url.getHost(), String.valueOf(url.getPort() < 0 ? 389 : url.getPort()),
				"com.sun.jndi.ldap.LdapCtxFactory", url.getScheme(), Boolean.parseBoolean(root.getAttribute("debug")));
		// Only direct children named organization are read. The users children of each one become
		// that organization's user definitions.
		for (Element element : children(root, "organization")) {
			LDAPOrganization organization = read(element, new LDAPOrganization(element.getAttribute("dn"), element.getAttribute("filter"),
					scope(element), Boolean.parseBoolean(element.getAttribute("updateOnly"))));
			for (Element users : children(element, "users")) {
				organization.getUsers().add(read(users, new LDAPUser(users.getAttribute("dn"), users.getAttribute("filter"), scope(users),
						Boolean.parseBoolean(users.getAttribute("updateOnly")))));
			}
			synchro.getOrganizations().add(organization);
		}
		for (Element element : children(root, "group")) {
			synchro.getGroups().add(read(element, new LDAPGroup(element.getAttribute("dn"), element.getAttribute("filter"), scope(element),
					Boolean.parseBoolean(element.getAttribute("updateOnly")))));
		}
		return synchro;
	}

	/**
	 * Adds one LDAPMapping per direct mapping child. A missing type gives "STRING". Because
	 * getAttribute returns an empty string for a missing attribute, format is tested with
	 * hasAttribute and stays null when absent. alternateKey is true only for the text true, in any
	 * case.
	 */
	private static <T extends LDAPObject> T read(Element element, T ldapObject) {
		for (Element mapping : children(element, "mapping")) {
			String type = mapping.getAttribute("type");
			ldapObject.getMappings().add(new LDAPMapping(mapping.getAttribute("source"), mapping.getAttribute("target"),
					type.isEmpty() ? "STRING" : type, mapping.hasAttribute("format") ? mapping.getAttribute("format") : null,
					Boolean.parseBoolean(mapping.getAttribute("alternateKey"))));
		}
		return ldapObject;
	}

	/**
	 * Exactly "object" and "onelevel" map to their SearchControls scopes. Anything else, including
	 * a missing attribute, maps to subtree.
	 */
	private static int scope(Element element) {
		String scope = element.getAttribute("scope");
		return "object".equals(scope) ? SearchControls.OBJECT_SCOPE
				: "onelevel".equals(scope) ? SearchControls.ONELEVEL_SCOPE : SearchControls.SUBTREE_SCOPE;
	}

	/**
	 * Walks direct children only, so elements of the same name nested deeper are not collected.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new java.util.ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
