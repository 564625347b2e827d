/*
 * Starts the whole platform in one process. It loads the properties into ConfigurationHelper,
 * opens an H2 connection pool for each datasource name and builds the JPA units on the first two
 * pools. It then deploys and starts the EJB container, registers modules, screens and handlers,
 * runs install and update, and finally serves HTTP with Jetty. start keeps this order because
 * later steps read the configuration, pools and beans that earlier steps set up, and stop takes
 * things down roughly in reverse. A status value on the deployment's management resource moves
 * through STARTING, OK and STOPPED.
 */
package com.galtefen.vdoc;

import com.galtefen.directory.triggers.UserQuotaTrigger;
import com.galtefen.security.modules.DirectoryLoginModule;
import com.galtefen.vdoc.core.domain.DomainMapping;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.services.InstallServiceLocal;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.host.ClassIndex;
import com.galtefen.vdoc.host.EjbContainer;
import com.galtefen.vdoc.host.HealthHost;
import com.galtefen.vdoc.host.ManagementResource;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.functions.FormulaFunctions;
import com.galtefen.vdoc.sdk.impl.IndexController;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.create.handler.CreateHandler;
import com.galtefen.vdoc.sdk.flow.commands.impl.portal.authenticate.handler.AuthenticateHandler;
import com.galtefen.vdoc.sdk.impl.DirectoryModuleImpl;
import com.galtefen.vdoc.sdk.impl.PortalModuleImpl;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.servlets.FlowServlet;
import com.galtefen.vdoc.services.file.FileRestService;
import com.galtefen.vdoc.servlets.NavigationServlet;
import com.galtefen.vdp.ui.framework.composites.xml.XMLActionScreen;
import com.galtefen.vdp.ui.framework.composites.xml.XMLDocument;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSheet;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.ui.framework.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.security.auth.login.Configuration;
import javax.persistence.EntityManagerFactory;
import javax.persistence.MappedSuperclass;
import javax.persistence.Persistence;
import javax.persistence.metamodel.EntityType;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.Readiness;
import org.h2.jdbcx.JdbcConnectionPool;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start of the platform: configuration, datasources, the application server's part and the HTTP entry.
 */
