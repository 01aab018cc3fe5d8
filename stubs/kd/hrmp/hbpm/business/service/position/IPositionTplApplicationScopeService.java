// Replacement for the maker's HR module interface IPositionTplApplicationScopeService: which templates an org may use.
package kd.hrmp.hbpm.business.service.position;

import java.util.List;

public interface IPositionTplApplicationScopeService {

    List<Long> queryApplicationScope(long adminorgId, String structlongnumber);
}
