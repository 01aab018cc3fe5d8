/*
 * Plays the future-version example and checks the list of future versions. Three rows are listed,
 * each with a failure reason or an empty one, and one org is left out. A double-click opens the
 * version's edit form, and closing the list also closes the parent detail list.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class AdminorgDetaiFuturelListPluginTest {

    @Test
    void listsFutureVersionsWithTheNewestFailureAndClosesTheParent() throws Exception {
        List<String> lines = Host.run(Path.of("examples/future-version-list.json"));
        assertTrue(lines.contains("list homs_adminorgdetailfuture: 3 rows"), lines::toString);
        assertTrue(lines.contains("row 101: number=A01, name=销售部, bsed=2027-01-01, effectstatus=1, failreason=编码重复"));
        assertTrue(lines.contains("row 102: number=A02, name=研发部, bsed=2027-02-01, effectstatus=0, failreason="));
        assertTrue(lines.contains("row 103: number=A03, name=财务部, bsed=2027-03-01, effectstatus=1, failreason=名称重复"));
        // Only the row's prefix is matched, so row 104 is absent whatever its date.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("row 104: number=A04, name=人事部, bsed=")));
        // A double-click opens the future detail form on that version, with the relations that take effect with it.
        assertTrue(lines.containsAll(List.of("show homs_adminorgdetailfutureedit 102", "value cooprelid[0] = 62", "title: 组织快速维护-研发部")),
            lines::toString);
        // The lines between the list's close operation and its closed line must be exactly the
        // parent's close operation and its closing. So the parent closes before the list does.
        assertEquals(List.of("operation close on homs_adminorgdetail", "closed homs_adminorgdetail"),
            lines.subList(lines.indexOf("operation close on homs_adminorgdetailfuture") + 1,
                lines.indexOf("closed homs_adminorgdetailfuture")));
    }
}
