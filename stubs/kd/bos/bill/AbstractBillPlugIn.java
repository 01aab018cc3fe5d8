// Stand-in for the host platform's AbstractBillPlugIn: a bill form's plug-in.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
