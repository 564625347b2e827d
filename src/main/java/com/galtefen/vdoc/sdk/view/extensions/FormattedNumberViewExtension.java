/*
 * Turns the numeric cells of a view into locale-aware formatted text, with separate formats for
 * float, big decimal and double values. init builds the three formats, finds the view name and
 * catalog from whichever provider backs the view, and reads a semicolon-separated column list for
 * each kind from the catalog configuration. On the first item prepared, each kind with no
 * configured list is filled from the item's resource definition by property type. Every item then
 * has the listed values replaced by strings and those columns right-aligned. The lists, flags and
 * first marker are shared between init and onPrepareItem, so init must run first.
 */
package com.galtefen.vdoc.sdk.view.extensions;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ResourceTableInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils.NumberFormatUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Formats float, big decimal and double columns of a view.
 * ConfigProperty:
 * key : [prefix][view_name].column.names, where prefix is one of
 * com.vdoc.behaviors.float.formatter., com.vdoc.behaviors.double.formatter.
 * or com.vdoc.behaviors.bigdecimal.formatter.
 * value : the name of the columns to format separated with semicolon
 * When no key is set for a number type, all properties of that type are formatted.
 */
public class FormattedNumberViewExtension extends BaseViewExtension {

    private static final Logger LOG = Logger.getLogger(FormattedNumberViewExtension.class);
    private static final String FORMATTED_FLOAT_PREFIX = "com.vdoc.behaviors.float.formatter.";
    private static final String FORMATTED_BIG_DECIMAL_PREFIX = "com.vdoc.behaviors.bigdecimal.formatter.";
    private static final String FORMATTED_DOUBLE_PREFIX = "com.vdoc.behaviors.double.formatter.";
    public static final String COLUMN_NAMES = ".column.names";

    /**
     * True until the first item is prepared, so the resource definition is scanned at most once
     * per view.
     */
    protected boolean first;
    protected DecimalFormat decimalFormat;
    protected DecimalFormat bigDecimalFormat;
    protected DecimalFormat doubleFormat;
    /**
     * True means the kind's list came from configuration or no lookup was made. False means
     * onPrepareItem must build the list from the resource definition.
     */
    protected boolean isFormattedFloatProperty = true;
    protected boolean isFormattedBigDecimalProperty = true;
    protected boolean isFormattedDoubleProperty = true;

    private List<String> floatPropertyList;
    private List<String> bigDecimalPropertyList;
    private List<String> doublePropertyList;
    private String viewName = null;
    private ICatalog catalog = null;

    @Override
    public void init() {
        super.init();

        first = true;

        this.floatPropertyList = new ArrayList<>();
        this.bigDecimalPropertyList = new ArrayList<>();
        this.doublePropertyList = new ArrayList<>();

        // One set of symbols is shared by all three formats, so they use the same decimal and
        // grouping separators.
        DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(this.getPortalModule());
        decimalFormat = NumberFormatUtils.getFloatFormat(getPortalModule(), symbols);
        bigDecimalFormat = NumberFormatUtils.getBigDecimalFormat(getPortalModule(), symbols);
        doubleFormat = NumberFormatUtils.getDoubleFormat(getPortalModule(), symbols);

        CtlAbstractView view = getView();
        IViewProvider provider = view.getProvider();
        // If no provider type matches, viewName and catalog stay null and the configuration lookup
        // below is skipped.
        if (provider instanceof XMLViewProvider) {
            viewName = ((XMLViewProvider) provider).getViewDefinition().getName();
            catalog = ((XMLViewProvider) provider).getViewObject().getCatalog();
        } else if (provider instanceof ResourceTableInputComponent) {
            viewName = view.getName();
            catalog = ((Property) ((ResourceTableInputComponent) view.getProvider()).getProperty()).getCatalog();
        } else if (provider instanceof WorkflowTableInputComponent) {
            viewName = ((WorkflowTableInputComponent) provider).getViewName();
            catalog = ((Property) ((WorkflowTableInputComponent) view.getProvider()).getProperty()).getCatalog();
        }

        // Without a catalog or view name, all three flags stay true. fillLists is then never
        // called and every list stays empty, so nothing is formatted.
        if ((catalog != null) && (!StringUtils.isEmpty(viewName))) {
            isFormattedFloatProperty = isFormattedNumber(FORMATTED_FLOAT_PREFIX, this.floatPropertyList);
            isFormattedDoubleProperty = isFormattedNumber(FORMATTED_DOUBLE_PREFIX, this.doublePropertyList);
            isFormattedBigDecimalProperty = isFormattedNumber(FORMATTED_BIG_DECIMAL_PREFIX, this.bigDecimalPropertyList);
        }
    }

