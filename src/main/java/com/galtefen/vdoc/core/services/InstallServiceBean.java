/*
 * Prepares the application at container startup as a singleton that starts after the configuration
 * bean. It counts installed fixes, checks the database driver, declares message queues, loads
 * directory defaults, migrates the main database and, when enabled, the history database, then
 * runs the "init" phase of the product migration tasks. The migration element lists built there
 * are kept in static fields so that a later call to installAndUpdate can run the "first" and
 * "last" phases, write the new version parameters, clear the temp folder, run the startup
 * extensions and start the queue consumers. Extensions are declared in XML files under the
 * standard and custom packaging folders and are loaded by class name; shutdown calls the same
 * extensions again in stop mode.
 */
package com.galtefen.vdoc.core.services;

import com.galtefen.commons.exceptions.SDKExtensionException;
import com.galtefen.commons.utils.MISCUtils;
import com.galtefen.commons.utils.ModuleHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.jms.consumer.ConsumersRunner;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.base.BaseService;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.database.managers.DatabaseManager;
import com.galtefen.vdoc.directory.managers.DirectoryManagerLocal;
import com.galtefen.vdoc.security.classes.SecurityHelper;
import com.galtefen.vdoc.update.DatabaseDesc;
import com.galtefen.vdoc.update.IUpdateServiceExtension;
import com.galtefen.vdoc.update.MigrationElement;
import com.galtefen.vdoc.update.Updater;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.PathUtils;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Singleton
@Startup
@DependsOn("ConfigurationServiceBean")
public class InstallServiceBean extends BaseService implements InstallServiceLocal, InstallServiceRemote {

	private static final long serialVersionUID = -7588100191554241684L;
	private static final Logger LOG = Logger.getLogger(InstallServiceBean.class);
	/**
	 * Separate logger category for migration progress, the extension report and non-critical
	 * extension failures.
	 */
	private static final Logger MIGRATION_LOG = Logger.getLogger("com.galtefen.vdoc.update.InstallServiceBean");
	/**
	 * While this stays null, isBeta is false, getBetaExpirationDate returns null and no expiry
	 * check happens; a set value is parsed as dd/MM/yyyy.
	 */
	private static final String BETA_EXPIRATION_DATE = null;
	/**
	 * Name of the migration element that must be present before an existing database may be
	 * upgraded.
	 */
	private static final String MAIN_PACKAGING_FILE = "vdoc";
	/**
	 * Its string array lists the queues; startup creates them, and installAndUpdate starts their
	 * consumers only after migration.
	 */
	private static final String CONFIG_KEY_QUEUE_DECLARATION = "com.moovapps.messaging.queue.declaration";

	/**
	 * Filled by startup and read by installAndUpdate; null or empty means no product phase runs.
	 */
	private static List<MigrationElement> migrationElements = null;
	/**
	 * Only filled when history is enabled in the configuration.
	 */
	private static List<MigrationElement> historyMigrationElements = null;

	/**
	 * Guard so that repeated shutdown calls run the stop extensions at most once.
	 */
	private static volatile boolean stopped = false;
	/**
	 * Count of fix entries as text, appended to getProductVersion; it stays empty until startup
	 * sets it.
	 */
	private static String nbFix = "";

	// Services
	@EJB(beanName = "ConfigurationServiceBean")
	private ConfigurationServiceLocal configurationService;
	@EJB(beanName = "DirectoryManagerBean")
	private DirectoryManagerLocal directoryManager;
	@EJB
	private ConsumersRunner consumersRunner;

