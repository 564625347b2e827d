package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The types of the secured objects (the protocol URI of a storage definition for its resources, the class name for
 * the other objects), their security tables, and the conditions of a security check.
 */
public class SecurityHelper {

	/** prefix of the security tables of the storage definitions, followed by the definition's id */
	public static final String STORAGE_SECURITY_TABLE_PREFIX = "v_sec_rd";

	public static String getObjectType(Object securable) {
		if (securable instanceof Class) {
			return ((Class<?>) securable).getName();
		} else if (securable instanceof Resource) {
			return ((Resource) securable).getDefinition().getProtocolURI();
		}
		return securable.getClass().getName();
	}

	public static String getSecurityTableName(String type) {
		Object definition = ProtocolURIHelper.getResource(type);
		if (definition instanceof ITableCreation) {
			return ((ITableCreation) definition).getSecurityTableName();
		}
		return "v_sec_" + type.substring(type.lastIndexOf('.') + 1);
	}

	/**
	 * @return the types whose security table exists: the storage definitions'
	 */
	public static Collection<String> getAllTypes() {
		List<String> types = new ArrayList<String>();
		try (Connection connection = SQL.getConnection("vdoc-ds");
				ResultSet tables = connection.getMetaData().getTables(null, null, STORAGE_SECURITY_TABLE_PREFIX.toUpperCase() + "%", new String[] { "TABLE" })) {
			while (tables.next()) {
				String id = tables.getString("TABLE_NAME").substring(STORAGE_SECURITY_TABLE_PREFIX.length());
				if (id.matches("\\d+")) {
					types.add(ProtocolURIHelper.PREFIX + "resourceDefinition/" + id);
				}
			}
		} catch (SQLException e) {
			throw new FatalException(e);
		}
		return types;
	}

	/**
	 * @return the types of the objects placed below the objects of the type (the directory's types for null)
	 */
	public static Collection<String> getChildrenTypes(String type) {
		List<String> types = new ArrayList<String>();
		if (type == null) {
			for (Class<?> directoryType : new Class<?>[] { Organization.class, Localization.class, Group.class, User.class }) {
				types.add(directoryType.getName());
			}
		}
		return types;
	}

	public static Collection<String> getChildrenTypes(Object securable) {
		return getChildrenTypes(getObjectType(securable));
	}

	/**
	 * @return the URIs a permission of the user may name as its subject: the user and its groups
	 */
	public static List<String> getSubjectsUri(IUser user) {
		List<String> subjects = new ArrayList<String>();
		User directoryUser = (User) user;
		subjects.add(directoryUser.getProtocolURI());
		for (Group group : directoryUser.getParents()) {
			subjects.add(group.getProtocolURI(false));
		}
		return subjects;
	}

	/**
	 * Adds the conditions of a security table's rows granting the context's user: one of its subjects, no STOP, and
	 * the organization and localization filters holding the user's organization and localization.
	 */
	public static void buildSQLSecurityQuery(IContext context, SQLQuery query, String alias, String securityPath) {
		User user = (User) context.getUser();
		List<String> subjects = getSubjectsUri(user);
		query.addConstraint("subjectUri IN (" + String.join(", ", subjects.stream().map(subject -> "?").toArray(String[]::new)) + ")",
				subjects.toArray());
		query.addConstraint("permissionLevel >= ?", 0);
		String organizationPath = user.getOrganization() == null ? null : user.getOrganization().getSecurityPath();
		query.addConstraint("organizationPath IS NULL OR ? LIKE organizationPath", organizationPath);
		String localizationPath = user.getLocalization() == null ? null : user.getLocalization().getSecurityPath();
		query.addConstraint("localizationPath IS NULL OR ? LIKE localizationPath", localizationPath);
	}
}
