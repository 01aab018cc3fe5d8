// Stand-in for the host platform's CodeRuleServiceHelper: numbers from a code-rule row in the store (bos_coderule:
// entity, org (empty: every org), prefix, length of the serial, last serial, recycled numbers).
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import standin.Host;
import standin.Store;
import standin.Values;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    public static boolean isExist(String entity, DynamicObject data, String orgId) {
        return rule(entity, orgId) != null;
    }

    /** A recycled number first, else the next serial; a serial longer than the rule allows is an error. */
    public static String getNumber(String entity, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entity, orgId);
        List<String> recycled = recycled(rule);
        if (!recycled.isEmpty()) {
            String number = recycled.remove(0);
            rule.set("recycled", String.join(",", recycled));
            return number;
        }
        long serial = rule.getLong("serial") + 1;
        String digits = String.format("%0" + rule.getInt("length") + "d", serial);
        if (digits.length() > rule.getInt("length")) {
            throw new KDException("ErrCode_CodeRule", "编码规则“" + rule.getString("prefix") + "”的流水号已用完。");
        }
        rule.set("serial", serial);
        return rule.getString("prefix") + digits;
    }

    /** Gives a number back to the rule; the next getNumber hands it out again. */
    public static void recycleNumber(String entity, DynamicObject data, String orgId, String number) {
        DynamicObject rule = rule(entity, orgId);
        List<String> recycled = recycled(rule);
        recycled.add(number);
        rule.set("recycled", String.join(",", recycled));
        Host.print("number " + number + " given back to the code rule of " + entity);
    }

    private static List<String> recycled(DynamicObject rule) {
        String text = rule.getString("recycled");
        return text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    private static DynamicObject rule(String entity, String orgId) {
        return Store.rows("bos_coderule").stream().filter(r -> entity.equals(r.getString("entity"))
            && (r.getString("org") == null || orgId != null && Values.compare(r.get("org"), orgId) == 0))
            .findFirst().orElse(null);
    }
}
