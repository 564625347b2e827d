package com.galtefen.vdoc.directory.services.xls;

import com.galtefen.commons.utils.DateUtils;
import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.commons.utils.ZipUtils;
import com.galtefen.commons.utils.sysname.AbstractDirectorySystemNameChecker;
import com.galtefen.commons.utils.sysname.AbstractSystemNameChecker;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.MandatoryAttributeException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.PasswordHelper;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.directory.classes.ExcelDirectoryHelper;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.Structure;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IBaseDirectoryModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;

/**
 * An instance carries the state of one import run: the workbook, the report, the temp directory
 * and every cache. The release steps in doInternalImport set several of these maps to null, so
 * each import needs a fresh instance.
 */
public class ExcelDirectoryImport {
	/**
	 * Set by doInternalImport; every sheet lookup goes through it, so it must be loaded before any
	 * doImport* phase runs.
	 */
	private HSSFWorkbook workbook = null;
	protected static final Logger log = Logger.getLogger(ExcelDirectoryImport.class);

	/*
	 * Report
	 */
	// Rapport d'import
	private ReportCollector report = new ReportCollector();

	/**
	 * Localized prefixes for 'not found' errors, filled by doInternalImport from the context
	 * language before the phases run. A phase called on its own before that reports errors with
	 * empty prefixes.
	 */
	private String sBadOrganizationMessage = "";
	private String sBadLocalizationMessage = "";
	private String sBadUserMessage = "";
	private String sBadStructureMessage = "";
	private String sBadGroupMessage = "";
	private String sBadManagerMessage = "";
	private String sBadAssistantMessage = "";
	private String sBadHManagerMessage = "";

	/**
	 * Same text as the one placed between a label or name and an organization path in the group
	 * cache keys below, e.g. 'Sales-separator-Root/Europe'; those keys are split back on this
	 * text.
	 */
	public static final String SEPARATOR_KEY = "-separator-";

	/**
	 * Unchecked exception for row-level failures such as an unknown organization, a bad date or a
	 * missing linked user; the row loops catch it like any Exception, roll back and report its
	 * message.
	 */
	public static class ImportException extends RuntimeException {
		private static final long serialVersionUID = -2564660668637691930L;

		public ImportException() {
		}

		public ImportException(String message) {
			super(message);
		}

		public ImportException(String message, Throwable throwable) {
			super(message, throwable);
		}

