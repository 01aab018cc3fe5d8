/*
 * Builds the template-choice predicate for adding a position under an admin org. It tests the org
 * unit's position parameters and, only for option "2", looks up the org's structlongnumber in
 * haos_adminorghr and queries the template application scopes, anew on each test.
 */
package kd.hr.homs.business.service.position;

import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.service.position.PositionTplApplicationScopeServiceImpl;

public class PositionValidateServiceImpl implements IPositionValidateService {

    /**
     * With template control on, option "2" offers the templates only when the application scope of some template
     * covers the org; any other option always does.
     */
    @Override
    public Predicate<Map<String, Object>> openDialogOrPositionBill(Long adminorgId) {
        // Boolean.TRUE.equals counts a missing or non-Boolean openpositiontpl as off, and the
        // short-circuit skips the scope query unless control is on with option "2".
        return params -> Boolean.TRUE.equals(params.get("openpositiontpl"))
                && (!"2".equals(params.get("radiogroupfield")) || hasTemplateInScope(adminorgId));
    }

    private boolean hasTemplateInScope(Long adminorgId) {
        DynamicObject adminorg = new HRBaseServiceHelper("haos_adminorghr").queryOne("structlongnumber",
                new QFilter("id", "=", adminorgId).toArray());
        // A missing org row passes a null structlongnumber on rather than failing here.
        String structlongnumber = adminorg == null ? null : adminorg.getString("structlongnumber");
        return !new PositionTplApplicationScopeServiceImpl().queryApplicationScope(adminorgId, structlongnumber).isEmpty();
    }
}
