// Stand-in for the process engine: definitions read from a data file, instances started on their first task,
// tasks ended by an action (history entry, next task or end of the instance), all kept through JPA; an automatic step
// runs its connector with its configuration element (then, once the transaction has committed, the treatment's asyncExecute)
// and ends with its first action
package com.galtefen.vdp.workflow.managers;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.connector.domain.ConnectorDefinition;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.GroupEntity;
import com.galtefen.vdoc.directory.entities.LocalizationEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.Snapshot;
import com.galtefen.vdp.activity.domain.ActionTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.AbortTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.StartTask;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.services.WorkflowServiceLocal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Stateless
public class WorkflowManagerBean implements WorkflowManagerLocal, WorkflowServiceLocal {

	private static final Map<String, Class<?>> KINDS = Map.ofEntries(Map.entry("resource", Resource.class), Map.entry("file", DBFileEntity.class),
			Map.entry("catalog", Catalog.class), Map.entry("workflow", Workflow.class), Map.entry("resourceDefinition", ResourceDefinition.class),
			Map.entry("taskInstance", TaskInstance.class), Map.entry("group", GroupEntity.class), Map.entry("organization", OrganizationEntity.class),
			Map.entry("localization", LocalizationEntity.class), Map.entry("user", UserEntity.class), Map.entry("property", Property.class));

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	/**
	 * Reads &lt;catalog name label type [project] [confidential]&gt;, its storage definitions &lt;resource name label&gt; of properties, and its
	 * &lt;workflow container name label [version] [lifecycle]&gt; (the versions of a process share its container; life cycle status 2 by default) of properties (name label type [options]), tasks (name label [abort reminder delegation]) and their
	 * actions (name label target [ignoreMandatory]), and the forms (FormManagerBean); a catalog already kept is left as it is, but for its forms.
	 */
	public void loadDefinitions(InputStream in) throws IOException {
		Document document = DomReader.stdRead(in);
		for (Object catalogNode : XMLUtil.selectNodes(document, "catalogs/catalog")) {
			Element catalogElement = (Element) catalogNode;
			int type = Integer.parseInt(catalogElement.getAttribute("type"));
			Catalog catalog = getCatalog(catalogElement.getAttribute("name"), type);
			if (catalog != null) {
				for (Object workflowNode : XMLUtil.selectNodes(catalogElement, "workflow")) {
					Element workflowElement = (Element) workflowNode;
					VDPManagers.getFormManager().loadForms(getWorkflowByName(workflowElement.getAttribute("name"), catalog), workflowElement);
				}
				continue;
			}
			catalog = new Catalog(catalogElement.getAttribute("name"), catalogElement.getAttribute("label"), type);
			catalog.setProject(catalogElement.hasAttribute("project") ? catalogElement.getAttribute("project") : null);
			catalog.setConfidential(Boolean.parseBoolean(catalogElement.getAttribute("confidential")));
			em.persist(catalog);
			for (Object resourceNode : XMLUtil.selectNodes(catalogElement, "resource")) {
				Element resourceElement = (Element) resourceNode;
				StorageResourceDefinition definition = new StorageResourceDefinition(catalog, resourceElement.getAttribute("name"), resourceElement.getAttribute("label"));
				for (Object propertyNode : XMLUtil.selectNodes(resourceElement, "property")) {
					definition.getAllProperties().add(property(catalog, definition, (Element) propertyNode));
				}
				em.persist(definition);
			}
			for (Object workflowNode : XMLUtil.selectNodes(catalogElement, "workflow")) {
				Element workflowElement = (Element) workflowNode;
				WorkflowContainer container = null;
				for (WorkflowContainer kept : getWorkflowContainers()) {
					if (kept.getCatalog() == catalog && kept.getName().equals(workflowElement.getAttribute("container"))) {
						container = kept;
					}
				}
				if (container == null) {
					container = new WorkflowContainer(catalog, workflowElement.getAttribute("container"), workflowElement.getAttribute("label"));
					em.persist(container);
				}
				ProcessResourceDefinition definition = new ProcessResourceDefinition(catalog, workflowElement.getAttribute("name"), workflowElement.getAttribute("label"));
				for (Object propertyNode : XMLUtil.selectNodes(workflowElement, "property")) {
					definition.getAllProperties().add(property(catalog, definition, (Element) propertyNode));
				}
				Workflow workflow = new Workflow(container, definition, workflowElement.getAttribute("name"), workflowElement.getAttribute("label"));
				workflow.setVersionNumber(workflowElement.hasAttribute("version") ? workflowElement.getAttribute("version") : null);
				workflow.setLifeCycleStatus(workflowElement.hasAttribute("lifecycle") ? Integer.parseInt(workflowElement.getAttribute("lifecycle")) : 2);
				for (Object taskNode : XMLUtil.selectNodes(workflowElement, "task")) {
					Element taskElement = (Element) taskNode;
					Task task = new Task(workflow, taskElement.getAttribute("name"), taskElement.getAttribute("label"));
					task.setAllowed(Boolean.parseBoolean(taskElement.getAttribute("abort")), Boolean.parseBoolean(taskElement.getAttribute("reminder")),
							Boolean.parseBoolean(taskElement.getAttribute("delegation")));
					for (Object connector : XMLUtil.selectNodes(taskElement, "connector")) {
						task.setConnector(new String(DomWriter.stdWriteToBytes((Element) connector, false), StandardCharsets.UTF_8));
					}
					workflow.getTasks().add(task);
				}
				for (Object actionNode : XMLUtil.selectNodes(workflowElement, "task/action")) {
					Element action = (Element) actionNode;
					Task task = workflow.getTasks().stream().filter(t -> t.getName().equals(((Element) action.getParentNode()).getAttribute("name"))).findFirst().get();
					Task target = workflow.getTasks().stream().filter(t -> t.getName().equals(action.getAttribute("target"))).findFirst().orElse(null);
					Action kept = new Action(task, action.getAttribute("name"), action.getAttribute("label"), target);
					kept.setIgnoreMandatory(Boolean.parseBoolean(action.getAttribute("ignoreMandatory")));
					task.getActions().add(kept);
				}
				em.persist(workflow);
				VDPManagers.getFormManager().loadForms(workflow, workflowElement);
			}
		}
	}

