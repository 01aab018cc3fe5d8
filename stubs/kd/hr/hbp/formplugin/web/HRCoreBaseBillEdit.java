// Replacement for the maker's HR module class HRCoreBaseBillEdit: the base of HR bill edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ClickListener;

public class HRCoreBaseBillEdit extends AbstractBillPlugIn implements ClickListener {
}
