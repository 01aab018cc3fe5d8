// Replacement for the maker's HR module class HRCoreBaseBillList: the base of HR bill lists.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {
}
