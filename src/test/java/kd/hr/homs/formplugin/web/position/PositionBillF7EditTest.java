/*
 * Runs the position-pickers example through Host.run and checks, in order, each picker line it
 * prints: the field, the list it opens with any extra parameters and caption, and the filters laid
 * on it.
 */
package kd.hr.homs.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class PositionBillF7EditTest {

    @Test
    void pickersAreFilteredByTypeCountryScopeDatePermission() throws Exception {
        // The path is relative, so it resolves against the working directory.
        List<String> lines = Host.run(Path.of("examples/position-pickers.json"));
        // Only lines starting with "picker" are kept, so other output can change freely but the
        // picker lines' order still counts.
        List<String> pickers = lines.stream().filter(l -> l.startsWith("picker")).toList();
        // assertEquals on lists also checks order, and each filter line follows its own picker, so
        // a filter moved to another picker fails. adminorg and parent each open twice: first with
        // future versions (haos_adminorgfuturef7, showfuture=true, datastatus in [1, 2, 0]), then
        // without.
        assertEquals(List.of("picker reporttype of hbpm_reporttype caption 协作类型", "picker filter: id != 1010",
            "picker filter: orgteamtype.fbasedataid = 1010",
            "picker targetworkrole of hbpm_workroleshr", "picker filter: rolesourcetype.id != 1030",
            "picker filter: datastatus != 0",
            "picker city of bd_city", "picker filter: country.id = 86",
            "picker positiontpl of hbpm_positiontpl", "picker filter: id in [4001, 4002]",
            "picker adminorg of haos_adminorgfuturef7 {iscurrentversion=1} caption 行政组织",
            "picker filter: datastatus in [1, 2, 0]", "picker filter: iscurrentversion = 1", "picker filter: id in [2001]",
            "picker parent of hbpm_positionhr {showfuture=true} caption 上级岗位",
            "picker adminorg of haos_adminorghr", "picker filter: datastatus in [1, 2]", "picker filter: id in [2001]",
            "picker parent of hbpm_positionhr caption 上级岗位", "picker filter: datastatus != 0"), pickers);
    }
}
