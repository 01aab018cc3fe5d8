/*
 * Plays the revise-log example and checks the detail rows it prints, one per changed field, in the
 * order the log lists them. It then checks that a double-click on the detail is cancelled rather
 * than opening anything.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Host;

class AdminOrgReviseLogViewDetailPluginTest {

    @Test
    void showsEachChangedFieldInSequenceAndIgnoresDoubleClick() throws Exception {
        List<String> lines = Host.run(Path.of("examples/revise-log-detail.json"));
        // Only lines starting "row " are compared, so other output may vary. Row 72 carries an
        // empty involvedate, while the 7001 rows show a from~to range.
        assertEquals(List.of(
            "row 7001: involvedate=2020-01-01~2024-06-30, fieldnamevalue=名称, revisebeforevalue=销售部, reviseaftervalue=销售一部",
            "row 7001: involvedate=2020-01-01~2024-06-30, fieldnamevalue=上级行政组织, revisebeforevalue=集团总部, reviseaftervalue=华东区域",
            "row 72: involvedate=, fieldnamevalue=成立日期, revisebeforevalue=2019-03-01, reviseaftervalue=2019-06-15",
            "row 7001: involvedate=2020-01-01~2024-06-30, fieldnamevalue=编码, revisebeforevalue=D01, reviseaftervalue=D011",
            "row 7001: involvedate=2020-01-01~2024-06-30, fieldnamevalue=长编码, revisebeforevalue=G01!D01, reviseaftervalue=G01!C01!D011"),
            lines.stream().filter(l -> l.startsWith("row ")).collect(Collectors.toList()), lines::toString);
        // The double-click is the example's last step, so its cancellation must be the final line.
        assertEquals("double-click cancelled", lines.get(lines.size() - 1));
    }
}