	@PostConstruct
	@javax.ejb.TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void startup() {
		LOG.info("Starting VDoc version " + ConfigurationServiceBean.CURRENT_PRODUCT_COMMERCIAL_VERSION);
		LOG.info("InstallService:Startup(): start checking the database...");

		// A missing or unreadable fixs.xml leaves the count at 0, and parse errors are only
		// logged, so startup goes on; a file with three fix children gives "3".
		int nbFixs = 0;
		try {
			File fixsFile = new File(ConfigurationServiceBean.WEB_STORAGE_FOLDER + File.separator + "fixs.xml");
			if (fixsFile.exists()) {
				Document document = DomReader.stdReadFile(fixsFile.getAbsolutePath());
				if (document != null) {
					nbFixs = XMLUtil.selectChildNodes(document.getDocumentElement(), "fix").size();
				}
			}
		} catch (Exception e) {
			LOG.error("Exception occurred generating fixVersion", e);
		}
		nbFix = String.valueOf(nbFixs);

		DatabaseManager databaseManager = VDocManagers.getDatabaseManager();
		if (databaseManager != null) {
			// check the database
			try {
				// Any failure to load the driver aborts startup before any migration work.
				SQL.getDriver();
			} catch (Exception exception) {
				throw new IllegalStateException(
						MISCUtils.getStoppingApplicationErrorMessage("Unable to retrieve connection to database !"),
						exception);
			}
		} else {
			throw new IllegalStateException(
					MISCUtils.getStoppingApplicationErrorMessage("Failed to get databaseManager !"));
		}

		// Queues are created before migration, but consumers are started only at the end of
		// installAndUpdate.
		consumersRunner.createDeclaredQueues(ConfigurationHelper.getStringArray(CONFIG_KEY_QUEUE_DECLARATION));

		directoryManager.loadDefaultData();

		try {
			DatabaseDesc databaseDesc = databaseManager.getDatabaseDesc();

			// Only a beta build can have an expiry date; a past date stops startup.
			Date betaExpirationDate = getBetaExpirationDate();
			if (betaExpirationDate != null && betaExpirationDate.before(new Date())) {
				throw new IllegalStateException("This beta version has expired !");
			}
			// Refuses to run against a database newer than this product, naming the target version
			// 11.0SP1 in the message.
			if (databaseDesc.checkBackwardMigration()) {
				throw new IllegalStateException("Backward migration is not possible from version "
						+ databaseDesc.getDatabaseVersion() + databaseDesc.getDatabaseSp() + " to "
						+ "11.0"
						+ "SP1");
			}
			// A database marked as beta may only be opened by a beta build.
			if (databaseDesc.isBeta() && !this.isBeta()) {
				throw new IllegalStateException("Cannot run migration from a beta version");
			}

			List<MigrationElement> databaseMigrationElements = ConfigurationServiceBean
					.getDatabaseMigrationElements(databaseDesc);
			// A fresh install skips this check; an existing database that needs migration must
			// have the main packaging element in its list, or startup stops.
			if (databaseDesc.isDbMigrationNeeded() && !databaseDesc.isFreshDbInstall()) {
				boolean migrationPossible = false;
				for (MigrationElement migrationElement : databaseMigrationElements) {
					if (MAIN_PACKAGING_FILE.equals(migrationElement.getName())) {
						migrationPossible = true;
						break;
					}
				}
				if (!migrationPossible) {
					throw new IllegalStateException("Migration is not possible from version "
							+ databaseDesc.getDatabaseVersion() + databaseDesc.getDatabaseSp() + " to "
							+ "11.0"
							+ "SP1");
				}
			}

			// The connection is closed even if migration throws. Migration is skipped for an empty
			// list, but the commercial version parameter is written every time.
			try (Connection connection = SQL.getConnection()) {
				Updater updater = new Updater();
				if (!databaseMigrationElements.isEmpty()) {
					updater.runMigration(connection, databaseMigrationElements, databaseDesc);
				}
				VDocManagers.getDatabaseManager().setParameterValue(
						"product_commercial_version",
						ConfigurationServiceBean.getProductCommercialVersionDB());

				// Column and index setup is redone only after a schema change or on a fresh
				// install.
				if (databaseDesc.isDbMigrationNeeded() || databaseDesc.isFreshDbInstall()) {
					updater.initializeNationalizedColumns(connection, "VDocPersistence");
					updater.initializeEJBIndexes(connection, "VDocPersistence");
				}
			}

			// Needs both the history flag and a pending history migration; it uses its own data
			// source, and the history version parameters are written only after its connection is
			// closed.
			if (configurationService.getBoolean("vdoc.databasehistory.enablehistory")
					&& databaseDesc.isHistoryMigrationNeeded()) {
				LOG.info("InstallService:Startup(): start checking the history database...");
				try (Connection historyCnx = SQL
						.getConnection("vdochistory-ds")) {
					Updater updater = new Updater();
					updater.runHistoryMigration(historyCnx,
							ConfigurationServiceBean.getHistoryMigrationElements(databaseDesc));
					updater.initializeNationalizedColumns(historyCnx, "VDocHisto");
					updater.initializeEJBIndexes(historyCnx, "VDocHisto");
				}
				updateHistoryParameters();
			}
			LOG.info("InstallService:Startup() database checked.");
			// Only the "init" phase runs here; installAndUpdate runs the later phases from the
			// same static list.
			migrationElements = ConfigurationServiceBean.getProductMigrationElements(databaseDesc);
			if (!CollectionUtils.isEmpty(migrationElements)) {
				doUpgrade(migrationElements, databaseDesc.getProductVersion(), databaseDesc.getProductSp(),
						databaseDesc.getPackages(), "init");
			}

			// History elements are computed whenever history is enabled, even when no history
			// database migration ran above; the history phases get an empty package map.
			if (ConfigurationHelper.getBoolean("vdoc.databasehistory.enablehistory")) {
				historyMigrationElements = ConfigurationServiceBean.getHistoryMigrationElements(databaseDesc);
				if (!CollectionUtils.isEmpty(historyMigrationElements)) {
					doUpgrade(historyMigrationElements, databaseDesc.getHistoryVersion(), databaseDesc.getHistorySp(),
							new HashMap<String, String>(),
							"init");
				}
			}

		} catch (Exception e) {
			// Every failure above, including the version checks, is rethrown wrapped with the
			// stopping-application message.
			throw new IllegalStateException(
					MISCUtils.getStoppingApplicationErrorMessage("Exception Occured processing migration elements !"),
					e);
		}
		LOG.info("VDoc Started");
	}

