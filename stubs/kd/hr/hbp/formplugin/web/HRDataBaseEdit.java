// Replacement for the maker's HR module class HRDataBaseEdit: the base of HR data edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