	/** a property (name label type); a table's columns are the properties inside it, the definition of its rows */
	private Property property(Catalog catalog, ResourceDefinition owner, Element element) {
		Property property = new Property(owner, element.getAttribute("name"), element.getAttribute("label"), Property.TYPES.get(element.getAttribute("type")));
		property.setOptions(element.getAttribute("options"));
		if ("table".equals(element.getAttribute("type"))) {
			TableResourceDefinition rows = new TableResourceDefinition(catalog, owner.getName() + "." + property.getName(), property.getLabel());
			for (Object column : XMLUtil.selectNodes(element, "property")) {
				rows.getAllProperties().add(property(catalog, rows, (Element) column));
			}
			em.persist(rows);
			property.setDefinition(rows);
		}
		return property;
	}

	public Object getElement(String kind, String id) {
		Class<?> type = KINDS.get(kind);
		Object element = type == null || !id.matches("\\d+") ? null : em.find(type, Long.valueOf(id));
		return element instanceof BaseEntity ? BaseDomain.getDomainObject((BaseEntity) element) : element;
	}

	public List<Catalog> getCatalogs() {
		return em.createQuery("select c from Catalog c order by c.id", Catalog.class).getResultList();
	}

	public Catalog getCatalog(String name, int type) {
		return em.createQuery("select c from Catalog c where c.name = :name and c.type = :type", Catalog.class).setParameter("name", name).setParameter("type", type)
				.getResultStream().findFirst().orElse(null);
	}

	public List<WorkflowContainer> getWorkflowContainers() {
		return em.createQuery("select c from WorkflowContainer c order by c.id", WorkflowContainer.class).getResultList();
	}

	public List<Workflow> getWorkflows() {
		return em.createQuery("select w from Workflow w order by w.id", Workflow.class).getResultList();
	}

	public Workflow getWorkflowByNameOnly(String name) {
		return em.createQuery("select w from Workflow w where w.name = :name", Workflow.class).setParameter("name", name).getResultStream().findFirst().orElse(null);
	}

