// Stand-in for the host platform's TipsSupport: a control that can show tips.
package kd.bos.form;

import kd.bos.entity.Tips;

public interface TipsSupport {

    void addTips(Tips tips);
}
