// Replacement for the maker's HR module class HRDataBaseList: the base of HR data lists.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