	@Override
	@javax.ejb.TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void installAndUpdate() {
		// Once the database migrated, perform initialization
		LOG.info("InstallService:installAndUpdate(): checking the product version for upgrade or install...");
		SecurityHelper.getChildrenTypes((String) null);

		// Phases run only if startup found migration elements.
		if (!CollectionUtils.isEmpty(migrationElements) || !CollectionUtils.isEmpty(historyMigrationElements)) {
			try {
				// now doing first
				DatabaseDesc databaseDesc = VDocManagers.getDatabaseManager().getDatabaseDesc();
				// "first" must run before "last"; during "last" doUpgrade writes each package's
				// version into the map it receives.
				if (!CollectionUtils.isEmpty(migrationElements)) {
					doUpgrade(migrationElements, databaseDesc.getProductVersion(), databaseDesc.getProductSp(),
							databaseDesc.getPackages(), "first");
					// now doing last
					doUpgrade(migrationElements, databaseDesc.getProductVersion(), databaseDesc.getProductSp(),
							databaseDesc.getPackages(), "last");
				}
				if (!CollectionUtils.isEmpty(historyMigrationElements)) {
					// now doing first
					doUpgrade(historyMigrationElements, databaseDesc.getHistoryVersion(), databaseDesc.getHistorySp(),
							new HashMap<String, String>(),
							"first");
					// now doing last
					doUpgrade(historyMigrationElements, databaseDesc.getHistoryVersion(), databaseDesc.getHistorySp(),
							new HashMap<String, String>(),
							"last");
				}

				// Version parameters are written only after the product phases succeed; a run with
				// history elements alone leaves them unchanged.
				if (!CollectionUtils.isEmpty(migrationElements)) {
					updateParameters(databaseDesc);
					MIGRATION_LOG.info(
							"InstallService:installAndUpdate(): upgrade operation complete successfully.");
				}
			} catch (Exception e) {
				throw new IllegalStateException(
						MISCUtils.getStoppingApplicationErrorMessage(
								"InstallService:installAndUpdate(): upgrade operation complete with errors."),
						e);
			}
		}

		try {
			// A failure to delete the temp folder is only logged and does not stop startup.
			FileUtils.deleteDirectory(new File(ConfigurationServiceBean.TEMP_DIR));
		} catch (IOException exception) {
			LOG.error(exception);
		}

		// Launch Startup Extensions
		try {
			// Runs, in start mode, only the extensions whose runOnce attribute is not "true".
			launchStartupExtensions(false, true);
		} catch (Exception e) {
			throw new IllegalStateException(
					MISCUtils.getStoppingApplicationErrorMessage(
							"InstallService:installAndUpdate(): upgrade operation complete with errors."),
					e);
		}

		// after migration
		consumersRunner.runConsumers(ConfigurationHelper.getStringArray(CONFIG_KEY_QUEUE_DECLARATION));
	}

