/*
 * Runs the org chart detail example through Host.run and checks the whole ordered output: the
 * name, number and count labels, the staff panel caption, and each staff row's values. A second
 * run uses a temp copy of the example with the date entry cut out, and the staff list drops to one
 * person.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class NewOrgChartDetailPluginTest {

    private static final Path EXAMPLE = Path.of("examples/orgchart-detail.json");

    @Test
    void showsTheCurrentNamePermittedCountsBelowAndDirectStaffAtTheDate() throws Exception {
        List<String> lines = Host.run(EXAMPLE);
        // subList(2, size) skips the first two output lines, so every remaining line is compared
        // in exact order.
        assertEquals(List.of("label orgnamelable: 华东公司", "label orgnumberlabel: C01", "label subcompanynumlabel: 2",
            "label subdeptnumlabel: 2", "label mainorgnamelabel: 华东公司", "control staffap metadata {text=直属员工（2）}",
            "value personid[0] = 9001", "value personname[0] = 张三", "value headicon[0] = /img/9001.png",
            "value postypeid[0] = 1010", "value personid[1] = 9002", "value personname[1] = 李四",
            "value headicon[1] = /img/9002.png", "value postypeid[1] = 1010"), lines.subList(2, lines.size()));
    }

    @Test
    void aMissingDateFallsBackToToday() throws Exception {
        // The copy is deleted when the JVM exits; String.replace leaves it unchanged if the
        // example lacks that exact date text, and the assertions below would then fail.
        Path noDate = Files.createTempFile("orgchart-detail", ".json");
        noDate.toFile().deleteOnExit();
        Files.writeString(noDate, Files.readString(EXAMPLE).replace(", \"date\": \"2023-06-30\"", ""));
        List<String> lines = Host.run(noDate);
        assertTrue(lines.contains("control staffap metadata {text=直属员工（1）}"), lines::toString);
        // Both conditions must hold: 9001 is listed and no line mentions 9002 at all.
        assertTrue(lines.contains("value personid[0] = 9001") && lines.stream().noneMatch(l -> l.contains("9002")));
    }
}