    private boolean isFormattedNumber(String keyString, Collection<String> propertyList) {
        IConfiguration configuration = this.catalog.getConfiguration();
        // For a view named orders, the float key is
        // com.vdoc.behaviors.float.formatter.orders.column.names.
        String columnsNamesParameter = configuration.getStringUserProperty(keyString + viewName + COLUMN_NAMES);
        // A missing or empty value leaves the list untouched and marks the kind for filling from
        // the resource definition.
        if (StringUtils.isEmpty(columnsNamesParameter)) {
            return false;
        }

        // A value like "amount; total" yields the names amount and total once trimmed.
        String[] columnNames = columnsNamesParameter.split(";");

        for (String columnName : columnNames) {
            propertyList.add(columnName.trim());
        }
        return true;
    }

    public void onPrepareItem(ViewItem viewItem) {
        if (this.first) {
            // The scan is needed only if at least one kind has no configured column list.
            if ((!isFormattedFloatProperty) || (!isFormattedBigDecimalProperty) || (!isFormattedDoubleProperty)) {
                try {
                    fillLists(viewItem.getResource().getDefinition().getProperties());
                } catch (WorkflowModuleException e) {
                    // On failure, unconfigured kinds keep empty lists. first is still cleared
                    // below, so the scan is not retried.
                    LOG.error("Error in FormattedNumberViewExtension.onPrepareItem method : " + e.getClass() + " - " + e.getMessage(), e);
                }
            }
            this.first = false;
        }

        format(viewItem, this.decimalFormat, this.floatPropertyList);
        format(viewItem, this.bigDecimalFormat, this.bigDecimalPropertyList);
        format(viewItem, this.doubleFormat, this.doublePropertyList);
    }

    private void fillLists(Collection<? extends IProperty> properties) {
        for (IProperty property : properties) {
            int type = property.getType();
            // The else-if chain puts each property in at most one list. Kinds that already have a
            // configured list are skipped.
            if ((!isFormattedFloatProperty) && (type == 2)) {
                this.floatPropertyList.add(property.getName());
            } else if ((!isFormattedBigDecimalProperty) && (type == 16)) {
                this.bigDecimalPropertyList.add(property.getName());
            } else if ((!isFormattedDoubleProperty) && (type == 13)) {
                this.doublePropertyList.add(property.getName());
            }
        }
    }

    private void format(ViewItem viewItem, DecimalFormat decimalFormat, List<String> floatPropertyList) {
        // A null format from the utilities leaves this kind of value unformatted.
        if (decimalFormat != null) {
            for (String propertyName : floatPropertyList) {
                // The cell must hold a Number or be null; null cells are left as they are.
                Number number = (Number) viewItem.getViewModelItem().getValue(propertyName);
                if (number != null) {
                    String value = decimalFormat.format(number);
                    // Grouping separators become spaces. If the format gives 1,234,567.5, the cell
                    // becomes 1 234 567.5 as a String.
                    viewItem.getViewModelItem().setValue(propertyName, value.replace(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator(), ' '));
                    // Alignment is forced only for columns that had a non-null value, and it is
                    // set again for every such item.
                    getModel().getColumnByName(propertyName).forceAlign("right");
                }
            }
        }
    }
}