	public Workflow getWorkflow(IStorageKey id) {
		return em.find(Workflow.class, Long.valueOf(id.toString()));
	}

	/** the next major version of the container: one more than the versions it holds */
	public String getNextMajorVersionNumber(WorkflowContainer container) {
		long count = em.createQuery("select count(w) from Workflow w where w.container.id = :id", Long.class).setParameter("id", container.getKey()).getSingleResult();
		return (count + 1) + ".0";
	}

	/** a new workflow persisted with its tasks and transitions, a known one merged; new tasks first, which actions lead to */
	public void saveWorkflow(Workflow workflow) {
		if (workflow.getKey() == null) {
			em.persist(workflow);
		} else if (!em.contains(workflow)) {
			em.merge(workflow);
		} else {
			workflow.getTasks().stream().filter(task -> task.getKey() == null).forEach(em::persist);
			workflow.getTransitions().stream().filter(transition -> transition.getKey() == null).forEach(em::persist);
		}
	}

	public void saveResourceDefinition(ResourceDefinition definition) {
		if (definition.getKey() == null) {
			em.persist(definition);
		} else if (!em.contains(definition)) {
			em.merge(definition);
		}
	}

	public Workflow getWorkflowByName(String name, Catalog catalog) {
		return em.createQuery("select w from Workflow w where w.name = :name and w.container.catalog.id = :catalog", Workflow.class).setParameter("name", name)
				.setParameter("catalog", catalog.getKey()).getResultStream().findFirst().orElse(null);
	}

	public WorkflowInstance getWorkflowInstance(Object key) {
		Object resource = key == null ? null : getElement("resource", key.toString());
		return resource instanceof WorkflowInstance ? (WorkflowInstance) resource : null;
	}

	public Workflow getWorkflowByResourceDefinition(IContext context, ResourceDefinition resourceDefinition) {
		return em.createQuery("select w from Workflow w where w.resourceDefinition.id = :id", Workflow.class).setParameter("id", resourceDefinition.getKey())
				.getResultStream().findFirst().orElse(null);
	}

	public ResourceDefinition getResourceDefinition(Catalog catalog, String name) {
		return em.createQuery("select d from ResourceDefinition d where d.catalog = :catalog and d.name = :name", ResourceDefinition.class)
				.setParameter("catalog", catalog).setParameter("name", name).getResultStream().findFirst().orElse(null);
	}

	/** a new instance, started on the first task of the workflow, the creator its operator */
	public WorkflowInstance createWorkflowInstance(Workflow workflow, String creator, String reference) {
		Workflow kept = em.find(Workflow.class, workflow.getKey());
		WorkflowInstance workflowInstance = new WorkflowInstance(kept, reference, creator);
		em.persist(workflowInstance);
		if (reference == null) {
			workflowInstance.setName(kept.getName() + "-" + workflowInstance.getKey());
		}
		start(new ActionTaskInstance(kept.getTasks().get(0), workflowInstance, creator), creator);
		return workflowInstance;
	}

	public StorageResource createStorageResource(ResourceDefinition definition, String creator, String reference) {
		StorageResource resource = new StorageResource(em.find(ResourceDefinition.class, definition.getKey()), reference, creator);
		em.persist(resource);
		if (reference == null) {
			resource.setName(definition.getName() + "-" + resource.getKey());
		}
		return resource;
	}

	public void save(Resource resource) {
		if (resource.getKey() == null) {
			em.persist(resource);
		} else if (!em.contains(resource)) {
			em.merge(resource);
		}
	}

	public List<WorkflowInstance> getWorkflowInstances(Workflow workflow, String reference) {
		return em.createQuery("select w from WorkflowInstance w where w.workflow.id = :id and w.name = :name order by w.id", WorkflowInstance.class)
				.setParameter("id", workflow.getKey()).setParameter("name", reference).getResultList();
	}

	public List<Resource> getResources(ResourceDefinition definition, Date modifiedAfter, int start, int max) {
		return em.createQuery("select r from Resource r where r.definition.id = :id and r.modifiedDate > :date order by r.id", Resource.class)
				.setParameter("id", definition.getKey()).setParameter("date", modifiedAfter).setFirstResult(start).setMaxResults(max).getResultList();
	}

