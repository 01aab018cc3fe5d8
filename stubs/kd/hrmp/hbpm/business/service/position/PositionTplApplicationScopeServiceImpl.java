// Replacement for the maker's HR module class PositionTplApplicationScopeServiceImpl: template application scopes in
// the store (hbpm_positiontplscope: positiontpl, adminorg, includesub).
package kd.hrmp.hbpm.business.service.position;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class PositionTplApplicationScopeServiceImpl implements IPositionTplApplicationScopeService {

    /** The templates whose scope names the org, or one of its ancestors with its sub-orgs included. */
    @Override
    public List<Long> queryApplicationScope(long adminorgId, String structlongnumber) {
        return Store.rows("hbpm_positiontplscope").stream().filter(scope -> {
            DynamicObject org = Store.loadRef("haos_adminorghr", scope.get("adminorg"));
            return org != null && (org.getLong("id") == adminorgId || scope.getBoolean("includesub")
                && structlongnumber != null && structlongnumber.startsWith(org.getString("structlongnumber") + "!"));
        }).map(scope -> scope.getLong("positiontpl")).distinct().collect(Collectors.toList());
    }
}
