// Stand-in for the host platform's AbstractListPlugin: a list plug-in with the list's event methods.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.list.events.EnableCustomSumEvent;

/**
 * Gives each list event method an empty body, so a plug-in overrides only the events it handles
 * and the rest do nothing.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public void listRowFilter(ListRowFilterEvent e) {
    }

    public void filterColumnSetFilter(SetFilterEvent e) {
    }

    public void setEnableCustomSum(EnableCustomSumEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
