/*
 * Runs the org chart filter example through Host.run and checks its output lines: which filter
 * values are prefilled from the parameters, how the filter's confirm reaches the chart, and that
 * the chart's initFilter cache flag is set and later removed.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class NewChartFilterPluginTest {

    @Test
    void prefillsFromParamsFlagsTheParentAndForwardsConfirm() throws Exception {
        List<String> lines = Host.run(Path.of("examples/orgchart-filter.json"));
        assertTrue(lines.containsAll(List.of("value structproject = 1024", "value adminorgtype = [11,12]",
            "value showdisable = true", "value orgname = 销售")), lines::toString);
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("value orglevel")));
        // The two indices must differ by exactly one, so the chart's fiterconfirm has to be the
        // very next line after the filter's confirm.
        assertEquals(lines.indexOf("operation confirm on homs_neworgchartfilter") + 1,
            lines.indexOf("operation fiterconfirm on homs_neworgchart"));
        int flagged = lines.indexOf("cache of homs_neworgchart-1: initFilter = 1");
        int removed = lines.indexOf("cache of homs_neworgchart-1: initFilter removed");
        // flagged > 0 also fails when the flag line is missing, since indexOf then gives -1; the
        // removal has to come after the close request.
        assertTrue(flagged > 0 && removed > lines.indexOf("> {\"operate\":\"close\"}"));
    }
}