	/**
	 * Searches for the startup extension elements from a directory.
	 * These elements are found in files having ".xml" as extension.
	 * 
	 * @param directoryPath Path of the directory containing the xml files.
	 * @return Collection of found elements.
	 */
	private Collection<Element> findExtensionsElementsFromDir(String directoryPath) {
		// A missing folder or a failed listing yields an empty collection rather than an error.
		File directory = new File(directoryPath);
		Collection<Element> startupExtensions = new ArrayList<>();

		if (!directory.isDirectory()) {
			return startupExtensions;
		}
		// The filter is case-insensitive, so "A.XML" is also read.
		File[] files = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		if (files == null) {
			return startupExtensions;
		}
		for (File file : files) {
			if (file.isFile() && file.canRead()) {
				Element element = null;
				try {
					Document document = DomReader.stdReadFile(file.getAbsolutePath());
					if (document != null) {
						element = document.getDocumentElement();
					}
					startupExtensions.addAll(
							com.galtefen.vdp.utils.CollectionUtils.cast(
									XMLUtil.selectChildNodes(element, "startup", "extension"),
									Element.class));
				} catch (IOException e) {
					// A file that cannot be read aborts the whole search, naming that file.
					throw new IllegalStateException(
							"Update service [ERROR]: unable to load startup extensions from the following file "
									+ file.getName(),
							e);
				}
			}
		}
		return startupExtensions;
	}

	/**
	 * Writes the target version 11.0 SP1; packaging is written only when non-empty, and the beta
	 * flag only for a beta build.
	 */
	private void updateParameters(DatabaseDesc databaseDesc) {
		VDocManagers.getDatabaseManager().setParameterValue("product_version",
				"11.0");
		VDocManagers.getDatabaseManager().setParameterValue("product_sp",
				"SP1");
		if (StringUtils.isNotEmpty(databaseDesc.getPackagingParameter())) {
			VDocManagers.getDatabaseManager().setParameterValue("packaging",
					databaseDesc.getPackagingParameter());
		}
		if (this.isBeta()) {
			VDocManagers.getDatabaseManager().setParameterValue("database_type", "true");
		}
	}

	private void updateHistoryParameters() {
		VDocManagers.getDatabaseManager().setParameterValue("history_version",
				"11.0");
		VDocManagers.getDatabaseManager().setParameterValue("history_sp",
				"SP1");
	}

