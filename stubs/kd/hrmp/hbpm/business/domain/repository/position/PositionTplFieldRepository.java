// Replacement for the maker's HR module class PositionTplFieldRepository: the position fields a template can control
// (hbpm_positiontplfield: number = the field's key).
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import standin.Store;

public final class PositionTplFieldRepository {

    private static final PositionTplFieldRepository INSTANCE = new PositionTplFieldRepository();

    private PositionTplFieldRepository() {
    }

    public static PositionTplFieldRepository getInstance() {
        return INSTANCE;
    }

    public Set<String> queryAllNumber() {
        return new HashSet<>(queryAllNumberList());
    }

    public List<String> queryAllNumberList() {
        return Store.rows("hbpm_positiontplfield").stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }
}
