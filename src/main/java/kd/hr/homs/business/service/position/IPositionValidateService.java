package kd.hr.homs.business.service.position;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Checks around adding a position.
 */
public interface IPositionValidateService {

    /**
     * Whether adding a position under the admin org goes through the choice of a position template, tested on the
     * position parameters of the org's unit (openpositiontpl, radiogroupfield); an empty map means no.
     */
    Predicate<Map<String, Object>> openDialogOrPositionBill(Long adminorgId);
}
