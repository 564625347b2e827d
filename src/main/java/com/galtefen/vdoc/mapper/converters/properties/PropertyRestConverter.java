/*
 * Chooses the AbstractConverter that handles a given Property's value. findConverter first fills a
 * per-instance map from PropertyType to one converter object, handing the injected mappers,
 * resolver and EJB managers to the converters that need them. Foreign-key properties are then
 * routed by what they point to, and all other properties by their numeric type code through
 * PropertyType.find. Because the bean is request scoped, the map and its converters are built
 * again for each request that uses it.
 */
package com.galtefen.vdoc.mapper.converters.properties;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.fc.file.managers.FileManagerLocal;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.managers.DirectoryManagerLocal;
import com.galtefen.vdoc.mapper.FileMapper;
import com.galtefen.vdoc.mapper.StorageMapper;
import com.galtefen.vdoc.mapper.UserMapper;
import com.galtefen.vdoc.mapper.WorkflowInstanceMapper;
import com.galtefen.vdoc.mapper.converters.base.AbstractConverter;
import com.galtefen.vdoc.mapper.converters.extendedattributes.ResourceRestConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.BigDecimalPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DBFilePropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DataUniversePropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DatePropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DefaultPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DirectoryObjectPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.DoublePropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.ExternalElementPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.FloatPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.IntegerPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.LongPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.PeriodPropertyConverter;
import com.galtefen.vdoc.mapper.converters.properties.converter.WorkflowInstanceRestConverter;
import com.galtefen.vdoc.mapper.resolver.DirectoryRefResolver;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.managers.ResourceManagerLocal;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

@RequestScoped
public class PropertyRestConverter {
    @Inject
    protected UserMapper userMapper;

    @Inject
    protected StorageMapper storageMapper;

    @Inject
    protected WorkflowInstanceMapper workflowInstanceMapper;

    @Inject
    protected FileMapper fileMapper;

    @Inject
    protected DirectoryRefResolver directoryRefResolver;

    @Inject
    protected ResourceRestConverter resourceRestConverter;

    @EJB
    protected DirectoryManagerLocal directoryManager;

    @EJB
    protected FileManagerLocal fileManager;

    @EJB
    protected ResourceManagerLocal resourceManager;

    @EJB
    protected WorkflowManagerLocal workflowManager;

    /**
     * Null until loadConverter runs; afterwards holds one entry for each of the thirteen
     * PropertyType constants, so a lookup by any constant returns a converter.
     */
    private Map<PropertyType, AbstractConverter> converters = null;

    /**
     * Called from findConverter rather than from a constructor because several converters take the
     * injected fields, which are only set after the bean is constructed.
     */
    protected void loadConverter() {
        // Converters are built lazily, once per instance
        if (converters != null) {
            return;
        }

        converters = new HashMap<PropertyType, AbstractConverter>();

        converters.put(PropertyType.DATE, new DatePropertyConverter());
        converters.put(PropertyType.PERIOD, new PeriodPropertyConverter());
        converters.put(PropertyType.BIG_DECIMAL, new BigDecimalPropertyConverter());
        converters.put(PropertyType.LONG, new LongPropertyConverter());
        converters.put(PropertyType.FLOAT, new FloatPropertyConverter());
        converters.put(PropertyType.DOUBLE, new DoublePropertyConverter());
        converters.put(PropertyType.INTEGER, new IntegerPropertyConverter());
        // From here through the workflow converter, each converter receives collaborators injected
        // into this bean; the other converters are built without arguments.
        converters.put(PropertyType.DIRECTORY_OBJECT, new DirectoryObjectPropertyConverter(userMapper, directoryRefResolver, directoryManager));
        converters.put(PropertyType.DATA_UNIVERSE, new DataUniversePropertyConverter(storageMapper, resourceManager, resourceRestConverter));
        converters.put(PropertyType.DB_FILE, new DBFilePropertyConverter(fileMapper, fileManager));
        converters.put(PropertyType.WORKFLOW_INSTANCE, new WorkflowInstanceRestConverter(workflowInstanceMapper, workflowManager));
        converters.put(PropertyType.EXTERNAL_ELEMENT, new ExternalElementPropertyConverter());
        converters.put(PropertyType.DEFAULT, new DefaultPropertyConverter());
    }

    public AbstractConverter findConverter(Property property) {
        loadConverter();

        AbstractConverter converter = null;
        if (property.isForeignKey()) {
            // Foreign keys are resolved by the class they point to
            if (property.getForeignResourceDefinition() != null) {
                // A foreign resource definition is checked first, so such a property maps to
                // DATA_UNIVERSE even if its foreign class would also match a later branch.
                converter = converters.get(PropertyType.DATA_UNIVERSE);
            } else if ((property.getForeignClassName() != null) && (property.getForeignDomainClass().equals(WorkflowInstance.class))) {
                // Each class test is reached only when a foreign class name is set, and equals on
                // Class objects needs an exact match, so subclasses of these classes do not match.
                converter = converters.get(PropertyType.WORKFLOW_INSTANCE);
            } else if ((property.getForeignClassName() != null) && (property.getForeignDomainClass().equals(DBFile.class))) {
                converter = converters.get(PropertyType.DB_FILE);
            } else if ((property.getForeignClassName() != null) && (
                    property.getForeignDomainClass().equals(User.class) ||
                            property.getForeignDomainClass().equals(Localization.class) ||
                            property.getForeignDomainClass().equals(Organization.class) ||
                            property.getForeignDomainClass().equals(Group.class)
            )) {
                // Four directory classes (user, localization, organization, group) share one
                // converter; a foreign key matching none of these branches leaves converter null.
                converter = converters.get(PropertyType.DIRECTORY_OBJECT);
            }
        } else {
            // PropertyType.find never returns null and the map holds every constant, so this
            // lookup always yields a converter; for example code 14 gives INTEGER and code 99
            // gives DEFAULT.
            converter = converters.get(PropertyType.find(property.getType()));
        }

        // Only an unmatched foreign key reaches this branch, and it gets a new
        // DefaultPropertyConverter rather than the one stored in the map.
        if (converter == null) {
            converter = new DefaultPropertyConverter();
        }
        return converter;
    }
}