	/**
	 * Builds one report and one property set per call, adding the two storage folders that
	 * migration tasks use. For each element it runs the task extensions of the given phase, only
	 * when the element has tasks for that phase and needs migration. The report is logged once all
	 * elements are done.
	 */
	private void doUpgrade(List<MigrationElement> migrationElements, String version, String sp,
			Map<String, String> packages, String order) {
		ReportCollector report = new ReportCollector();
		Properties properties = getConfigurationProperties(this.configurationService.getConfiguration());
		// add directory used during migrations
		properties.put("STORAGE_FOLDER",
				ConfigurationServiceBean.EAR_STORAGE_FOLDER);
		properties.put("WEBAPP_CONF_FOLDER",
				ConfigurationServiceBean.EAR_CONF_FOLDER);

		for (MigrationElement migrationElement : migrationElements) {
			// The package version is recorded before the migration check, so every package element
			// lands in the map; a package "foo" at version "2.1" yields foo to 2.1.
			if ("last".equals(order)
					&& migrationElement.isPackage()) {
				packages.put(migrationElement.getPackageName(), migrationElement.getPackageVersion());
			}
			List<Element> extensions = migrationElement.getTaskExtensions(order);
			try {
				if (!extensions.isEmpty() && migrationElement.isMigrationNeeded()) {
					if (migrationElement.isFreshInstall()) {
						MIGRATION_LOG.info("Update service: installing " + migrationElement.getName() + " to "
								+ "11.0" + "("
								+ "SP1" + ")...");
					} else {
						MIGRATION_LOG.info("Update service: upgrading " + migrationElement.getName() + " from "
								+ version + "(" + sp + ") to " + "11.0" + "("
								+ "SP1" + ")...");
					}
					for (Element extension : extensions) {
						launchExtension(extension, properties, report, true);
					}
				}
			} catch (SDKExtensionException sdkEx) {
				// Critical extension failures already throw from launchExtension; this wraps the
				// SDK exceptions that reach here.
				throw new IllegalStateException(sdkEx);
			}
		}
		logReport(report);
	}

	/*
	 * Throws an IllegalStateException when an extension marked as critical fails
	 */
	private void launchExtension(Element extensionNode, Properties properties, ReportCollector report,
			boolean start) {
		// The name attribute is the fully qualified class name loaded below.
		String extensionName = extensionNode.getAttribute("name");
		if (start) {
			LOG.info("Launch '" + extensionName + "' ...");
		} else {
			LOG.info("Stop '" + extensionName + "' ...");
		}

		// check needed modules (for a specific plugin)
		String neededModules = extensionNode.getAttribute("modules");
		// The modules attribute is comma-separated; one inactive module skips the extension
		// without error. Only the whole value is trimmed, so "a, b" checks " b".
		if (StringUtils.isNotEmpty(neededModules)) {
			String[] neededModulesArray = neededModules.trim().split(",");
			for (String aNeededModulesArray : neededModulesArray) {
				if (!ModuleHelper.isModuleActive(aNeededModulesArray)) {
					LOG.debug("Module is not active : " + aNeededModulesArray);
					// Nothing to do
					return;
				}
			}
		}

		try {
			// The class must have a public no-argument constructor and implement
			// IUpdateServiceExtension; otherwise the error is caught below like any other.
			Class<?> extensionClass = Class.forName(extensionName);
			IUpdateServiceExtension extensionInterface = (IUpdateServiceExtension) extensionClass.newInstance();
			Map<String, String> map = ConfigurationServiceBean.getExtensionParameters(extensionNode);

			if (start) {
				extensionInterface.run(properties, map, report);
			} else {
				extensionInterface.stop(properties, map, report);
			}

		} catch (Throwable e) {
			// A missing attribute reads as an empty string under DOM, so only an explicit "true"
			// in any case stops the run; other failures are logged and the loop goes on.
			String _critical = extensionNode.getAttribute("critical");
			if (_critical.equalsIgnoreCase("true")) {
				throw new IllegalStateException("Launch extension failed " + extensionName, e);
			}
			MIGRATION_LOG.error("Launch extension failed " + extensionName, e);
		}
	}

	/**
	 * Groups the errors, warnings and infos, in that order, and logs nothing when all three are
	 * empty.
	 */
	private void logReport(ReportCollector report) {
		StringBuilder message = new StringBuilder();
		for (String error : report.getErrors()) {
			message.append("Errors: ");
			message.append(error);
			message.append("\n");
		}
		for (String warning : report.getWarnings()) {
			message.append("Warnings: ");
			message.append(warning);
			message.append("\n");
		}
		for (String success : report.getInfos()) {
			message.append("Successes: ");
			message.append(success);
			message.append("\n");
		}
		if (!(message.length() == 0)) {
			MIGRATION_LOG.info("Update extensions report :\n" + message);
		}
	}