public class VDocServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(VDocServer.class);

	/**
	 * The order matters: pools.get(i) and the management resources of DATASOURCES[i] share the
	 * same index, and the persistence units use the pools at indices 0 and 1.
	 */
	public static final String[] DATASOURCES = { "vdoc-ds", "vdochistory-ds", "vdoc-jdo" };

	/**
	 * These are the raw properties as read. start loads them into ConfigurationHelper, which every
	 * later step reads.
	 */
	private final Properties configuration;

	private final List<JdbcConnectionPool> pools = new ArrayList<>();

	private final List<EntityManagerFactory> units = new ArrayList<>();

	/**
	 * Holds the deployment-wide status value that start and stop update.
	 */
	private final ManagementResource deployment = new ManagementResource();

	private final EjbContainer container = new EjbContainer();

	/**
	 * Null until serve runs. stop checks it for null, while getPort expects it to be set.
	 */
	private Server server;

	public VDocServer(Properties configuration) {
		this.configuration = configuration;
	}

	public static void main(String[] args) throws Exception {
		// The first argument, if given, names a properties file. Otherwise vdoc.properties is read
		// from the classpath.
		VDocServer vdocServer = new VDocServer(readConfiguration(args.length > 0 ? args[0] : null));
		vdocServer.start();
		LOGGER.info("VDoc serves http://127.0.0.1:{}/vdoc", vdocServer.getPort());
		// Blocks the main thread until the Jetty server stops.
		vdocServer.server.join();
	}

	/**
	 * @param fileName the properties file, or null for vdoc.properties of the classpath
	 */
	public static Properties readConfiguration(String fileName) throws IOException {
		Properties properties = new Properties();
		// The try-with-resources closes the stream even when load fails.
		try (InputStream in = fileName != null ? new FileInputStream(fileName)
				: VDocServer.class.getResourceAsStream("/vdoc.properties")) {
			properties.load(in);
		}
		return properties;
	}

	public void start() throws Exception {
		// This must come first, because the later steps read the datasource URL, pool size,
		// directories and HTTP port from ConfigurationHelper.
		ConfigurationHelper.load(configuration);
		openDatasources();
		// This needs the pools, since each unit is given one as its non-JTA datasource.
		openPersistenceUnits();
		new File(Constants.UPLOAD_DIR).mkdirs();
		new File(ConfigurationHelper.getString("services.WebdriveService.contentstore.path")).mkdirs();
		// Runs after openDatasources because it reads pools by index, and before deploy, so the
		// status reads STARTING during deployment.
		registerManagementResources();
		container.deploy();
		registerParts();
		container.start();
		VDocManagers.get(InstallServiceLocal.class).installAndUpdate();
		serve();
		// OK is set only after serve returns with Jetty started. An exception in any earlier step
		// leaves the status at STARTING.
		deployment.value("status", "OK");
	}

	public void stop() throws Exception {
		// The status changes first, so it already reads STOPPED while the shutdown proceeds.
		deployment.value("status", "STOPPED");
		if (server != null) {
			server.stop();
		}
		container.undeploy();
		// Units close before the pools are disposed, because each unit draws its connections from
		// a pool.
		units.forEach(EntityManagerFactory::close);
		pools.forEach(JdbcConnectionPool::dispose);
	}

	public int getPort() {
		// Reads the port the first connector actually bound, which differs from the configured
		// value when vdoc.http.port is 0 and the system picks a port.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private void openDatasources() {
		// One pool size applies to all three datasources.
		int maxPoolSize = Integer.parseInt(ConfigurationHelper.getString("vdoc.datasource.maxPoolSize"));
		for (String name : DATASOURCES) {
			JdbcConnectionPool pool = JdbcConnectionPool
					.create(ConfigurationHelper.getString("vdoc.datasource.url").replace("{name}", name), "sa", "");
			pool.setMaxConnections(maxPoolSize);
			pools.add(pool);
			// SQL looks the pools up by these same datasource names.
			SQL.register(name, pool);
		}
	}

	private void openPersistenceUnits() {
		// Indices 0 and 1 pick vdoc-ds and vdochistory-ds. vdoc-jdo gets no persistence unit.
		openPersistenceUnit("VDocPersistence", 0);
		openPersistenceUnit("VDocHisto", 1);
		// the entity classes under each mapped superclass (the directory entities under DirectoryObjectEntity), for the core manager
		for (EntityType<?> entity : units.get(0).getMetamodel().getEntities()) {
			// Walks every ancestor, not only the direct parent, so an entity with two
			// MappedSuperclass ancestors is listed under each of them. Only the entities of the
			// first unit are indexed.
			for (Class<?> type = entity.getJavaType().getSuperclass(); type != null; type = type.getSuperclass()) {
				if (type.isAnnotationPresent(MappedSuperclass.class)) {
					// computeIfAbsent creates the list the first time a superclass is met.
					DomainMapping.mappedEntityMapping.computeIfAbsent(type, key -> new ArrayList<>()).add(entity.getJavaType());
				}
			}
		}
	}

	private void openPersistenceUnit(String unitName, int datasource) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("javax.persistence.nonJtaDataSource", pools.get(datasource));
		properties.put("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		// Hibernate creates or alters tables to fit the entities at startup instead of dropping
		// and recreating them.
		properties.put("hibernate.hbm2ddl.auto", "update");
		// Entity classes are found by scanning for annotated classes rather than from an explicit
		// list.
		properties.put("hibernate.archive.autodetection", "class");
		// Lets lazy associations load after the entity manager's transaction has ended.
		properties.put("hibernate.enable_lazy_load_no_trans", "true");
		EntityManagerFactory factory = Persistence.createEntityManagerFactory(unitName, properties);
		units.add(factory);
		Transactions.addUnit(unitName, factory);
	}

	/**
	 * Registers the parts where the platform looks them up: triggers, modules, controllers, commands.
	 */
	private void registerParts() throws IOException {
		// Installs the JAAS configuration for the whole JVM, so any LoginContext created under a
		// platform policy name runs DirectoryLoginModule.
		Configuration.setConfiguration(DirectoryLoginModule.configuration());
		ModulesFactory.register(IPortalModule.class, PortalModuleImpl::new);
		ModulesFactory.register(IDirectoryModule.class, DirectoryModuleImpl::new);
		FlowServlet.register("portal.authenticate", AuthenticateHandler.class);
		FlowServlet.register("library.create", CreateHandler.class);
		VDocServices.getTriggerService().register(User.class, new UserQuotaTrigger());
		ModulesFactory.register(IWorkflowModule.class, ProcessWorkflowModule::new);
		ModulesFactory.register(com.galtefen.vdoc.sdk.modules.IBaseLibraryModule.class, com.galtefen.vdoc.sdk.impl.PortalLibraryModule::new);
		VDPManagers.getWorkflowManager().loadDefinitions(VDocServer.class.getResourceAsStream("/workflows.xml"));
		FormulaFunctions.load(VDocServer.class.getResourceAsStream("/formula-functions.xml"));
		IndexController.load(VDocServer.class.getResourceAsStream("/indexes.xml"));

		Navigator.registerScreen("treatment", "edit", XMLDocument::new);
		Navigator.registerScreen("directory", "user", XMLSheet::new);
		for (String screen : new String[] { "activity/transition", "document/abort", "document/remind", "document/delegate", "document/cancelDelegation",
				"document/refuseDelegation", "information_mail/create" }) {
			// Each entry is split at its slash into the two registration keys, so "document/abort"
			// registers screen "abort" under "document" with XMLActionScreen.
			Navigator.registerScreen(screen.split("/")[0], screen.split("/")[1], XMLActionScreen::new);
		}
	}

	private void registerManagementResources() throws JMException {
		// The deployment resource announces STARTING under the deployment's management name before
		// the container deploys.
		deployment.value("status", "STARTING").register("jboss.as:deployment=vdoc.ear");
		for (int i = 0; i < DATASOURCES.length; i++) {
			JdbcConnectionPool pool = pools.get(i);
			String name = "jboss.as.expr:subsystem=datasources,data-source=" + DATASOURCES[i];
			// The readers are lambdas over the pool, so each read reports the current maximum and
			// active connection count rather than a value taken at startup.
			new ManagementResource().reader("maxPoolSize", () -> String.valueOf(pool.getMaxConnections()))
					.register(name);
			// Each datasource gets two resources: one under its own name for the pool size, and
			// one under its statistics name for the in-use count.
			new ManagementResource().value("statisticsEnabled", false)
					.reader("InUseCount", () -> String.valueOf(pool.getActiveConnections()))
					.register(name + ",statistics=pool");
		}
	}

	private void serve() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Bound to the loopback host only, so the server accepts connections only from the same
		// machine.
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(ConfigurationHelper.getString("vdoc.http.port")));
		server.addConnector(connector);
		// SESSIONS enables HTTP sessions for the servlets under /vdoc.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/vdoc");
		context.addServlet(new ServletHolder(new HealthHost(readinessChecks())), "/health/ready");
		context.addServlet(new ServletHolder(new NavigationServlet()), "/navigation");
		context.addServlet(new ServletHolder(new FlowServlet()), "/navigation/flow");
		ResteasyDeployment rest = new ResteasyDeployment();
		// The REST resource is taken from the bean registry, so the container must have registered
		// it before serve runs.
		rest.getResources().add(VDocManagers.get(FileRestService.class));
		rest.start();
		// The started deployment is stored as a context attribute, where the RESTEasy dispatcher
		// servlet picks it up instead of building its own.
		context.setAttribute(ResteasyDeployment.class.getName(), rest);
		// The mapping prefix tells RESTEasy to strip /api/v2 before matching resource paths.
		context.addServlet(HttpServletDispatcher.class, "/api/v2/*").setInitParameter("resteasy.servlet.mapping.prefix", "/api/v2");
		// as the application server does at the end of a request: a transaction left open on the thread is rolled back
		HandlerWrapper requests = new HandlerWrapper() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
					throws IOException, ServletException {
				try {
					super.handle(target, baseRequest, request, response);
				} finally {
					// This runs in finally, so a request that threw still has its leftover
					// transaction rolled back. A null result means no transaction was left open.
					String transaction = Transactions.rollbackLeftOpen();
					if (transaction != null) {
						LOGGER.warn("Rolled back the transaction ({}) left open by {} {}", transaction, request.getMethod(), baseRequest.getHttpURI().getPathQuery());
					}
				}
			}
		};
		// Wrapping the whole context gives this cleanup to every servlet, REST calls included.
		requests.setHandler(context);
		server.setHandler(requests);
		server.start();
	}

	private List<HealthCheck> readinessChecks() throws ReflectiveOperationException {
		List<HealthCheck> checks = new ArrayList<>();
		for (Class<?> type : ClassIndex.annotatedWith(Readiness.class)) {
			// Every class annotated Readiness is created through its no-argument constructor and
			// must implement HealthCheck, or the cast throws and serve fails.
			checks.add((HealthCheck) type.getDeclaredConstructor().newInstance());
		}
		return checks;
	}
}