		public ImportException(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * Organization cache: each integer slot holds a map whose 'domainObject' entry is either the
	 * stored Organization or null for one that so far is only declared in the workbook. The name
	 * and path maps both point to slots, so an object put into a slot after saving becomes visible
	 * through either key.
	 */
	private Map<Integer, Map<String, Object>> mapAllOrganizations;
	private Map<String, Integer> mapNameIdMapAllOrga;
	private Map<String, Integer> mapPathIdMapAllOrga;

	/**
	 * Fills the organization cache in three passes. First, stored organizations get slots 0..n-1
	 * and are indexed by name. Second, each one gets a readable path built from its security path.
	 * Third, every 'Organization' sheet row whose name and path are both unknown reserves an empty
	 * slot, so updateMapsStructureAfterSave has a slot to fill when that row is saved and child
	 * rows can then find their parent by path.
	 */
	private void loadOrganization() {
		IContext oContext = VDocManagers.getDirectoryManager().getSysadminContext();
		Collection<Organization> orgas = VDocServices.getDirectoryService().getOrganizations(oContext);

		Integer i = 0;
		Map<String, String> mapOrganizationSerializedIdLabel = new HashMap<String, String>();
		for (Organization organization : orgas) {
			Map<String, Object> mapOrga = new HashMap<String, Object>();

			mapOrga.put("domainObject", organization);
			mapNameIdMapAllOrga.put(organization.getName(), i);

			mapAllOrganizations.put(i++, mapOrga);

			// Keyed by the toString form because the security path is split into those forms
			// below; '/' inside a label is escaped so that a slash in a label is not read as a
			// level separator.
			mapOrganizationSerializedIdLabel.put(organization.toString(), StringUtils
					.replaceAll(organization.getLabel(), "/", "\\\\/"));
		}

		// Each level of the security path is replaced by its escaped label and the labels are
		// joined with '/'. For example, two levels whose forms map to labels Root and Europe give
		// 'Root/Europe', which is the form a 'path' column must use.
		for (Integer key : mapAllOrganizations.keySet()) {
			Organization organization = (Organization) mapAllOrganizations.get(key).get("domainObject");
			String securityPath = organization.getSecurityPath();

			StringBuilder pathBuilder = new StringBuilder();
			for (String level : securityPath.split("/")) {
				pathBuilder.append(mapOrganizationSerializedIdLabel.get(level));
				pathBuilder.append("/");
			}
			String path = pathBuilder.toString();
			// Drops the trailing '/' appended after the last level.
			path = path.substring(0, path.length() - 1);
			mapPathIdMapAllOrga.put(path, key);

		}
		// Slot numbers continue from the counter left by the stored organizations, so reserved
		// slots never clash with stored ones.
		for (HSSFSheet sheet : this.getSheetStartWith("Organization")) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));
			int lastRowNum = sheet.getLastRowNum();
			for (int j = 1; j <= lastRowNum; j++) {
				List<Object> rowInfo = this.doReadRow(sheet.getRow(j), headerInfo, this.organizationPropsType);
				Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

				String name = (String) rowMap.get("name");
				String path = (String) rowMap.get("path");
				// A row counts as new only when neither its name nor its path is already indexed;
				// an empty name or path is not indexed, so such a row can be reached only through
				// its other key.
				if ((mapNameIdMapAllOrga.get(name) == null) && (mapPathIdMapAllOrga.get(path) == null)) {
					if (StringUtils.isNotEmpty(name)) {
						mapNameIdMapAllOrga.put(name, i);
					}
					if (StringUtils.isNotEmpty(path)) {
						mapPathIdMapAllOrga.put(path, i);
					}

					Map<String, Object> mapOrga = new HashMap<String, Object>();
					mapOrga.put("domainObject", null);

					mapAllOrganizations.put(i++, mapOrga);
				}
			}
		}
	}

	/**
	 * Localization cache with the same slot layout and filling rules as the organization cache.
	 */
	private Map<Integer, Map<String, Object>> mapAllLocalizations;
	private Map<String, Integer> mapNameIdMapAllLoca;
	private Map<String, Integer> mapPathIdMapAllLoca;

	/**
	 * Same three passes as loadOrganization, applied to stored localizations and to the
	 * 'Localization' sheets.
	 */
	private void loadLocalization() {
		IContext oContext = VDocManagers.getDirectoryManager().getSysadminContext();

		Collection<Localization> localizations = VDocServices.getDirectoryService().getLocalizations(oContext);

		Integer i = 0;
		Map<String, String> mapLocalizationSerializedIdLabel = new HashMap<String, String>();
		for (Localization localization : localizations) {
			Map<String, Object> mapLoca = new HashMap<String, Object>();

			mapLoca.put("domainObject", localization);
			mapNameIdMapAllLoca.put(localization.getName(), i);

			mapAllLocalizations.put(i++, mapLoca);

			mapLocalizationSerializedIdLabel.put(localization.toString(), StringUtils.replaceAll(localization
					.getLabel(), "/", "\\\\/"));
		}

		for (Integer key : mapAllLocalizations.keySet()) {
			Localization localization = (Localization) mapAllLocalizations.get(key).get("domainObject");
			String securityPath = localization.getSecurityPath();

			StringBuilder pathBuilder = new StringBuilder();
			for (String level : securityPath.split("/")) {
				pathBuilder.append(mapLocalizationSerializedIdLabel.get(level));
				pathBuilder.append("/");
			}
			String path = pathBuilder.toString();
			path = path.substring(0, path.length() - 1);
			mapPathIdMapAllLoca.put(path, key);

		}

		for (HSSFSheet sheet : this.getSheetStartWith("Localization")) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));
			int lastRowNum = sheet.getLastRowNum();
			for (int j = 1; j <= lastRowNum; j++) {
				List<Object> rowInfo = this.doReadRow(sheet.getRow(j), headerInfo, this.localizationPropsType);
				Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

				String name = (String) rowMap.get("name");
				String path = (String) rowMap.get("path");
				if ((mapNameIdMapAllLoca.get(name) == null) && (mapPathIdMapAllLoca.get(path) == null)) {
					if (StringUtils.isNotEmpty(name)) {
						mapNameIdMapAllLoca.put(name, i);
					}
					if (StringUtils.isNotEmpty(path)) {
						mapPathIdMapAllLoca.put(path, i);
					}

					Map<String, Object> mapOrga = new HashMap<String, Object>();
					mapOrga.put("domainObject", null);

					mapAllLocalizations.put(i++, mapOrga);
				}
			}
		}
	}

	/**
	 * Looks up by name when one is given, else by path. A non-empty name that is unknown returns
	 * null without trying the path. A slot reserved from the workbook but not yet saved also
	 * yields null.
	 */
	private Organization getOrganizationFromCache(String name, String path) {
		Organization organization = null;

		Integer key = null;
		if (!StringUtils.isEmpty(name)) {
			key = mapNameIdMapAllOrga.get(name);
		} else if (!StringUtils.isEmpty(path)) {
			key = mapPathIdMapAllOrga.get(path);
		}

		if (key != null) {
			organization = (Organization) mapAllOrganizations.get(key).get("domainObject");
		}

		return organization;
	}

	/**
	 * Name-then-path lookup in the localization cache, with the same null cases as
	 * getOrganizationFromCache.
	 */
	private Localization getLocalizationFromCache(String name, String path) {
		Localization localization = null;

		Integer key = null;
		if (!StringUtils.isEmpty(name)) {
			key = mapNameIdMapAllLoca.get(name);
		} else if (!StringUtils.isEmpty(path)) {
			key = mapPathIdMapAllLoca.get(path);
		}

		if (key != null) {
			localization = (Localization) mapAllLocalizations.get(key).get("domainObject");
		}

		return localization;
	}

	/**
	 * Clears and nulls the group caches and the login-to-group-keys map; no group lookup may run
	 * after this, since the maps are gone.
	 */
	private void releaseCacheGroup() {
		mapCacheGroups.clear();
		mapCacheGroups = null;

		mapCacheLabelGroups.clear();
		mapCacheLabelGroups = null;

		mapCacheNameGroups.clear();
		mapCacheNameGroups = null;

		mapLoginUserListGroupsLabelOrgaPath.clear();
		mapLoginUserListGroupsLabelOrgaPath = null;
	}

	/**
	 * Releases the organization cache; getOrganizationFromCache and group lookups by path need it,
	 * so this runs only after profiles are imported.
	 */
	private void releaseCacheOrganization() {
		mapAllOrganizations.clear();
		mapAllOrganizations = null;

		mapNameIdMapAllOrga.clear();
		mapNameIdMapAllOrga = null;

		mapPathIdMapAllOrga.clear();
		mapPathIdMapAllOrga = null;
	}

	private void releaseCacheLocalization() {
		mapAllLocalizations.clear();
		mapAllLocalizations = null;

		mapNameIdMapAllLoca.clear();
		mapNameIdMapAllLoca = null;

		mapPathIdMapAllLoca.clear();
		mapPathIdMapAllLoca = null;
	}

	/**
	 * Releases the profile object cache once profile hierarchies are linked.
	 */
	private void releaseCacheProfile() {
		mapProfileLabelProfileObject.clear();
		mapProfileLabelProfileObject = null;
	}

	/**
	 * Puts the saved structure into its slot and re-keys it. With a name, the slot is found by
	 * name, the first path entry pointing to that slot is removed and the row's path is mapped to
	 * it, so a moved or relabelled structure is found under its new path. Example: name 'eu' at
	 * slot 3, indexed as 'Root/EU', row path 'Root/Europe' gives 'Root/EU' removed and
	 * 'Root/Europe' mapped to 3. Without a name, the slot is found by path and the name key is
	 * added.
	 */
	private void updateMapsStructureAfterSave(Structure structure, String name, String path,
			Map<String, Integer> mapNameIdMapStruct, Map<String, Integer> mapPathIdMapStruct,
			Map<Integer, Map<String, Object>> mapStruct) {
		Integer key = null;
		if (StringUtils.isNotEmpty(name)) {
			key = mapNameIdMapStruct.get(name);
			for (Map.Entry<String, Integer> entry : mapPathIdMapStruct.entrySet()) {
				String mapKey = entry.getKey();
				Integer mapValue = entry.getValue();
				if (mapValue.equals(key)) {
					mapPathIdMapStruct.remove(mapKey);

					break;
				}
			}
			mapPathIdMapStruct.put(path, key);
		} else {
			key = mapPathIdMapStruct.get(path);
			mapNameIdMapStruct.put(name, key);
		}
		mapStruct.get(key).put("domainObject", structure);
	}

	/**
	 * Filled by doImportUserGroup with login to a list of 'label-separator-orgPath' group keys,
	 * and read by populateUserGroup while users are saved, which is why UserGroup rows are read
	 * before User rows.
	 */
	private Map<String, List<String>> mapLoginUserListGroupsLabelOrgaPath;

	// Cache des groupes
	private Map<String, String> mapCacheLabelGroups; // label-separator-OrgaPath -> group.toString()
	private Map<String, String> mapCacheNameGroups; // name-separator-OrgaPath -> group.toString()
	/**
	 * One Group instance per toString form, so lookups by label and by name for the same group
	 * return the same object.
	 */
	private Map<String, Group> mapCacheGroups; // group.toString() -> group

	/**
	 * Indexes a group under both its label key and its name key for the given organization path.
	 * An existing entry in mapCacheGroups is kept, so the first instance cached for a toString
	 * form is the one returned, while the label and name keys are overwritten.
	 */
	private void addGroupToCacheByLabel(Group group, String label, String organizationPath) {
		String groupToString = group.toString();

		this.mapCacheLabelGroups.put(label + "-separator-" + organizationPath, groupToString);
		this.mapCacheNameGroups.put(group.getName() + "-separator-" + organizationPath, groupToString);

		if (this.mapCacheGroups.get(groupToString) == null) {
			this.mapCacheGroups.put(groupToString, group);
		}

	}

	/**
	 * Resolves a 'label-separator-orgPath' key from the cache. On a miss it asks the directory
	 * service for the label within the organization found by path, and caches any result.
	 */
	private Group getGroupFromCacheLabel(String key, IContext context) {
		Group group = this.mapCacheGroups.get(this.mapCacheLabelGroups.get(key));
		if (group == null) {
			// The key must contain the separator followed by a non-empty path; split drops
			// trailing empty parts, so 'Sales-separator-' yields one element and indexing the
			// second part throws.
			String[] keySplit = key.split("-separator-");
			String label = keySplit[0];
			String orgaPath = keySplit[1];

			group = VDocServices.getDirectoryService().getGroupByLabel(context, label,
					this.getOrganizationFromCache(null, orgaPath));

			if (group != null) {
				this.addGroupToCacheByLabel(group, label, orgaPath);
			}
		}

		return group;
	}

	/**
	 * Same as the label lookup, but by name: the name is lower-cased before the service call and
	 * the result is cached under the found group's own label. The first cache probe uses the name
	 * as written, so a case difference misses the cache and goes to the service.
	 */
	private Group getGroupFromCacheName(String key, IContext context) {
		Group group = this.mapCacheGroups.get(this.mapCacheNameGroups.get(key));
		if (group == null) {

			String[] keySplit = key.split("-separator-");
			String name = keySplit[0];
			if (StringUtils.isNotEmpty(name)) {
				name = name.toLowerCase();
			}
			String orgaPath = keySplit[1];

			group = VDocServices.getDirectoryService().getGroupByNameLowerCase(context, name,
					this.getOrganizationFromCache(null, orgaPath));

			if (group != null) {
				this.addGroupToCacheByLabel(group, group.getLabel(), orgaPath);
			}
		}

		return group;
	}

	/*
	 * FIN DU CACHE
	 */
	/*
	 * List of mandatory fields
	 */
	List<String> userMandatoryFields;

	/**
	 * The mandatory column lists set in the constructor are checked twice. validateHeader ends a
	 * whole phase when a column is missing from the header; validateRow fails a single row whose
	 * value is null or '[null]'.
	 */
	List<String> structureMandatoryFields;

	List<String> groupMandatoryFields;

	List<String> userGroupMandatoryFields;

	List<String> groupGroupMandatoryFields;

	List<String> profileMandatoryFields;

	List<String> profileGroupMandatoryFields;

	List<String> profileUserMandatoryFields;

	List<String> profileProfileMandatoryFields;

	/**
	 * Creates empty caches, the mandatory-column lists and the per-kind column-to-cell-type maps.
	 */
	public ExcelDirectoryImport() {
		super();

		this.mapAllOrganizations = new HashMap<Integer, Map<String, Object>>();
		this.mapNameIdMapAllOrga = new HashMap<String, Integer>();
		this.mapPathIdMapAllOrga = new HashMap<String, Integer>();

		this.mapAllLocalizations = new HashMap<Integer, Map<String, Object>>();
		this.mapNameIdMapAllLoca = new HashMap<String, Integer>();
		this.mapPathIdMapAllLoca = new HashMap<String, Integer>();

		this.mapLoginUserListGroupsLabelOrgaPath = new HashMap<String, List<String>>();

		this.mapCacheGroups = new HashMap<String, Group>();
		this.mapCacheLabelGroups = new HashMap<String, String>();
		this.mapCacheNameGroups = new HashMap<String, String>();

		// A user row needs a login, both names and an organization path; the login is the key used
		// to find an existing user.
		this.userMandatoryFields = new ArrayList<String>();
		this.userMandatoryFields.add("login");
		this.userMandatoryFields.add("firstName");
		this.userMandatoryFields.add("lastName");
		this.userMandatoryFields.add("organization.path");

		this.structureMandatoryFields = new ArrayList<String>();
		this.structureMandatoryFields.add("path");
		this.structureMandatoryFields.add("customType");

		this.groupMandatoryFields = new ArrayList<String>();
		this.groupMandatoryFields.add("label");
		this.groupMandatoryFields.add("organization.path");

		this.userGroupMandatoryFields = new ArrayList<String>();
		this.userGroupMandatoryFields.add("user.login");
		this.userGroupMandatoryFields.add("group.label");
		this.userGroupMandatoryFields.add("group.organization.path");

		this.groupGroupMandatoryFields = new ArrayList<String>();
		this.groupGroupMandatoryFields.add("group.label");
		this.groupGroupMandatoryFields.add("group.organization.path");
		this.groupGroupMandatoryFields.add("child.label");
		this.groupGroupMandatoryFields.add("child.organization.path");

		this.profileMandatoryFields = new ArrayList<String>();
		this.profileMandatoryFields.add("label");

		this.profileGroupMandatoryFields = new ArrayList<String>();
		this.profileGroupMandatoryFields.add("profile.label");
		this.profileGroupMandatoryFields.add("group.label");
		this.profileGroupMandatoryFields.add("group.organization.path");

		this.profileUserMandatoryFields = new ArrayList<String>();
		this.profileUserMandatoryFields.add("profile.label");
		this.profileUserMandatoryFields.add("user.login");

		this.profileProfileMandatoryFields = new ArrayList<String>();
		this.profileProfileMandatoryFields.add("profile.label");
		this.profileProfileMandatoryFields.add("child.label");

		// Collects the protocol URIs set on extended attributes during the run; doInternalImport
		// passes it to updateProtocolUris at the end.
		this.resourceProtocolURICache = new ResourceProtocolURICache();

		// Columns listed in a *PropsType map are forced to string cells by doReadRow before
		// reading, so a numeric login or zip code arrives as text rather than as a Double. Columns
		// not listed keep their own cell type, which is how date columns and extended attributes
		// can arrive as Date or number.
		this.userPropsType = new HashMap<String, Integer>();
		this.userPropsType.put("login", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("password", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("title", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("firstName", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("lastName", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("organization.path", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("localization.path", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("email", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("phoneNumber", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("mobilePhoneNumber", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("faxNumber", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("language", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("skin", Cell.CELL_TYPE_STRING);
		// Read as text, so the enable test compares a string with 'true'; a numeric cell 1 arrives
		// as text that is not 'true' and counts as false.
		this.userPropsType.put("active", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("sex", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("nickName", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("address1", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("address2", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("zipcode", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("city", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("country", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("timeZone", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("description", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("employeeNumber", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("userFunction", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("assistant.login", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("manager.login", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("hierarchicalManager.login", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("socialCategory", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("contractType", Cell.CELL_TYPE_STRING);
		this.userPropsType.put("avatar", Cell.CELL_TYPE_STRING);

		this.userGroupPropsType = new HashMap<String, Integer>();
		this.userGroupPropsType.put("user.login", Cell.CELL_TYPE_STRING);
		this.userGroupPropsType.put("group.label", Cell.CELL_TYPE_STRING);
		this.userGroupPropsType.put("group.organization.path", Cell.CELL_TYPE_STRING);

		this.groupPropsType = new HashMap<String, Integer>();
		this.groupPropsType.put("label", Cell.CELL_TYPE_STRING);
		this.groupPropsType.put("organization.path", Cell.CELL_TYPE_STRING);
		this.groupPropsType.put("description", Cell.CELL_TYPE_STRING);
		this.groupPropsType.put("name", Cell.CELL_TYPE_STRING);

		this.groupGroupPropsType = new HashMap<String, Integer>();
		this.groupGroupPropsType.put("group.label", Cell.CELL_TYPE_STRING);
		this.groupGroupPropsType.put("group.organization.path", Cell.CELL_TYPE_STRING);
		this.groupGroupPropsType.put("child.label", Cell.CELL_TYPE_STRING);
		this.groupGroupPropsType.put("child.organization.path", Cell.CELL_TYPE_STRING);

		this.localizationPropsType = new HashMap<String, Integer>();
		this.localizationPropsType.put("path", Cell.CELL_TYPE_STRING);
		this.localizationPropsType.put("description", Cell.CELL_TYPE_STRING);
		this.localizationPropsType.put("customType", Cell.CELL_TYPE_STRING);
		this.localizationPropsType.put("name", Cell.CELL_TYPE_STRING);

		this.organizationPropsType = new HashMap<String, Integer>();
		this.organizationPropsType.put("path", Cell.CELL_TYPE_STRING);
		this.organizationPropsType.put("description", Cell.CELL_TYPE_STRING);
		this.organizationPropsType.put("customType", Cell.CELL_TYPE_STRING);
		this.organizationPropsType.put("name", Cell.CELL_TYPE_STRING);
		this.organizationPropsType.put("skin", Cell.CELL_TYPE_STRING);
		this.organizationPropsType.put("active", Cell.CELL_TYPE_STRING);

		this.profilePropsType = new HashMap<String, Integer>();
		this.profilePropsType.put("label", Cell.CELL_TYPE_STRING);
		this.profilePropsType.put("description", Cell.CELL_TYPE_STRING);
		this.profilePropsType.put("name", Cell.CELL_TYPE_STRING);

		this.profileGroupPropsType = new HashMap<String, Integer>();
		this.profileGroupPropsType.put("profile.label", Cell.CELL_TYPE_STRING);
		this.profileGroupPropsType.put("group.label", Cell.CELL_TYPE_STRING);
		this.profileGroupPropsType.put("group.organization.path", Cell.CELL_TYPE_STRING);

		this.profileUserPropsType = new HashMap<String, Integer>();
		this.profileUserPropsType.put("profile.label", Cell.CELL_TYPE_STRING);
		this.profileUserPropsType.put("user.login", Cell.CELL_TYPE_STRING);

		this.profileProfilePropsType = new HashMap<String, Integer>();
		this.profileProfilePropsType.put("profile.label", Cell.CELL_TYPE_STRING);
		this.profileProfilePropsType.put("child.label", Cell.CELL_TYPE_STRING);

	}

	/**
	 * Méthode principale d'importation (point d'entrée)
	 * 
	 * @param context
	 * @param file
	 *            peut-être un fichier zip ou directement le classeur.
	 * @param isFromZip
	 *            indique si le fichier est un zip contenant le classeur ou
	 *            directement le classeur.
	 */
	public void doImport(IContext context, File file, boolean isFromZip) {
		// Errors from unzipping or from doInternalImport end the run: they are logged and added to
		// the report, while the finally block still appends the elapsed time and deletes the temp
		// directory. Row-level errors are caught inside each phase and never reach here.
		long start = System.currentTimeMillis();

		File excelFile = null;
		try {
			// parseFile unzips into a temp directory and sets filesDir, which avatar and file-type
			// extended attributes resolve their paths against. A plain workbook leaves filesDir
			// null, so those file values are skipped.
			if (isFromZip) {
				excelFile = this.parseFile(file);
			} else {
				excelFile = file;
			}

			this.doInternalImport(context, excelFile);
		} catch (Exception e) {
			log.error(e);
			this.report.writeJump();
			this.report.addError(e.toString());
			return;
		} finally {
			long end = System.currentTimeMillis();
			this.report.writeJump();
			this.report.addInfo("Import time : " + DateUtils.formatPeriod(start, end));

			// Suppression du répertoire temporaire contenant le contenu du fichier zip
			// (le doc excel et les fichiers)
			this.cleanDirectory();
		}
		return;
	}

	/**
	 * Finds the entry whose name equals the wanted one, ignoring case. getFile stores the name in
	 * the filter before listing, and the caller must have checked that the directory is one, since
	 * listFiles would otherwise return null. Returns the first match, or null when nothing
	 * matches.
	 */
	private class FileFilenameFilter implements FilenameFilter {
		private String currentName;

		public File getFile(File directory, String fileName) {
			this.currentName = fileName;

			File[] filtered = directory.listFiles(this);
			if (filtered.length > 0) {
				return filtered[0];
			}

			return null;

		}

		public boolean accept(File file, String name) {
			if (name.equalsIgnoreCase(this.currentName)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Same case-insensitive matching for one path level; it does not check that the match is a
	 * directory, and the recursive getFile does that on the next level.
	 */
	private class DirectoryFilenameFilter implements FilenameFilter {
		private String currentName;

		public File getFile(File directory, String fileName) {
			this.currentName = fileName;

			File[] filtered = directory.listFiles(this);
			if (filtered.length > 0) {
				return filtered[0];
			}

			return null;

		}

		public boolean accept(File file, String name) {
			if (name.equalsIgnoreCase(this.currentName)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Walks a relative path such as 'photos/team/a.png' one segment at a time, matching names
	 * case-insensitively, so 'Photos/TEAM/A.PNG' finds the same file. Returns null when the start
	 * is null or not a directory at any level, or when a segment is missing. The last segment may
	 * also match a directory, so callers test isFile.
	 */
	private File getFile(File directory, String relativePath) {
		if ((directory != null) && directory.isDirectory()) {
			if (relativePath.contains("/")) {
				String subLevel = relativePath.substring(relativePath.indexOf("/") + 1, relativePath.length());
				String currentLevel = relativePath.substring(0, relativePath.indexOf("/"));
				DirectoryFilenameFilter filter = new DirectoryFilenameFilter();
				File subDirectory = filter.getFile(directory, currentLevel);
				return getFile(subDirectory, subLevel);
			}

			FileFilenameFilter filter = new FileFilenameFilter();
			File foundFile = filter.getFile(directory, relativePath);
			return foundFile;
		}

		return null;
	}

	/**
	 * Set only by parseFile: tempDir is deleted by cleanDirectory after each run, and filesDir
	 * points to its 'files' subfolder, if any.
	 */
	private File tempDir = null;
	private File filesDir = null;

	/**
	 * Décompressse le fichier .zip contenant le classeur et le répertoire des
	 * fichiers.
	 * 
	 * @param inputFile
	 * @return
	 * @throws IOException
	 */
	private File parseFile(File inputFile) throws IOException {
		// Only the top level of the unzipped content is scanned. The first '.xls' file met is
		// taken (the suffix test is case-sensitive), and the folder named 'files' is matched in
		// any case. Listing order decides which workbook is used when there are several; with
		// none, a VDocException carrying a message key is thrown.
		this.tempDir = VDocServices.getConfigurationService().createTempDir();

		File excelFile = null;

		ZipUtils.unzip(inputFile, this.tempDir);

		File[] fileInArray = this.tempDir.listFiles();

		boolean xlsFound = false;
		for (File file : fileInArray) {
			if (file.isDirectory() && file.getName().equalsIgnoreCase("files")) {
				this.filesDir = file;
			} else if (!xlsFound && file.isFile() && file.getName().endsWith(".xls")) {
				xlsFound = true;
				excelFile = file;
			}
		}

		if (xlsFound) {
			return excelFile;
		}

		throw new VDocException("DIR_IMPORT_EXCEL_NO_EXCEL_FILE_IN_ZIP", new String[0]);
	}

	/**
	 * nettoie le répertoire temporaire
	 */
	private void cleanDirectory() {
		// Deletion errors are swallowed, so a failing cleanup cannot replace the import's outcome
		// in doImport's finally block.
		try {
			if (this.tempDir != null) {
				FileUtils.deleteDirectory(this.tempDir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the phases in dependency order. Structures come before the groups and users that point
	 * to them, and UserGroup rows before users so memberships attach when each user is saved.
	 * Group and profile relations follow once their members exist, and deferred user links come
	 * after every user row.
	 */
	public void doInternalImport(IContext context, File file) throws Exception {
		FileInputStream inputStream = new FileInputStream(file);
		POIFSFileSystem fs = new POIFSFileSystem(inputStream);
		this.workbook = new HSSFWorkbook(fs);

		// Message prefixes are resolved once per run in the caller's language.
		this.sBadOrganizationMessage = LocalizationMap.getString("xlsimport.unableToFindOrganization", context
				.getLanguage());
		this.sBadLocalizationMessage = LocalizationMap.getString("xlsimport.unableToFindLocalization", context
				.getLanguage());
		this.sBadStructureMessage = LocalizationMap
				.getString("xlsimport.unableToFindStructure", context.getLanguage());
		this.sBadUserMessage = LocalizationMap.getString("xlsimport.unableToFindUser", context.getLanguage());
		this.sBadGroupMessage = LocalizationMap.getString("xlsimport.unableToFindGroup", context.getLanguage());
		this.sBadAssistantMessage = LocalizationMap
				.getString("xlsimport.unableToFindAssitant", context.getLanguage());
		this.sBadManagerMessage = LocalizationMap.getString("xlsimport.unableToFindManager", context.getLanguage());
		this.sBadHManagerMessage = LocalizationMap.getString("xlsimport.unableToFindHierarchicalManager", context
				.getLanguage());

		// Charger toutes les organisations en mémoire
		this.loadOrganization();
		// loadOrganization must run first: doImportStructure finds existing organizations and
		// parent paths in the cache it fills.
		this.doImportStructure(context, Organization.class.getName());

		// Charger toutes les localisations en mémoire
		this.loadLocalization();
		this.doImportStructure(context, Localization.class.getName());

		this.doImportGroup(context);
		this.doImportUserGroup(context);
		this.doImportUser(context);

		// Localizations are read only by structure import and populateUser, so their cache is
		// dropped once users are done.
		this.releaseCacheLocalization();

		this.doImportGroupGroup(context);

		// Reads the ProfileUser, ProfileGroup and ProfileProfile sheets into label-keyed maps
		// before doImportProfile, which applies users and groups while saving each profile.
		this.loadRelationsProfile(context);

		this.doImportProfile(context);

		// Organization and group caches go after profiles, the last phase that resolves groups by
		// label and organization path.
		this.releaseCacheOrganization();
		this.releaseCacheGroup();

		this.doImportProfileProfile(context);

		this.releaseCacheProfile();

		// POIFSFileSystem has already read the whole stream into memory, so the file can be closed
		// before the final passes.
		inputStream.close();

		// Resolves the assistant and manager links that pointed to logins not yet created when the
		// referring user row was saved.
		this.doUpdatedUser(context);

		// Mise à jour des URI certainement incorrectes depuis lors de l'import
		VDPManagers.getResourceManager().updateProtocolUris(this.resourceProtocolURICache, this.report);

		ExcelDirectoryImport.log.info("import complete!");
	}

	/**
	 * Imports Organization sheets when sClassName is Organization's class name; any other name is
	 * handled as Localization. Each row's structure is matched by name, else by path, then updated
	 * if found or created otherwise. After saving, its cache slot is filled so later rows can
	 * resolve it as a parent; rows must therefore list parents before their children.
	 */
	public void doImportStructure(IContext oContext, String sClassName) throws Exception {
		boolean isOrganization = sClassName.equals(Organization.class.getName());

		List<HSSFSheet> sheets = null;
		boolean bUpdate = false;
		String sDiplayName = "";
		String sStructName = "";
		String sStructPath = "";
		String sEntityType = "";
		String sEntityTypes = "";
		if (sClassName.equals(Organization.class.getName())) {
			sheets = this.getSheetStartWith("Organization");
			sEntityType = LocalizationMap.getString("common.organization", oContext.getLanguage());
			sEntityTypes = LocalizationMap.getString("common.organizations", oContext.getLanguage());

		} else {
			sheets = this.getSheetStartWith("Localization");
			sEntityType = LocalizationMap.getString("common.localization", oContext.getLanguage());
			sEntityTypes = LocalizationMap.getString("common.localizations", oContext.getLanguage());
		}

		// The progress total counts the rows of all matching sheets, and reportCompletion runs on
		// across sheets toward that total.
		this.initReport(sEntityTypes, sheets);

		int reportCompletion = 0;
		for (HSSFSheet sheet : sheets) {
			int lastRowNum = sheet.getLastRowNum();
			// Row 0 is the header; its cells give the property names used as map keys, such as
			// 'path', 'name' or 'extended:code'.
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			// A missing mandatory column is reported once and the method returns, so this sheet
			// and any later sheets of the phase are skipped.
			try {
				this.validateHeader(headerInfo, this.structureMandatoryFields, oContext.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			// Data rows start at index 1; getLastRowNum is the last row index and is included.
			for (int i = 1; i <= lastRowNum; i++) {
				this.report.setCompletionStatus(reportCompletion++);
				List<Object> rowInfo;

				if (isOrganization) {
					rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.organizationPropsType);
				} else {
					rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.localizationPropsType);
				}

				// Rows whose cells are all null or empty text are skipped but still counted in the
				// progress.
				if (!this.isRowEmpty(rowInfo)) {
					Structure structure = null;
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);
					// Each row gets its own module and transaction; the finally block releases the
					// module whether the row committed or rolled back.
					IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
					try {
						directoryModule.beginTransaction();

						this.validateRow(rowMap, this.structureMandatoryFields, oContext.getLanguage());

						sStructName = (String) rowMap.get("name");
						sStructPath = (String) rowMap.get("path");

						if (isOrganization) {
							structure = this.getOrganizationFromCache(sStructName, sStructPath);
						} else {
							structure = this.getLocalizationFromCache(sStructName, sStructPath);
						}
						// The path is shown in the report even when the match was made by name.
						sDiplayName = sStructPath;

						this.report.setCurrentTask(sEntityType + " : " + sDiplayName);

						if (structure != null) {
							bUpdate = true;
						} else {
							bUpdate = false;
							if (isOrganization) {
								structure = new Organization((Organization) null);
							} else {
								structure = new Localization((Localization) null);
							}
						}

						this.populateStructure(oContext, structure, rowMap);
						// A structure left without a name, whether new or stored, gets one
						// generated from its label.
						if (StringUtils.isEmpty(structure.getName())) {
							structure.setName(AbstractDirectorySystemNameChecker.generateSysName(structure.getLabel()));
						}

						structure.save(oContext);

						// Refreshing the cache after save makes the saved object, now persistent,
						// the parent found by later rows of the sheet.
						if (isOrganization) {
							this.updateMapsStructureAfterSave(structure, sStructName, sStructPath,
									this.mapNameIdMapAllOrga, this.mapPathIdMapAllOrga, this.mapAllOrganizations);
						} else {
							this.updateMapsStructureAfterSave(structure, sStructName, sStructPath,
									this.mapNameIdMapAllLoca, this.mapPathIdMapAllLoca, this.mapAllLocalizations);
						}

						directoryModule.commitTransaction();
						structure.release();

						this.reportSuccess(bUpdate, sEntityType, sDiplayName, oContext.getLanguage());
					} catch (Exception e) {
						if (directoryModule.isTransactionActive()) {
							directoryModule.rollbackTransaction();
						}

						this.reportFail(bUpdate, sEntityType, sDiplayName, e, oContext.getLanguage());
					} finally {
						// Libération du lien connecteur -> base
						ModulesFactory.releaseModule(directoryModule);
					}
				}
			}
		}
	}

	/**
	 * Creates or updates groups from the 'Group' sheets. After each save, the group is cached
	 * under the row's label and organization path, so UserGroup, GroupGroup and ProfileGroup keys
	 * built from the same label and path resolve without another directory query.
	 */
	public void doImportGroup(IContext oContext) {
		boolean bUpdate = false;
		String sName = "";
		String sLabel = "";
		String sOrgPath = null;
		String sEntityType = LocalizationMap.getString("common.group", oContext.getLanguage());
		String sEntityTypes = LocalizationMap.getString("common.groups", oContext.getLanguage());

		List<HSSFSheet> sheets = this.getSheetStartWith("Group");

		this.initReport(sEntityTypes, sheets);

		int reportCompletion = 0;
		for (HSSFSheet sheet : sheets) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			int lastRowNum = sheet.getLastRowNum();

			try {
				this.validateHeader(headerInfo, this.groupMandatoryFields, oContext.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			for (int i = 1; i <= lastRowNum; i++) {
				this.report.setCompletionStatus(reportCompletion++);
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.groupPropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);
					IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
					try {
						directoryModule.beginTransaction();
						this.validateRow(rowMap, this.groupMandatoryFields, oContext.getLanguage());

						sName = (String) rowMap.get("name");
						sOrgPath = (String) rowMap.get("organization.path");
						sLabel = (String) rowMap.get("label");

						this.report.setCurrentTask(sEntityType + " : " + sName);

						Group avGroup = null;
						// A row with a name is matched by name within its organization path;
						// otherwise the label is used.
						if (StringUtils.isNotEmpty(sName)) {
							avGroup = this.getGroupFromCacheName(sName + "-separator-" + sOrgPath, oContext);
						} else {
							avGroup = this.getGroupFromCacheLabel(sLabel + "-separator-" + sOrgPath, oContext);
						}
						if (avGroup != null) {
							bUpdate = true;
						} else {
							bUpdate = false;
							avGroup = new Group();
						}

						this.populateGroup(oContext, avGroup, rowMap);
						if (StringUtils.isEmpty(avGroup.getName())) {
							avGroup.setName(AbstractSystemNameChecker.generateSysName(avGroup.getLabel()));
						}

						avGroup.save(oContext);

						// Keyed with the label and path exactly as written in the row; later keys
						// spelled differently miss the cache and fall back to getGroupByLabel.
						this.addGroupToCacheByLabel(avGroup, sLabel, sOrgPath);

						directoryModule.commitTransaction();
						avGroup.release();

						this.reportSuccess(bUpdate, sEntityType, sLabel, oContext.getLanguage());
					} catch (Exception e) {
						if (directoryModule.isTransactionActive()) {
							directoryModule.rollbackTransaction();
						}

						this.reportFail(bUpdate, sEntityType, sLabel, e, oContext.getLanguage());
					} finally {
						// Libération du lien connecteur -> base
						ModulesFactory.releaseModule(directoryModule);
					}
				}
			}
		}
	}

	/**
	 * Deferred user links: created by doImportUser, filled by populateUser when an assistant or
	 * manager login is not yet in the directory, then drained and nulled by doUpdatedUser.
	 */
	List<LinkedUser> hUsers = null;

	/**
	 * Creates or updates users from the 'User' sheets, matching by login. Each row sets the
	 * attributes, then attaches the group memberships gathered by doImportUserGroup, then saves.
	 * Links to users not found yet are queued, so a manager who appears later in the sheet is
	 * still linked by doUpdatedUser.
	 */
	public void doImportUser(IContext oContext) throws Exception {
		this.hUsers = new ArrayList<LinkedUser>();

		List<HSSFSheet> sheets = this.getSheetStartWith("User");

		boolean bUpdate = false;
		String sName = "";
		String sEntityType = LocalizationMap.getString("common.user", oContext.getLanguage());
		String sEntityTypes = LocalizationMap.getString("common.users", oContext.getLanguage());

		this.initReport(sEntityTypes, sheets);

		int reportCompletion = 0;
		for (HSSFSheet sheet : sheets) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			try {
				this.validateHeader(headerInfo, this.userMandatoryFields, oContext.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				this.report.setCompletionStatus(reportCompletion++);
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.userPropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

					String sLogin = "";
					sName = "";

					IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
					try {
						directoryModule.beginTransaction();

						this.validateRow(rowMap, this.userMandatoryFields, oContext.getLanguage());
						sLogin = (String) rowMap.get("login");
						// Both names are non-null here because validateRow already rejected null
						// values; the result is used only as report text.
						sName = String.valueOf(rowMap.get("firstName")) + " "
								+ String.valueOf(rowMap.get("lastName"));

						this.report.setCurrentTask(sEntityType + " : " + sName);

						User currentUser;
						currentUser = VDocServices.getDirectoryService().getUserByLogin(oContext, sLogin);

						if (currentUser != null) {
							bUpdate = true;
						} else {
							bUpdate = false;
							currentUser = new User();
						}

						// bUpdate matters to populateUser: an inactive row disables a stored user,
						// but sets status and connection flags directly on a new one.
						this.populateUser(oContext, currentUser, rowMap, bUpdate);
						this.populateUserGroup(oContext, currentUser);

						currentUser.save(oContext);

						directoryModule.commitTransaction();

						currentUser.release();

						this.reportSuccess(bUpdate, sEntityType, sName, oContext.getLanguage());

					} catch (Exception e) {
						if (directoryModule.isTransactionActive()) {
							directoryModule.rollbackTransaction();
						}

						this.reportFail(bUpdate, sEntityType, sName, e, oContext.getLanguage());
					} finally {
						// Libération du lien connecteur -> base
						ModulesFactory.releaseModule(directoryModule);
					}
				}
			}
		}
	}

	/**
	 * Login-to-user cache used only by doUpdatedUser.
	 */
	private Map<String, User> mapLoginUser = new HashMap<String, User>();

	/**
	 * A login not found is stored as null, and since get then returns null again, the next lookup
	 * queries the service once more.
	 */
	private User getUserFromCache(String login, IContext context) {
		User user = this.mapLoginUser.get(login);

		if (user == null) {
			user = VDocServices.getDirectoryService().getUserByLogin(context, login);
			this.mapLoginUser.put(login, user);
		}

		return user;
	}

	/**
	 * Applies the queued links. For each entry it loads the user and the linked user by login,
	 * sets the assistant, manager or hierarchical manager and saves in its own transaction. A
	 * missing linked user throws ImportException and is reported as a failed update, while a
	 * missing main user is skipped without a report line. It ends by clearing and nulling both
	 * hUsers and mapLoginUser, so it runs once per import.
	 */
	private void doUpdatedUser(IContext oContext) throws Exception {
		String sEntityTypes = LocalizationMap.getString("common.useruser", oContext.getLanguage());
		String sEntityType = LocalizationMap.getString("common.user", oContext.getLanguage());

		this.initReport(sEntityTypes, null);

		if (this.hUsers != null) {
			for (LinkedUser lUser : this.hUsers) {
				IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
				try {
					User user = this.getUserFromCache(lUser.getLogin(), oContext);
					if (user != null) {
						directoryModule.beginTransaction();
						String sName = user.getFirstName() + " " + user.getLastName();
						// Types are compared by reference, which holds because LinkedUser entries
						// are built only with the TYPE_ constants.
						if (lUser.getType() == LinkedUser.TYPE_ASSISTANT) {
							User assistant = this.getUserFromCache(lUser.getLinkedLogin(), oContext);
							if (assistant == null) {
								throw new ImportException(this.sBadAssistantMessage + " : "
										+ lUser.linkedLogin);
							}
							user.setAssistant(assistant);
						}
						if (lUser.getType() == LinkedUser.TYPE_MANAGER) {
							User manager = this.getUserFromCache(lUser.getLinkedLogin(), oContext);
							if (manager == null) {
								throw new ImportException(this.sBadManagerMessage + " : "
										+ lUser.linkedLogin);
							}
							user.setManager(manager);
						}
						if (lUser.getType() == LinkedUser.TYPE_HMANAGER) {
							User hmanager = this.getUserFromCache(lUser.getLinkedLogin(), oContext);
							if (hmanager == null) {
								throw new ImportException(this.sBadHManagerMessage + " : "
										+ lUser.linkedLogin);
							}
							user.setHierarchicalManager(hmanager);
						}
						user.save(oContext);
						directoryModule.commitTransaction();

						this.reportSuccess(true, sEntityType, sName, oContext.getLanguage());
					}

				} catch (Exception e) {
					if (directoryModule.isTransactionActive()) {
						directoryModule.rollbackTransaction();
					}

					this.reportFail(true, sEntityType, lUser.getLogin(), e, oContext.getLanguage());
				} finally {
					// Libération du lien connecteur -> base
					ModulesFactory.releaseModule(directoryModule);
				}
			}
			// Cleared here and then nulled below, so no later call can add or read links.
			this.hUsers.clear();
		}
		this.mapLoginUser.clear();
		this.mapLoginUser = null;
		this.hUsers = null;
	}

	/**
	 * Writes nothing to the directory: it only records, per login, the 'label-separator-orgPath'
	 * keys of that login's groups, which populateUserGroup applies when doImportUser saves the
	 * user. A row is reported as a success as soon as it is recorded, before the user or group is
	 * looked up.
	 */
	public void doImportUserGroup(IContext oContext) throws Exception {
		List<HSSFSheet> sheets = this.getSheetStartWith("UserGroup");

		String sName = "";
		String sLogin = "";
		String sGroupLabel = "";
		String sOrganizationPath = "";
		String sEntityType = LocalizationMap.getString("common.usergroup", oContext.getLanguage());
		String sEntityTypes = LocalizationMap.getString("common.usergroups", oContext.getLanguage());

		this.initReport(sEntityTypes, sheets);

		int reportCompletion = 0;
		for (HSSFSheet sheet : sheets) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			try {
				this.validateHeader(headerInfo, this.userGroupMandatoryFields, oContext.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				this.report.setCompletionStatus(reportCompletion++);
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.userGroupPropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);
					try {
						this.validateRow(rowMap, this.userGroupMandatoryFields, oContext.getLanguage());

						sLogin = (String) rowMap.get("user.login");
						sGroupLabel = (String) rowMap.get("group.label");
						sOrganizationPath = (String) rowMap.get("group.organization.path");
						// Display text only, e.g. 'jdoe-Sales'.
						sName = sLogin + "-" + sGroupLabel;

						this.report.setCurrentTask(sEntityType + " : " + sName);

						// cache
						if (this.mapLoginUserListGroupsLabelOrgaPath.get(sLogin) == null) {
							this.mapLoginUserListGroupsLabelOrgaPath.put(sLogin, new ArrayList<String>());
						}
						this.mapLoginUserListGroupsLabelOrgaPath.get(sLogin).add(
								sGroupLabel + "-separator-" + sOrganizationPath);

						this.reportSuccess(true, sEntityType, sName, oContext.getLanguage());
					} catch (Exception e) {
						this.reportFail(true, sEntityType, sName, e, oContext.getLanguage());
					}
				}
			}
		}
	}

	/**
	 * Relation maps filled by loadRelationsProfile. They map a profile label to user logins, to
	 * 'label-separator-orgPath' group keys, or to child labels. The keys are labels exactly as
	 * typed in the sheets.
	 */
	private Map<String, List<String>> mapProfileLabelUserLogin = new HashMap<String, List<String>>();
	private Map<String, List<String>> mapProfileLabelGroupKey = new HashMap<String, List<String>>();
	private Map<String, List<String>> mapProfileLabelChildLabel = new HashMap<String, List<String>>();
	/**
	 * Lower-cased label to Profile, filled on lookup and after each profile save;
	 * doImportProfileProfile resolves parents and children through it.
	 */
	private Map<String, Profile> mapProfileLabelProfileObject = new HashMap<String, Profile>();

	/**
	 * Lower-cases the label before both the cache and the directory lookup, so 'Admins' and
	 * 'ADMINS' hit the same entry; a miss is not cached.
	 */
	private Profile getProfileFromCache(String label) {
		label = label.toLowerCase();

		if (this.mapProfileLabelProfileObject.get(label) != null) {
			return this.mapProfileLabelProfileObject.get(label);
		}

		Profile profile = VDocManagers.getDirectoryManager().getProfileByLabelAndLinklAndIdNotEqualLowerCase(
				null, label, null);

		if (profile != null) {
			this.mapProfileLabelProfileObject.put(profile.getLabel().toLowerCase(), profile);
		}

		return profile;
	}

	private void addProfileToCache(Profile profile) {
		if (profile != null) {
			this.mapProfileLabelProfileObject.put(profile.getLabel().toLowerCase(), profile);
		}
	}

	/**
	 * Collects the three profile relation sheets into maps without touching the directory; beyond
	 * the header check, rows are not validated. Each relation kind gets its own report heading,
	 * but rows do not advance the progress. A missing mandatory column in any of these sheets
	 * returns at once, leaving the later relation kinds unloaded.
	 */
	private void loadRelationsProfile(IContext oContext) {
		String sLogin = "";
		String sLabel = "";
		String sEntityTypes = LocalizationMap
				.getString("common.profileusers", oContext.getLanguage());

		this.initReport(sEntityTypes, null);

		for (HSSFSheet sheet : this.getSheetStartWith("ProfileUser")) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			try {
				this
						.validateHeader(headerInfo, this.profileUserMandatoryFields, oContext
								.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.profileUserPropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

					sLabel = (String) rowMap.get("profile.label");
					sLogin = (String) rowMap.get("user.login");

					// Several rows for the same label accumulate into one list; a repeated login
					// or child is added again.
					if (this.mapProfileLabelUserLogin.get(sLabel) == null) {
						this.mapProfileLabelUserLogin.put(sLabel, new ArrayList<String>());
					}
					this.mapProfileLabelUserLogin.get(sLabel).add(sLogin);
				}
			}
		}

		String sGroupLabel = "";
		String sGroupOrganizationPath = "";
		sLabel = "";
		sEntityTypes = LocalizationMap.getString("common.profilegroups", oContext.getLanguage());

		this.initReport(sEntityTypes, null);

		for (HSSFSheet sheet : this.getSheetStartWith("ProfileGroup")) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));
			try {
				this.validateHeader(headerInfo, this.profileGroupMandatoryFields, oContext
						.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.profileGroupPropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

					sLabel = (String) rowMap.get("profile.label");
					sGroupLabel = (String) rowMap.get("group.label");
					sGroupOrganizationPath = (String) rowMap.get("group.organization.path");

					if (this.mapProfileLabelGroupKey.get(sLabel) == null) {
						this.mapProfileLabelGroupKey.put(sLabel, new ArrayList<String>());
					}
					this.mapProfileLabelGroupKey.get(sLabel).add(
							sGroupLabel + "-separator-" + sGroupOrganizationPath);
				}
			}
		}

		String sProfileLabel = "";
		sLabel = "";
		sEntityTypes = LocalizationMap.getString("common.profileprofiles", oContext.getLanguage());

		this.initReport(sEntityTypes, null);

		for (HSSFSheet sheet : this.getSheetStartWith("ProfileProfile")) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));

			try {
				this.validateHeader(headerInfo, this.profileProfileMandatoryFields, oContext
						.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.profileProfilePropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

					sLabel = (String) rowMap.get("profile.label");
					sProfileLabel = (String) rowMap.get("child.label");

					if (this.mapProfileLabelChildLabel.get(sLabel) == null) {
						this.mapProfileLabelChildLabel.put(sLabel, new ArrayList<String>());
					}
					this.mapProfileLabelChildLabel.get(sLabel).add(sProfileLabel);
				}
			}
		}
	}

	/**
	 * Creates or updates profiles from the 'Profile' sheets, matched by lower-cased name when one
	 * is given, else by lower-cased label. It then adds the members and groups collected under the
	 * row's label. A missing user or group is reported on its own and does not stop the profile
	 * from saving. Each saved profile is cached for doImportProfileProfile.
	 */
	public void doImportProfile(IContext oContext) {
		String sName = "";
		String sLabel = "";
		boolean bUpdate = false;
		String sEntityTypeProfile = LocalizationMap.getString("common.profile", oContext.getLanguage());
		String sEntityTypesProfile = LocalizationMap.getString("common.profiles", oContext.getLanguage());
		String sEntityTypeProfileUser = LocalizationMap.getString("common.profileuser", oContext
				.getLanguage());
		String sEntityTypesProfileUser = LocalizationMap.getString("common.profileusers", oContext
				.getLanguage());
		String sEntityTypeProfileGroup = LocalizationMap.getString("common.profilegroup", oContext
				.getLanguage());
		String sEntityTypesProfileGroup = LocalizationMap.getString("common.profilegroups", oContext
				.getLanguage());

		List<HSSFSheet> sheets = this.getSheetStartWith("Profile");
		String entityTypeReport = sEntityTypesProfile + ", " + sEntityTypesProfileUser + ", "
				+ sEntityTypesProfileGroup;

		this.initReport(entityTypeReport, sheets);

		int reportCompletion = 0;

		for (HSSFSheet sheet : sheets) {
			List<Object> headerInfo = this.doReadRow(sheet.getRow(0));
			try {
				this.validateHeader(headerInfo, this.profileMandatoryFields, oContext.getLanguage());
			} catch (MandatoryAttributeException e) {
				this.reportMandatory(e, oContext.getLanguage());
				return;
			}

			int lastRowNum = sheet.getLastRowNum();
			for (int i = 1; i <= lastRowNum; i++) {
				this.report.setCompletionStatus(reportCompletion++);
				List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.profilePropsType);
				if (!this.isRowEmpty(rowInfo)) {
					Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);
					IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
					try {
						directoryModule.beginTransaction();
						this.validateRow(rowMap, this.profileMandatoryFields, oContext.getLanguage());

						sLabel = (String) rowMap.get("label");
						sName = (String) rowMap.get("name");

						this.report.setCurrentTask(sEntityTypeProfile + " : " + sName);

						Profile currentProfile = null;
						// Name and label are compared in lower case, so 'Admins' in the sheet
						// updates a stored profile labelled 'admins'.
						if (StringUtils.isNotEmpty(sName)) {
							currentProfile = VDocManagers.getDirectoryManager()
									.getProfileByNameLowerCase(null, sName.toLowerCase());
						} else {
							currentProfile = VDocManagers.getDirectoryManager()
									.getProfileByLabelAndLinklAndIdNotEqualLowerCase(null,
											sLabel.toLowerCase(), null);
						}

						if (currentProfile != null) {
							bUpdate = true;
						} else {
							bUpdate = false;
							currentProfile = new Profile(null, null);
						}

						this.populateProfile(oContext, currentProfile, rowMap);

						// The relation maps are keyed by the label as typed, so rows written
						// 'admins' in ProfileUser are not picked up for a Profile row labelled
						// 'Admins'.
						if (this.mapProfileLabelUserLogin.get(sLabel) != null) {
							for (String login : this.mapProfileLabelUserLogin.get(sLabel)) {
								User user = VDocManagers.getDirectoryManager().getUserByLogin(login);
								if (user != null) {
									currentProfile.addMember(user);

									this.reportSuccess(true, sEntityTypeProfileUser, login, oContext
											.getLanguage());
								} else {
									this.reportFail(true, sEntityTypeProfileUser, login,
											"xlsimport.error.profile.user.notfound", oContext
													.getLanguage());
								}
							}
						}

						if (this.mapProfileLabelGroupKey.get(sLabel) != null) {
							for (String groupKey : this.mapProfileLabelGroupKey.get(sLabel)) {
								Group group = this.getGroupFromCacheLabel(groupKey, oContext);
								if (group != null) {
									currentProfile.addGroup(group);

									this.reportSuccess(true, sEntityTypeProfileGroup, group.getLabel(),
											oContext.getLanguage());
								} else {
									this.reportFail(true, sEntityTypeProfileGroup, StringUtils
											.replaceAll(groupKey, "-separator-", " - "),
											"xlsimport.error.profile.group.notfound", oContext
													.getLanguage());
								}
							}
						}
						// A name is generated from the label only when neither the row nor the
						// stored profile provides one.
						if (StringUtils.isEmpty(currentProfile.getName())) {
							currentProfile.setName(AbstractSystemNameChecker.generateSysName(currentProfile
									.getLabel()));
						}

						currentProfile.save(oContext);
						directoryModule.commitTransaction();

						// Cached only after commit, so a profile whose save failed is not offered
						// as a parent or child later.
						this.addProfileToCache(currentProfile);

						this.reportSuccess(bUpdate, sEntityTypeProfile, sLabel, oContext.getLanguage());
					} catch (Exception e) {
						if (directoryModule.isTransactionActive()) {
							directoryModule.rollbackTransaction();
						}

						this.reportFail(bUpdate, sEntityTypeProfile, sLabel, e, oContext.getLanguage());
					} finally {
						// Libération du lien connecteur -> base
						ModulesFactory.releaseModule(directoryModule);
					}
				}
			}
		}
	}

	/**
	 * Links child profiles to parents from the map built by loadRelationsProfile, one transaction
	 * per parent. An unknown parent fails all of its children in the report. An unknown child is
	 * reported and skipped while the other children are still added and saved. Both sides are
	 * resolved by case-insensitive label through getProfileFromCache.
	 */
	public void doImportProfileProfile(IContext oContext) {
		String sEntityTypeProfileProfile = LocalizationMap.getString("common.profileprofile",
				oContext.getLanguage());
		String sEntityTypesProfileProfile = LocalizationMap.getString("common.profileprofiles",
				oContext.getLanguage());
		String sEntityTypeProfileProfileChild = LocalizationMap.getString(
				"common.profileprofile.child", oContext.getLanguage());
		String entityTypeReport = sEntityTypesProfileProfile;

		this.initReport(entityTypeReport, null);
		int reportCompletion = 0;

		for (Map.Entry<String, List<String>> entry : this.mapProfileLabelChildLabel.entrySet()) {
			String parentLabel = entry.getKey();
			List<String> children = entry.getValue();

			// No completion total was set for this section, so this counter only moves the status
			// forward.
			this.report.setCompletionStatus(reportCompletion++);

			IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
			try {
				directoryModule.beginTransaction();

				Profile parent = this.getProfileFromCache(parentLabel);

				// Nothing has been written yet, but the transaction begun above is closed before
				// moving to the next parent.
				if (parent == null) {
					this.reportFail(true, sEntityTypeProfileProfile, parentLabel,
							"xlsimport.error.profile.profile.notfound", oContext.getLanguage());
					for (String childLabel : children) {
						this.reportFail(true, sEntityTypeProfileProfileChild, childLabel,
								"xlsimport.error.profile.profile.parent.notfound", oContext.getLanguage());
					}
					if (directoryModule.isTransactionActive()) {
						directoryModule.rollbackTransaction();
					}

					continue;
				}

				// Each found child is added to the parent in memory; the single save below stores
				// them together.
				for (String childLabel : children) {
					Profile child = this.getProfileFromCache(childLabel);

					if (child == null) {
						this.reportFail(true, sEntityTypeProfileProfileChild, parentLabel + " - "
								+ childLabel, "xlsimport.error.profile.profile.notfound", oContext
								.getLanguage());
						continue;
					}

					parent.addProfile(child);

					this.reportSuccess(true, sEntityTypeProfileProfileChild, parentLabel + " - "
							+ childLabel, oContext.getLanguage());
				}

				parent.save(oContext);

				directoryModule.commitTransaction();
			} catch (Exception e) {
				if (directoryModule.isTransactionActive()) {
					directoryModule.rollbackTransaction();
				}

				this.reportFail(true, sEntityTypesProfileProfile, parentLabel, e, oContext.getLanguage());
			} finally {
				// Libération du lien connecteur -> base
				ModulesFactory.releaseModule(directoryModule);
			}
		}
	}

	/**
	 * Reads each 'GroupGroup' sheet into a map of parent key to child keys, then handles each
	 * parent in its own transaction: it resolves the groups by label and organization path, adds
	 * each child found and saves. An unknown parent fails the whole entry; an unknown child is
	 * reported and skipped. Keys such as 'Sales-separator-Root/Europe' appear in the report as
	 * 'Sales - Root/Europe'.
	 */
	public void doImportGroupGroup(IContext oContext) throws Exception {
		String sEntityType = LocalizationMap.getString("common.groupgroup", oContext.getLanguage());
		String sEntityTypes = LocalizationMap.getString("common.groupgroups", oContext.getLanguage());

		List<HSSFSheet> sheets = this.getSheetStartWith("GroupGroup");

		this.initReport(sEntityTypes, sheets);

		int reportCompletion = 0;
		for (HSSFSheet sheet : sheets) {
			if (sheet != null) {
				List<Object> headerInfo = this.doReadRow(sheet.getRow(0));
				try {
					this.validateHeader(headerInfo, this.groupGroupMandatoryFields, oContext.getLanguage());
				} catch (MandatoryAttributeException e) {
					this.reportMandatory(e, oContext.getLanguage());
					return;
				}

				int lastRowNum = sheet.getLastRowNum();
				// Grouping is per sheet, so a parent listed on two GroupGroup sheets is saved once
				// for each sheet.
				Map<String, List<String>> mapGroupGroup = new HashMap<String, List<String>>();

				for (int i = 1; i <= lastRowNum; i++) {
					List<Object> rowInfo = this.doReadRow(sheet.getRow(i), headerInfo, this.groupGroupPropsType);
					if (!this.isRowEmpty(rowInfo)) {
						Map<String, Object> rowMap = this.buildMap(headerInfo, rowInfo);

						String groupLabel = (String) rowMap.get("group.label");
						String groupOrgPath = (String) rowMap.get("group.organization.path");
						String childLabel = (String) rowMap.get("child.label");
						String childOrgaPath = (String) rowMap.get("child.organization.path");

						List<String> listGroup = mapGroupGroup.get(groupLabel + "-separator-" + groupOrgPath);
						if (listGroup == null) {
							mapGroupGroup.put(groupLabel + "-separator-" + groupOrgPath, new ArrayList<String>());
						}

						mapGroupGroup.get(groupLabel + "-separator-" + groupOrgPath).add(
								childLabel + "-separator-" + childOrgaPath);
					}
				}

				// Progress moves once per parent entry, not once per row, so it may not reach the
				// row-based total.
				for (Map.Entry<String, List<String>> entry : mapGroupGroup.entrySet()) {
					this.report.setCompletionStatus(reportCompletion++);

					String parentKey = entry.getKey();
					List<String> childs = entry.getValue();
					if (childs == null) {
						continue;
					}
					IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
					try {
						directoryModule.beginTransaction();

						// Parent and child are both looked up by label and organization path; the
						// group name column plays no part here.
						Group parent = this.getGroupFromCacheLabel(parentKey, oContext);
						if (parent == null) {
							throw new ImportException(this.sBadGroupMessage + " : "
									+ parentKey.replace("-separator-", " - "));
						}
						for (String childKey : childs) {
							Group child = this.getGroupFromCacheLabel(childKey, oContext);

							if (child == null) {
								this.reportFail(true, sEntityType, StringUtils.replaceAll(childKey,
										"-separator-", " - ")
										+ " child of "
										+ StringUtils.replaceAll(parentKey, "-separator-", " - "),
										"xlsimport.error.profile.group.notfound", oContext.getLanguage());
								continue;
							}

							parent.addChild(child);
						}

						parent.save(oContext);

						directoryModule.commitTransaction();

						parent.release();

						this.reportSuccess(true, sEntityType, StringUtils.replaceAll(parentKey,
								"-separator-", " - "), oContext.getLanguage());
					} catch (Exception e) {
						if (directoryModule.isTransactionActive()) {
							directoryModule.rollbackTransaction();
						}

						this.reportFail(true, sEntityType, StringUtils.replaceAll(parentKey, "-separator-",
								" - "), e, oContext.getLanguage());
					} finally {
						// Libération du lien connecteur -> base
						ModulesFactory.releaseModule(directoryModule);
					}
				}
			}
		}
	}

	/**
	 * Column name to the POI cell type forced before reading. Every listed type is string, so the
	 * listed columns always arrive as String or null.
	 */
	private Map<String, Integer> userPropsType;
	private Map<String, Integer> userGroupPropsType;
	private Map<String, Integer> groupPropsType;
	private Map<String, Integer> groupGroupPropsType;
	private Map<String, Integer> localizationPropsType;
	private Map<String, Integer> organizationPropsType;
	private Map<String, Integer> profilePropsType;
	private Map<String, Integer> profileGroupPropsType;
	private Map<String, Integer> profileUserPropsType;
	private Map<String, Integer> profileProfilePropsType;

	/**
	 * Copies every column onto the profile by property name through Introspector. Null cells are
	 * skipped, and '[null]' clears the property through handleNullValue.
	 */
	private void populateProfile(IContext oContext, Profile profile, Map<String, Object> mapRows)
			throws ImportException {
		for (Map.Entry<String, Object> entry : mapRows.entrySet()) {
			Object attValue = entry.getValue();

			String attName = entry.getKey();

			if (this.handleNullValue(profile, attName, attValue)) {
				continue;
			}

			Introspector.setProperty(profile, attName, attValue);
		}
	}

	private void populateStructure(IContext oContext, Structure structure, Map<String, Object> mapRows)
			throws ImportException {
		Object o = null;

		// customType is applied before any other column, extended attributes included.
		Object type = mapRows.get("customType");

		Introspector.setProperty(structure, "customType", type);

		for (Map.Entry<String, Object> entry : mapRows.entrySet()) {
			Object attValue = entry.getValue();
			String attName = entry.getKey();

			if (this.handleNullValue(structure, attName, attValue)) {
				continue;
			}

			// 'active' toggles only organizations; for a localization it falls through to the
			// generic property setter.
			if (attName.equalsIgnoreCase("active") && structure instanceof Organization) {
				if (this.getBooleanValue(attValue)) {
					structure.enable();
				} else {
					structure.disable();
				}
			} else if (attName.equals("path")) {
				// ExcelDirectoryHelper derives the label and the parent path from the cell. The
				// parent is looked up in the path cache and is set only when its slot already
				// holds a saved object; a path without a parent leaves the parent unchanged.
				String label = ExcelDirectoryHelper.getStructureLabel(attValue.toString());
				structure.setLabel(label);

				String pathParent = ExcelDirectoryHelper.getStructureParent(attValue.toString());
				if (pathParent != null) {
					if (structure instanceof Organization) {
						Integer key = this.mapPathIdMapAllOrga.get(pathParent);
						o = (Organization) this.mapAllOrganizations.get(key).get("domainObject");
					} else {
						Integer key = this.mapPathIdMapAllLoca.get(pathParent);
						o = (Localization) this.mapAllLocalizations.get(key).get("domainObject");
					}
				}

				if (o != null) {
					if (structure instanceof Organization) {
						((Organization) structure).setParent((Organization) o);
					} else {
						((Localization) structure).setParent((Localization) o);
					}
				}
			} else if (attName.startsWith("extended:")) {
				this.populateExtendedAttribute(structure, attName, attValue);
			} else if (attName.equals("name")) {
				// The name column is passed through generateSysName rather than stored as typed.
				String sysname = AbstractDirectorySystemNameChecker.generateSysName((String) attValue);

				structure.setName(sysname);
			} else {
				Introspector.setProperty(structure, attName, attValue);
			}
		}
	}

	/**
	 * Applies row columns to a group. The organization path must resolve to a saved organization
	 * in the cache, or the row fails with the localized 'organization not found' prefix.
	 */
	private void populateGroup(IContext oContext, Group group, Map<String, Object> mapRows) throws ImportException {
		for (Map.Entry<String, Object> entry : mapRows.entrySet()) {
			String attName = entry.getKey();
			Object attValue = entry.getValue();

			if (this.handleNullValue(group, attName, attValue)) {
				continue;
			} else if ("organization.path".equals(attName)) {
				// Resolved by path only, since the row's organization.path column is the sole
				// reference.
				Organization org = this.getOrganizationFromCache(null, (String) attValue);
				if (org != null) {
					group.setOrganization(org);
				} else {
					throw new ImportException(this.sBadOrganizationMessage + " : " + attValue);
				}
			} else if (attName.startsWith("extended:")) {
				this.populateExtendedAttribute(group, attName, attValue);
			} else if (attName.equals("name")) {
				String sysname = AbstractSystemNameChecker.generateSysName((String) attValue);

				group.setName(sysname);
			} else {
				Introspector.setProperty(group, attName, attValue);
			}
		}
	}

	/**
	 * Applies each column by name, with special handling for status, organization and localization
	 * paths, the three user links, date columns, password, avatar and extended attributes; all
	 * other columns go to the generic property setter. A new user left without a password gets a
	 * generated one.
	 */
	private void populateUser(IContext oContext, User user, Map<String, Object> mapRows, boolean update)
			throws ImportException {
		String login = (String) mapRows.get("login");

		for (Map.Entry<String, Object> entry : mapRows.entrySet()) {
			String attName = entry.getKey();
			Object attValue = entry.getValue();

			if (this.handleNullValue(user, attName, attValue)) {
				continue;
			} else if (attName.equalsIgnoreCase("active")) {
				// An enabling value calls enable() on both new and stored users.
				if (this.getBooleanValue(attValue)) {
					user.enable();
				} else if (update) {
					user.disable();
				} else {
					// For a new user, inactivity is set through the entity's status and connection
					// flag rather than disable(), which is used for stored users.
					user.getEntity().setStatus(2);
					user.getEntity().setConnectionAllowed(false);
				}

				continue;
			} else if (attName.equals("organization.path")) {
				Organization organization = this.getOrganizationFromCache(null, (String) attValue);

				if (organization != null) {
					user.setOrganization(organization);
				} else {
					throw new ImportException(this.sBadOrganizationMessage + " : " + attValue);
				}
			} else if (attName.equals("localization.path")) {
				// An empty localization path leaves the user's localization unchanged, while an
				// unknown one fails the row.
				if (StringUtils.isNotEmpty((String) attValue)) {
					Localization localization = this.getLocalizationFromCache(null, (String) attValue);

					if (localization != null) {
						user.setLocalization(localization);
					} else {
						throw new ImportException(this.sBadLocalizationMessage + " : " + attValue);
					}
				}
			} else if (attName.equals("assistant.login")) {
				// A linked user that is found is set at once; an unknown login is queued with this
				// row's login and resolved after every user row is saved.
				User assistant = VDocServices.getDirectoryService().getUserByLogin(oContext, (String) attValue);

				if (assistant != null) {
					user.setAssistant(assistant);
				} else {
					LinkedUser lUser = new LinkedUser(login, LinkedUser.TYPE_ASSISTANT, (String) attValue);
					this.hUsers.add(lUser);
				}
			} else if (attName.equals("manager.login")) {
				User manager = VDocServices.getDirectoryService().getUserByLogin(oContext, (String) attValue);

				if (manager != null) {
					user.setManager(manager);
				} else {
					LinkedUser lUser = new LinkedUser(login, LinkedUser.TYPE_MANAGER, (String) attValue);
					this.hUsers.add(lUser);
				}
			} else if ("hierarchicalManager.login".equals(attName)) {
				User hierarchicalManager = VDocServices.getDirectoryService().getUserByLogin(oContext,
						(String) attValue);

				if (hierarchicalManager != null) {
					user.setHierarchicalManager(hierarchicalManager);
				} else {
					LinkedUser lUser = new LinkedUser(login, LinkedUser.TYPE_HMANAGER, (String) attValue);
					this.hUsers.add(lUser);
				}

			}
			// ActivationDate
			// Expiration
			// Entry
			// Exit
			// Birthday
			else if ("activationDate".equals(attName) || "expiration".equals(attName) || "entry".equals(attName)
					|| "exit".equals(attName) || "birthday".equals(attName)) {
				// These columns are not in userPropsType, so a date-formatted cell arrives as a
				// Date and is set as it is. Any other value is parsed with the day/month/year
				// pattern; a plain number cell becomes text such as '43895.0', which fails to
				// parse and fails the row.
				if (attValue instanceof Date) {
					Introspector.setProperty(user, attName, attValue);
				} else {
					String value = String.valueOf(attValue);
					// A new formatter per value; SimpleDateFormat keeps parse state, so sharing
					// one instance across threads would not be sound.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					try {
						Introspector.setProperty(user, attName, sdf.parse(value));
					} catch (ParseException e) {
						throw new ImportException("bad date attribute " + attName + " : " + attValue
								+ " for user " + login);
					}
				}
			} else if ("password".equals(attName)) {
				// Errors from setPassword are rethrown with the localized invalid-password text
				// and the cause's message, failing the row.
				try {
					user.setPassword((String) attValue);
				} catch (Exception e) {
					throw new ImportException(LocalizationMap
							.getString("error.security.invalidPassword")
							+ " : " + e.getMessage());
				}
			} else if ("avatar".equals(attName)) {
				// The cell holds a path relative to the zip's files folder; when no such file is
				// found, the avatar is left unchanged.
				String path = (String) attValue;

				File file = this.getFile(this.filesDir, path);
				if (file != null && file.isFile()) {
					DBFile dbFile = new DBFile(file.getName(), 0);
					dbFile.setContent(file);
					dbFile.save(oContext);

					user.setAvatar(dbFile);
				}
			} else if (attName.startsWith("extended:")) {
				this.populateExtendedAttribute(user, attName, attValue);
			} else {
				Introspector.setProperty(user, attName, attValue);
			}
		}

		// Runs after every column, so a new user with an empty or missing password column still
		// gets a generated password, while stored users keep theirs.
		if (!user.isPersistent() && StringUtils.isEmpty(user.getPassword())) {
			user.setPassword(PasswordHelper.generatePassword());

		}

	}

	/**
	 * Adds the user to each group recorded for its login by doImportUserGroup, resolving the keys
	 * by label and organization path through the group cache.
	 */
	private void populateUserGroup(IContext oContext, User user) throws ImportException {
		List<String> groupKeys = this.mapLoginUserListGroupsLabelOrgaPath.get(user.getLogin());
		if (groupKeys != null) {
			for (String key : groupKeys) {
				Group group = this.getGroupFromCacheLabel(key, oContext);
				user.addParent(group);
			}
		}
	}

	// cache de l'url des fichiers
	protected ResourceProtocolURICache resourceProtocolURICache;

	/**
	 * Valorisation d'une propriété étendue
	 * 
	 * @param dirObject
	 * @param attName
	 * @param attValue
	 * @throws ImportException
	 */
	private void populateExtendedAttribute(DirectoryObject dirObject, String attName, Object attValue)
			throws ImportException {
		// The 'extended:' prefix is cut and '.beginning' or '.ending' removed, so
		// 'extended:term.beginning' and 'extended:term.ending' both address property 'term', each
		// filling one end of its Period.
		String extendedAttributeName = attName.substring("extended:".length());
		if (extendedAttributeName.contains(".beginning")) {
			extendedAttributeName = StringUtils.replaceAll(extendedAttributeName, ".beginning", "");
		}
		if (extendedAttributeName.contains(".ending")) {
			extendedAttributeName = StringUtils.replaceAll(extendedAttributeName, ".ending", "");
		}

		ResourceDefinition attributesDefinition = dirObject.getResourceDefinition();
		// An object without a resource definition fails the row; an unknown property name is
		// silently ignored.
		if (attributesDefinition == null) {
			throw new ImportException("No attribute definition");
		}

		// Any error while converting or setting the value is logged and swallowed, so a bad
		// extended value never fails the row.
		try {
			Property property = attributesDefinition.getProperty(extendedAttributeName);
			if (property == null) {
				return;
			}
			Resource resource = dirObject.getExtendedAttributes();

			if (attValue != null) {
				Object value = null;

				// Object properties take protocol URIs. A DBFile property stores the named file
				// from filesDir and uses its URI; type code 100 splits the cell on newlines;
				// anything else is passed as one string. All of them go through
				// resourceProtocolURICache for the final URI update.
				if (property.isObjectProperty()) {
					Class<? extends BaseDomain> foreignDomainClass = property.getForeignDomainClass();
					if ((foreignDomainClass != null) && foreignDomainClass.equals(DBFile.class)) {
						File file = this.getFile(this.filesDir, (String) attValue);
						if (file != null && file.isFile()) {
							DBFile dbFile = new DBFile(file.getName(), 0);
							dbFile.setContent(file);
							dbFile.save(null);

							ArrayList<String> list = new ArrayList<String>();
							list.add(dbFile.getProtocolURI());
							resource.setExternalProtocolURIValue(extendedAttributeName, list,
									this.resourceProtocolURICache);
						}
					} else if (property.getType() == 100) {
						List<String> values = StringUtils.splitAsListRemoveEmptyValues((String) attValue, "\n");
						resource.setExternalProtocolURIValue(extendedAttributeName, values,
								this.resourceProtocolURICache);
					} else {
						resource.setExternalProtocolURIValue(extendedAttributeName, (String) attValue,
								this.resourceProtocolURICache);
					}
				} else {
					// Plain properties are converted by type code. Code 12 goes through
					// Boolean.parseBoolean; codes 1, 13, 14, 2 and 16 become Long, Double,
					// Integer, Float and BigDecimal from a number or its text; code 3 and unknown
					// codes keep the value as given. Extended columns are not forced to text, so a
					// numeric cell arrives as a Double such as 42.0 and is cast, whereas the text
					// '42.0' makes parseLong throw and is only logged.
					switch (property.getType()) {
					case 12:
						value = Boolean.parseBoolean((String) attValue);
						break;
					case 6:
						// The cell must be a Date, since any other type throws and is only logged.
						// The other end of the Period is taken from the value already stored, so
						// the '.beginning' and '.ending' columns of one property can be applied in
						// either order, and a column without a suffix leaves the period as it was.
						java.util.Date startDate = null;
						java.util.Date endDate = null;
						java.util.Date date = (java.util.Date) attValue;
						if (resource.getValue(property.getName()) instanceof Period) {
							Period period = (Period) resource.getValue(property.getName());
							startDate = period.getStartDate();
							endDate = period.getEndDate();
						}

						if (attName.endsWith(".beginning")) {
							value = new Period(date, endDate);
						} else if (attName.endsWith(".ending")) {
							value = new Period(startDate, date);
						} else {
							value = new Period(startDate, endDate);
						}
						break;
					case 1:
						// Numbers are cast; anything else must be a String, or the cast throws and
						// the value is dropped.
						if (attValue instanceof Number) {
							value = ObjectUtils.castNumber(attValue, Long.class);
						} else {
							value = Long.parseLong((String) attValue);
						}
						break;
					case 7:
						// Expects exactly three newline-separated parts; any other count leaves
						// the value null, so nothing is set.
						String externalString = (String) attValue;
						String[] extArray = externalString.split("\n");
						if (extArray.length == 3) {
							value = new ExternalElement(extArray[0], extArray[1], extArray[2]);
						}
						break;
					case 3:
						value = attValue;
						break;

					case 13:
						if (attValue instanceof Number) {
							value = ObjectUtils.castNumber(attValue, Double.class);
						} else {
							value = Double.parseDouble((String) attValue);
						}
						break;
					case 14:
						if (attValue instanceof Number) {
							value = ObjectUtils.castNumber(attValue, Integer.class);
						} else {
							value = Integer.parseInt((String) attValue);
						}
						break;
					case 2:
						if (attValue instanceof Number) {
							value = ObjectUtils.castNumber(attValue, Float.class);
						} else {
							value = Float.parseFloat((String) attValue);
						}
						break;

					case 16:
						if (attValue instanceof Number) {
							value = ObjectUtils.castNumber(attValue, BigDecimal.class);
						} else {
							value = new BigDecimal((String) attValue);
						}
						break;
					case 100:
						// Builds a list of the cell's lines, e.g. 'a\nb\n\nc' gives [a, b, c],
						// since the tokenizer skips empty runs.
						value = new ArrayList<String>();
						StringTokenizer st = new StringTokenizer((String) attValue, "\n");
						while (st.hasMoreTokens()) {
							String val = st.nextToken();
							if (val.length() > 0) {
								CollectionUtils.cast(value, String.class).add(val);
							}
						}
						break;

					default:
						value = attValue;
						break;
					}
				}

				// A null result, such as from a malformed code-7 value, leaves the stored value
				// unchanged; only a null attValue, passed for '[null]', clears it.
				if (value != null) {
					resource.setValue(property.getName(), value);
				}
			} else {
				resource.setValue(property.getName(), null);
			}

		} catch (Exception e) {
			ExcelDirectoryImport.log.error("exportExtendedAttribute failed : " + e);
			return;
		}
	}

	/**
	 * Queued link: the user with 'login' gets the user with 'linkedLogin' as assistant, manager or
	 * hierarchical manager, according to 'type'.
	 */
	private static class LinkedUser {
		private String login = null;
		private String type = null;
		private String linkedLogin = null;

		public static final String TYPE_ASSISTANT = "ASSISTANT";
		public static final String TYPE_MANAGER = "MANAGER";
		public static final String TYPE_HMANAGER = "HMANAGER";

		public LinkedUser(String login, String type, String linkedLogin) {
			this.login = login;
			this.type = type;
			this.linkedLogin = linkedLogin;
		}

		public String getLinkedLogin() {
			return this.linkedLogin;
		}

		public void setLinkedLogin(String linkedLogin) {
			this.linkedLogin = linkedLogin;
		}

		public String getLogin() {
			return this.login;
		}

		public void setLogin(String login) {
			this.login = login;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public ReportCollector getReport() {
		return this.report;
	}

	public void setReport(ReportCollector report) {
		this.report = report;
	}

	/**
	 * Treats the exception message as a localization key, substituting a VDocException's
	 * parameters. If the lookup throws, it falls back to the raw message, or to the lookup error's
	 * message when the exception has none, or otherwise to an empty string.
	 */
	private String formatException(Throwable e, String language) {
		if (e == null) {
			return "";
		}

		String errorMessage = "";

		try {
			// Looked up first without parameters; for a VDocException the result is replaced by
			// the lookup with its parameters.
			errorMessage = LocalizationMap.getString(e.getLocalizedMessage(), language, false);
			if (e instanceof VDocException) {
				errorMessage = LocalizationMap.getString(e.getLocalizedMessage(), language,
						((VDocException) e).getParameters());
			}
		} catch (Exception e2) {
			if (e.getLocalizedMessage() != null) {
				errorMessage = e.getLocalizedMessage();
			} else if (e2.getLocalizedMessage() != null) {
				errorMessage = e2.getLocalizedMessage();
			}
		}
		return errorMessage;
	}

	/**
	 * Appends a line of the form 'type name : ' followed by the localized created or updated text
	 * in the given language.
	 */
	private void reportSuccess(boolean isUpdate, String entityType, String displayName, String language) {
		if (isUpdate) {
			this.report.addInfo(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.update.successfull", language));
		} else {
			this.report.addInfo(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.create.successfull", language));
		}
	}

	/**
	 * Failure line with the localized create or update failure text and the formatted exception in
	 * parentheses.
	 */
	private void reportFail(boolean isUpdate, String entityType, String displayName, Exception e, String language) {
		if (isUpdate) {
			this.report.addError(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.update.failed", language) + " ( "
					+ this.formatException(e, language) + " )");
		} else {
			this.report.addError(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.create.failed", language) + " ( "
					+ this.formatException(e, language) + " )");
		}
	}

	/**
	 * Variant for failures without an exception, where errorMessage is a localization key such as
	 * 'xlsimport.error.profile.user.notfound'.
	 */
	private void reportFail(boolean isUpdate, String entityType, String displayName, String errorMessage,
			String language) {
		if (isUpdate) {
			this.report.addError(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.update.failed", language) + " ( "
					+ LocalizationMap.getString(errorMessage, language) + " )");
		} else {
			this.report.addError(entityType + " " + displayName + " : "
					+ LocalizationMap.getString("xlsimport.create.failed", language) + " ( "
					+ LocalizationMap.getString(errorMessage, language) + " )");
		}
	}

	/**
	 * Reported as info, since it is the only line written before the phase stops.
	 */
	private void reportMandatory(Exception e, String language) {
		this.report.addInfo(LocalizationMap.getString("xlsimport.mandatoryColumn", language) + ":"
				+ this.formatException(e, language));
	}

	/**
	 * Writes a section heading and makes it the current task; only when sheets are given are the
	 * progress status reset and the total set to their row count.
	 */
	private void initReport(String entityType, List<HSSFSheet> sheets) {
		this.report.writeJump();
		this.report.addInfo("-----------------------");
		this.report.addInfo(entityType);
		this.report.addInfo("-----------------------");
		this.report.setCurrentTask(entityType);
		if (sheets != null) {
			this.report.setCompletionStatus(0);
			this.report.setCompletionTotal(ExcelDirectoryHelper.getSheetsTotalRows(sheets));
		}
	}

	/*
	 * Utilities
	 */
	/*
	 * Sheets and rows
	 */
	private static String nullValue = "[null]";

	/**
	 * Sheet selection is delegated to ExcelDirectoryHelper, using the workbook loaded by
	 * doInternalImport.
	 */
	private List<HSSFSheet> getSheetStartWith(String sheetNameBeginning) {
		return ExcelDirectoryHelper.getSheetStartWith(this.workbook, sheetNameBeginning);
	}

	/**
	 * Header rows are read without type coercion.
	 */
	private List<Object> doReadRow(HSSFRow row) {
		return this.doReadRow(row, null, null);
	}

	/**
	 * Returns one entry per cell up to getLastCellNum, which is one past the last cell index, so
	 * list index i matches column i. Missing, blank, error and empty-text cells become null, and a
	 * null row gives an empty list. When a header and type map are given, a column whose header is
	 * listed is coerced to that cell type before reading.
	 */
	private List<Object> doReadRow(HSSFRow row, List<Object> header, Map<String, Integer> propsType) {
		List<Object> list = new ArrayList<Object>();

		if (row == null) {
			return list;
		}

		int length = row.getLastCellNum();

		for (int i = 0; i < length; ++i) {
			HSSFCell cell = row.getCell(i);
			if (cell == null) {
				list.add(null);
				continue;
			}

			// The header must line up with the row by position; a column beyond the header or with
			// an empty header cell is read in its own type.
			if ((header != null) && (header.size() > i)
					&& (StringUtils.isNotEmpty((String) header.get(i))) && (propsType != null)
					&& (propsType.get(String.valueOf(header.get(i))) != null)) {
				cell.setCellType(propsType.get(String.valueOf(header.get(i))).intValue());
			}

			int cellType = cell.getCellType();
			switch (cellType) {
			case Cell.CELL_TYPE_BLANK:
				list.add(null);
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				list.add(cell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_ERROR:
				list.add(null);
				break;
			// Formula cells give their formula text, such as 'A1+B1', not the computed value.
			case Cell.CELL_TYPE_FORMULA:
				list.add(cell.getCellFormula());
				break;
			case Cell.CELL_TYPE_NUMERIC:
				// Numeric cells with a date format give a Date; all other numbers give a Double,
				// e.g. 5 arrives as 5.0.
				if (HSSFDateUtil.isCellDateFormatted(cell) || HSSFDateUtil.isCellInternalDateFormatted(cell)) {
					list.add(cell.getDateCellValue());
				} else {
					list.add(cell.getNumericCellValue());
				}
				break;
			case Cell.CELL_TYPE_STRING:
				String cellValue = cell.getStringCellValue();
				if (StringUtils.isNotEmpty(cellValue)) {
					list.add(cellValue);
				} else {
					list.add(null);
				}
				break;
			default:
				list.add(null);
				break;
			}
		}

		return list;
	}

	/*
	 * Tests
	 */
	private void validateHeader(List<Object> header, List<String> mandatoryFields, String language)
			throws MandatoryAttributeException {
		// The header must contain each mandatory column name exactly as written, case included;
		// the first one missing is thrown with its name as the parameter.
		for (int i = 0; i < mandatoryFields.size(); i++) {
			if (!header.contains(mandatoryFields.get(i))) {
				throw new MandatoryAttributeException("xlsimport.error.mandatoryColumn",
						new String[] { mandatoryFields.get(i) });
			}
		}
	}

	private void validateRow(Map<String, Object> row, List<String> mandatoryFields, String language)
			throws MandatoryAttributeException {
		// A row fails on the first mandatory column that is absent, null or '[null]' in any case,
		// so '[null]' can clear optional fields but never mandatory ones.
		for (String mandatoryFieldName : mandatoryFields) {
			Object obj = row.get(mandatoryFieldName);
			if ((obj == null)
					|| ((obj instanceof String) && (obj.toString().equalsIgnoreCase(nullValue)))) {
				throw new MandatoryAttributeException("xlsimport.error.mandatoryColumn",
						new String[] { mandatoryFieldName });
			}
		}
	}

	/**
	 * Pairs header names with row values by position. Columns past the row's end map to null, row
	 * cells beyond the header are dropped, a repeated header name keeps its rightmost value, and a
	 * null header cell becomes the key 'null'.
	 */
	private Map<String, Object> buildMap(List<Object> header, List<Object> row) {
		Map<String, Object> theMap = new HashMap<String, Object>();

		int rowSize = row.size();
		int headerSize = header.size();

		for (int i = 0; i < headerSize; i++) {
			String name = String.valueOf(header.get(i));

			if (rowSize > i) {

				Object value = row.get(i);
				theMap.put(name, value);
			} else {
				theMap.put(name, null);
			}
		}

		return theMap;
	}

	/*
	 * Automatic Population
	 */

	private boolean handleNullValue(Object object, String attributeName, Object value) {
		// Returns true when the caller should skip the column: either the cell is null, or it
		// holds the marker '[null]' in any case, which clears the property.
		if (value == null) {
			return true;
		}
		// Relation columns lose their suffix first, so 'organization.path' clears 'organization'
		// and 'manager.login' clears 'manager'. An extended column clears its resource value, and
		// 'avatar' is cleared through setAvatar, which requires the object to be a User.
		if ((value instanceof String) && (value.toString().equalsIgnoreCase(nullValue))) {
			if (attributeName.startsWith("extended:")) {
				this.populateExtendedAttribute((DirectoryObject) object, attributeName, null);
			} else if (attributeName.contains("path")) {
				attributeName = StringUtils.replaceAll(attributeName, ".path", "");
			} else if (attributeName.contains("login")) {
				attributeName = StringUtils.replaceAll(attributeName, ".login", "");
			} else if (attributeName.equals("avatar")) {
				((User) object).setAvatar(null);

				return true;
			}
			Introspector.setProperty(object, attributeName, null);
			return true;
		}
		return false;
	}

	/**
	 * True only for the text 'true' in any case, or a number whose integer part is 1: 1.7 gives
	 * true and 2 gives false. Anything else, including 'yes' or text such as '1', is false.
	 */
	private boolean getBooleanValue(Object value) {
		if (value instanceof String && value.toString().equalsIgnoreCase("true")) {
			return true;
		}
		if (value instanceof Number && Double.valueOf(value.toString()).intValue() == 1) {
			return true;
		}

		return false;

	}

	/**
	 * A row counts as empty when every entry is null or empty text, and an empty list counts as
	 * empty; any Boolean, number or Date makes it non-empty.
	 */
	protected boolean isRowEmpty(List<Object> row) {
		for (Object obj : row) {
			if (obj != null) {
				if (obj instanceof String) {
					if (StringUtils.isNotEmpty((String) obj)) {
						return false;
					}
				} else {
					return false;
				}
			}
		}

		return true;
	}
}