	@javax.ejb.TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void launchStartupExtensions(boolean runOnce, boolean start) {
		Properties properties = getConfigurationProperties(this.configurationService.getConfiguration());
		ReportCollector report = new ReportCollector();
		for (Element extension : retrieveStartupExtensions()) {
			if (runOnce == StringUtils.equalsIgnoreCase(extension.getAttribute("runOnce"), "true")) {
				launchExtension(extension, properties, report, start);
			}
		}
	}

	/**
	 * Retrieves the startup extensions declared in the xml files of the
	 * standard and custom packaging folders.
	 * 
	 * @return The list of startup extensions found in the packaging folders.
	 */
	private Collection<Element> retrieveStartupExtensions() {
		// Standard packaging extensions come before custom ones, and each keeps its file order.
		Collection<Element> startupExtensions = new ArrayList<>();
		startupExtensions.addAll(findExtensionsElementsFromDir(PathUtils.canonicalize(new StringBuilder()
				.append(ConfigurationServiceBean.WEB_STORAGE_FOLDER).append("/")
				.append("packaging").toString())));
		startupExtensions.addAll(findExtensionsElementsFromDir(PathUtils.canonicalize(new StringBuilder()
				.append(ConfigurationServiceBean.WEB_STORAGE_CUSTOM_FOLDER).append("/")
				.append("packaging").toString())));
		return startupExtensions;
	}

	/**
	 * Shutdown hook launched on closing application
	 */
	@PreDestroy
	@javax.ejb.TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void shutdown() {
		// Calls stop on the same extensions that installAndUpdate started.
		if (!stopped) {
			stopped = true;
			LOG.info("Shutting down VDoc");
			launchStartupExtensions(false, false);
		}
	}

	/**
	 * @return number of installed fixes
	 */
	public static String getNbFix() {
		return nbFix;
	}

	/* Static Functions */

	/**
	 * Get current product version.
	 * 
	 * @return Product version made of version, service pack, commercial version and number of fixes
	 */
	public static String getProductVersion() {
		// With commercial version X and three fixes this yields "11.0SP1.X.3".
		return "11.0" + "SP1" + "."
				+ ConfigurationServiceBean.CURRENT_PRODUCT_COMMERCIAL_VERSION + "."
				+ InstallServiceBean.getNbFix();
	}

	// Null when this is not a beta; an unparsable date counts as already expired
	private static Date getBetaExpirationDate() {
		// This is no more a beta
		if (!isBeta()) {
			return null;
		}

		// Only reached for a beta build, where the constant is set.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			return sdf.parse(BETA_EXPIRATION_DATE);
		} catch (ParseException pe) {
			// will be expired
			return new Date();
		}
	}

	/**
	 * Copies every configuration key with getString; the key named below is rebuilt from all its
	 * values, so ["en","fr"] becomes "en,fr".
	 */
	private static Properties getConfigurationProperties(Configuration compositeConfiguration) {
		Properties properties = new Properties();
		Iterator<String> iter = compositeConfiguration.getKeys();
		while (iter.hasNext()) {
			String key = iter.next();
			properties.setProperty(key, compositeConfiguration.getString(key));
			// FIXME better not hardcode it
			if (key.equals("services.TranslationService.translation.available_languages")) {
				StringBuilder value = new StringBuilder();
				String[] values = compositeConfiguration.getStringArray(key);
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						value.append(",");
					}
					value.append(values[i]);
				}
				properties.setProperty(key, value.toString());
			}
		}
		return properties;
	}

	/**
	 * @return True if this is a beta version, otherwise false
	 */
	public static boolean isBeta() {
		// Beta status depends only on whether an expiry date is set.
		return BETA_EXPIRATION_DATE != null;
	}
}
