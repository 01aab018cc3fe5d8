// Stand-in for the host platform's Tab: a tab control whose pages the code activates.
package kd.bos.form.control;

import standin.Host;

public class Tab extends Control {

    public void activeTab(String pageKey) {
        Host.print("tab " + getKey() + ": " + pageKey + " active");
    }
}
