// Replacement for the maker's HR module class HRCSRPCServiceHelper: prompt texts configured per form and key.
package kd.hr.haos.business.rpc;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HRCSRPCServiceHelper {

    private HRCSRPCServiceHelper() {
    }

    /** The prompts of hrcs_prompt rows for the form (entity) and the prompt key (fieldkey). */
    public static List<String> queryPromptForString(IFormView view, String formId, String promptKey) {
        QFilter filter = new QFilter("entity", "=", formId).and("fieldkey", "=", promptKey);
        return Arrays.stream(new HRBaseServiceHelper("hrcs_prompt").query("prompt", filter.toArray()))
            .map(row -> row.getString("prompt")).collect(Collectors.toList());
    }
}
