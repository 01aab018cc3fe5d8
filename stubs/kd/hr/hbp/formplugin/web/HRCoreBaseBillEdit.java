// Replacement for the maker's HR module class HRCoreBaseBillEdit: the base of HR bill edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