	public List<WorkflowInstance> getWorkflowInstancesByCreator(String login, int status) {
		return em.createQuery("select w from WorkflowInstance w where w.creator = :login and w.status = :status order by w.id", WorkflowInstance.class)
				.setParameter("login", login).setParameter("status", status).getResultList();
	}

	public List<WorkflowInstance> searchWorkflowInstances(String text) {
		return em.createQuery("select w from WorkflowInstance w where lower(w.name) like :text order by w.id", WorkflowInstance.class)
				.setParameter("text", "%" + text.toLowerCase() + "%").getResultList();
	}

	public List<TaskInstance> getStartedTaskInstances(WorkflowInstance workflowInstance) {
		return em.createQuery("select t from TaskInstance t where t.workflowInstance.id = :id and t.ended = false order by t.id", TaskInstance.class)
				.setParameter("id", workflowInstance.getKey()).getResultList();
	}

	public List<TaskInstance> getStartedTaskInstancesByOperator(String login) {
		return em.createQuery("select t from TaskInstance t join t.operators o where o = :login and t.ended = false order by t.id", TaskInstance.class)
				.setParameter("login", login).getResultList();
	}

	/**
	 * ends the task with the action: a history entry, then the action's next task, or each outlet of its transition (a join's
	 * once every inlet has arrived as often); an end task, or none, ends the instance, an abort task aborts it
	 */
	public void end(TaskInstance taskInstance, Action action, String fulfiller, String addressee, String comment) {
		TaskInstance kept = em.find(TaskInstance.class, taskInstance.getKey());
		kept.setEnded(true);
		kept.setEndedDate(new Date());
		IUser user = VDocManagers.getDirectoryManager().getUserByLogin(fulfiller);
		Event event = history(kept.getWorkflowInstance(), action.getName(), action.getLabel(), kept.getTask().getName(), user, comment);
		event.setAddressee(addressee == null ? user : VDocManagers.getDirectoryManager().getUserByLogin(addressee));
		em.persist(event);
		Transition transition = action.getTransition();
		if (transition != null && transition.getInlets().stream().anyMatch(inlet -> arrivals(kept.getWorkflowInstance(), inlet) < arrivals(kept.getWorkflowInstance(), action))) {
			return;
		}
		List<Task> targets = transition != null ? transition.getOutlets().stream().map(TransitionOutlet::getTask).collect(Collectors.toList())
				: action.getTarget() != null ? List.of(action.getTarget()) : List.of();
		if (targets.isEmpty()) {
			kept.getWorkflowInstance().setStatus(WorkflowInstance.ENDED);
		}
		for (Task target : targets) {
			if (target instanceof EndTask || target instanceof AbortTask) {
				kept.getWorkflowInstance().setStatus(target instanceof EndTask ? WorkflowInstance.ENDED : WorkflowInstance.ABORTED);
				continue;
			}
			TaskInstance next = new ActionTaskInstance(em.find(Task.class, target.getKey()), kept.getWorkflowInstance(), kept.getWorkflowInstance().getCreatedBy().getLogin());
			if (addressee != null) {
				next.addOperator(VDocManagers.getDirectoryManager().getUserByLogin(addressee));
			}
			start(next, fulfiller);
		}
	}

	/** how often the action ended a task of the instance */
	private long arrivals(WorkflowInstance workflowInstance, Action action) {
		return em.createQuery("select count(e) from Event e where e.resource.id = :id and e.name = :name and e.source = :source", Long.class)
				.setParameter("id", workflowInstance.getKey()).setParameter("name", action.getName()).setParameter("source", action.getTask().getName()).getSingleResult();
	}

