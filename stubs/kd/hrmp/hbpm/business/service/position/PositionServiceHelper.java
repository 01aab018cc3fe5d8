// Replacement for the maker's HR module class PositionServiceHelper: placeholder bill numbers and giving numbers back.
package kd.hrmp.hbpm.business.service.position;

import java.util.Random;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import standin.Store;

public final class PositionServiceHelper {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final Random RANDOM = new Random();

    private PositionServiceHelper() {
    }

    public static String getRandomNumber(int length) {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < length; i++) {
            number.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return number.toString();
    }

    /** Gives each bill's number back to its code rule, unless a position or a saved bill already uses it. */
    public static void recycleNumber(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            String number = bill.getString("number");
            QFilter used = new QFilter("number", "=", number);
            if (number == null || !Store.query("hbpm_positionhr", used.toArray(), null).isEmpty()
                || !Store.query("homs_positionbill", used.toArray(), null).isEmpty()) {
                continue;
            }
            CodeRuleServiceHelper.recycleNumber("homs_positionbill", bill, bill.getString("org"), number);
        }
    }
}
