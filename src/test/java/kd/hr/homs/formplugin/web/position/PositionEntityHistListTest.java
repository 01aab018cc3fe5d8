/*
 * Runs the position history list scenarios through Host.run and checks their transcripts. A step
 * is a line starting with "> ", and its output runs to the next such line. The tests cover the
 * versions listed for a search date, narrowing them by query fields, opening one version in the
 * bill, and a history date that fails to parse.
 */
package kd.hr.homs.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class PositionEntityHistListTest {

    /** The list rows printed after the step line that starts with the given text. */
    private static List<String> rowsAfter(List<String> lines, String step) {
        // orElseThrow fails the test when no step matches. indexOf finds the first equal line,
        // which is that same first match.
        int from = lines.indexOf(lines.stream().filter(l -> l.startsWith("> " + step)).findFirst().orElseThrow());
        int to = from + 1;
        // Stops at the next step line or at the end of the transcript.
        while (to < lines.size() && !lines.get(to).startsWith("> ")) {
            to++;
        }
        // The range starts at the step line itself, but that line starts with "> ", so the row
        // filter drops it.
        return lines.subList(from, to).stream().filter(l -> l.startsWith("row ")).toList();
    }

    @Test
    void listsTheVersionsValidAtTheSearchDateFilteredByTheQueryPanel() throws Exception {
        List<String> lines = Host.run(Path.of("examples/position-history-list.json"));
        // The supplier prints the whole transcript only when the assertion fails.
        assertTrue(lines.contains("sum row off"), lines::toString);
        // containsAll ignores position, so these two rows, valid to 2999-12-31, may print under
        // any step.
        assertTrue(lines.containsAll(List.of(
            "row 3013: number=GW001, name=出纳, adminorg=2021, bsed=2024-01-01, bsled=2999-12-31, firstbsed=2019-01-01",
            "row 3023: number=GW002, name=财务总监, adminorg=2012, bsed=2024-07-01, bsled=2999-12-31, firstbsed=2020-03-01")));
        // Exact match: after the searchdate step only these two older versions are listed, not the
        // current rows checked above.
        assertEquals(List.of(
            "row 3012: number=GW001, name=出纳, adminorg=2011, bsed=2022-01-01, bsled=2023-12-31, firstbsed=2019-01-01",
            "row 3021: number=GW002, name=财务主管, adminorg=2011, bsed=2020-03-01, bsled=2022-06-30, firstbsed=2020-03-01"),
            rowsAfter(lines, "{\"set\":\"searchdate\""));
        // substring(0, 8) keeps "row " and the four-digit id, so only which rows remain is
        // compared.
        assertEquals(List.of("row 3021"), rowsAfter(lines, "{\"set\":\"jobclass\",\"value\":7002}").stream()
            .map(l -> l.substring(0, 8)).toList());
        // Only the count is checked here, so any two rows pass.
        assertEquals(2, rowsAfter(lines, "{\"set\":\"jobclass\",\"value\":0}").size());
        assertEquals(List.of("row 3012"), rowsAfter(lines, "{\"set\":\"isleader\"").stream()
            .map(l -> l.substring(0, 8)).toList());
    }

    @Test
    void opensAVersionInTheBillAsOfTheSearchDate() throws Exception {
        List<String> lines = Host.run(Path.of("examples/position-history-open.json"));
        // The bill is opened for pk 3012 in showHistory status, with the history date and the
        // fields adminorg and parent to show as of that date.
        assertTrue(lines.contains("show form homs_positionbill {position=3012, hasPositionBill=false, "
            + "operationStatus=showHistory, historyDate=2022-03-01, historyField=adminorg,parent}"), lines::toString);
        // indexOf gives -1 if the link step is missing, and subList then throws, failing the test.
        List<String> bill = lines.subList(lines.indexOf("> {\"link\":\"number\",\"pk\":3012}"), lines.size());
        assertTrue(bill.containsAll(List.of("value boid[0] = 8011", "value reporttype[0] = 1020",
            "shown: flexpanelrightcontainer", "hidden: changeinfoflexpanelap, bar_print", "value adminorg = 2011",
            "value parent = 3021", "view parent: 财务部/财务主管")));
        // The last line carries pk 3001, not the linked 3012, and passes the search date on as a
        // custom variable.
        assertTrue(bill.get(bill.size() - 1).contains("currentObjectPKId=3001, customvariables={searchdate=2022-03-01}"));
    }

    @Test
    void anUnparsableHistoryDateFallsBackToTheEffectiveDate() throws Exception {
        // This scenario is read from the test resources, not the examples folder.
        List<String> lines = Host.run(Path.of("src/test/resources/position-history-baddate.json"));
        assertTrue(lines.contains("value boid[0] = 8011"), lines::toString);
        // With the bad date the bill still loads boid 8011 but does not show the historical
        // adminorg 2011.
        assertFalse(lines.contains("value adminorg = 2011"));
    }
}