	/** the task started; a start task passes by its first action, an automatic step runs its connector as the user, then ends with its first action */
	private void start(TaskInstance taskInstance, String login) {
		em.persist(taskInstance);
		if (taskInstance.getTask() instanceof StartTask) {
			end(taskInstance, taskInstance.getTask().getActions().get(0), login, null, null);
			return;
		}
		if (taskInstance.getTask().getConnector() == null) {
			return;
		}
		IWorkflowModule workflowModule = Modules.getWorkflowModule();
		try {
			Element element = DomReader.stdRead(new ByteArrayInputStream(taskInstance.getTask().getConnector().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Object connector = Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
			WorkflowInstance workflowInstance = taskInstance.getWorkflowInstance();
			ConnectorDefinition definition = new ConnectorDefinition(element, workflowInstance);
			IContext context = workflowModule.getContextByLogin(login);
			if (connector instanceof BaseServiceConnector) {
				((BaseServiceConnector) connector).setUp(definition, workflowInstance);
				((BaseServiceConnector) connector).init();
				((BaseServiceConnector) connector).execute(context, 0, taskInstance.getTask().getName(), element);
			} else {
				((BaseTreatmentConnector<?>) connector).setUp(definition, null, null);
				((BaseTreatmentConnector<?>) connector).execute(context, workflowInstance, taskInstance, element);
				Transactions.afterCommit(() -> ((BaseTreatmentConnector<?>) connector).asyncExecute(element));
			}
			workflowInstance.save();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new SDKException(e);
		} finally {
			Modules.releaseModule(workflowModule);
		}
		if (!taskInstance.getTask().getActions().isEmpty()) {
			end(taskInstance, taskInstance.getTask().getActions().get(0), login, null, null);
		}
	}

	/** the instance aborted, its started tasks ended, with a history entry of no action name */
	public void abort(WorkflowInstance workflowInstance, String login, String comment) {
		WorkflowInstance kept = em.find(WorkflowInstance.class, workflowInstance.getKey());
		getStartedTaskInstances(kept).forEach(taskInstance -> taskInstance.setEnded(true));
		kept.setStatus(WorkflowInstance.ABORTED);
		IUser user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		Event event = history(kept, "", "", "", user, comment);
		event.setAddressee(user);
		em.persist(event);
	}

	/** the fulfiller fulfils the addressee's task for him (the addressee keeps it, to cancel the delegation) */
	public void delegate(TaskInstance taskInstance, String addressee, String fulfiller, String comment) {
		TaskInstance kept = em.find(TaskInstance.class, taskInstance.getKey());
		if (!kept.getOperatorLogins().contains(fulfiller)) {
			kept.getOperatorLogins().add(fulfiller);
		}
		kept.getDelegations().put(fulfiller, addressee);
		remind(kept.getWorkflowInstance(), addressee, "delegate", comment);
	}

	/** the delegation to the fulfiller ends (cancelled by the addressee or refused by the fulfiller) */
	public void revokeDelegation(TaskInstance taskInstance, String fulfiller, String login, String comment) {
		TaskInstance kept = em.find(TaskInstance.class, taskInstance.getKey());
		if (kept.getDelegations().remove(fulfiller) != null) {
			kept.getOperatorLogins().remove(fulfiller);
			remind(kept.getWorkflowInstance(), login, "revokeDelegation", comment);
		}
	}

	/** a history entry of the user on the instance, outside its actions (remind, information, delegations) */
	public void remind(WorkflowInstance workflowInstance, String login, String name, String comment) {
		IUser user = VDocManagers.getDirectoryManager().getUserByLogin(login);
		Event event = history(em.find(WorkflowInstance.class, workflowInstance.getKey()), name, name, "", user, comment);
		event.setAddressee(user);
		em.persist(event);
	}

	private Event history(Resource resource, String name, String label, String source, IUser user, String comment) {
		Event event = new Event();
		event.setResource(resource);
		event.setCustomized(false);
		event.setName(name);
		event.setLabel(label);
		event.setSource(source);
		event.setDate(new Date());
		event.setDoneBy(user == null ? null : user.getFullName());
		event.setDescription(comment);
		event.setUser(user);
		return event;
	}

	public void addEvent(Event event) {
		em.persist(event);
	}

	public List<Event> getEvents(Resource resource) {
		return em.createQuery("select e from Event e where e.resource.id = :id order by e.id", Event.class).setParameter("id", resource.getKey()).getResultList();
	}

	public List<Snapshot> getSnapshots(Resource resource) {
		return em.createQuery("select s from Snapshot s where s.resource.id = :id order by s.number", Snapshot.class).setParameter("id", resource.getKey())
				.getResultList();
	}
}
