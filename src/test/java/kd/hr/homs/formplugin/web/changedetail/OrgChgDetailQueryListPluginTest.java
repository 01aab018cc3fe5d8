/*
 * Plays the change-detail example once for all tests and checks the list of org change details. A
 * stored entry shows one row per changed item. Each column filter the user sets keeps or drops
 * those built rows, which itemsAfter reads back step by step.
 */
package kd.hr.homs.formplugin.web.changedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

class OrgChgDetailQueryListPluginTest {

    /**
     * Transcript shared by both tests; runExample fills it once, before any test runs.
     */
    private static List<String> lines;

    @BeforeAll
    static void runExample() throws Exception {
        lines = Host.run(Path.of("examples/change-detail-list.json"));
    }

    /** The change item (changefield column) of each row listed after the step that starts with the given text. */
    private static List<String> itemsAfter(List<String> lines, String step) {
        // Starts after the first line beginning with the step text; orElseThrow fails the test
        // when no such line is printed.
        int from = lines.indexOf(lines.stream().filter(l -> l.startsWith(step)).findFirst().orElseThrow()) + 1;
        int to = from;
        // Stops at the next step line or at the transcript's end.
        while (to < lines.size() && !lines.get(to).startsWith("> ")) {
            to++;
        }
        return lines.subList(from, to).stream().filter(l -> l.startsWith("row "))
            .map(l -> l.replaceAll(".*changefield=([^,]*),.*", "$1")).collect(Collectors.toList());
    }

    @Test
    void storedDetailOfOneEntryShowsOneRowPerChange() {
        // The preview lists the four changes of the entry in their stored order.
        assertEquals(List.of("排序号", "上级行政组织", "业务协作", "经营架构"), itemsAfter(lines, "open homs_orgchgdetailpreview"));
        // Every row repeats the entry's org and change header, so only the item and its before and
        // after values differ. An empty before value prints as nothing.
        String org = "row 1001: name=营销中心, orglongname=华北公司|营销中心, orgchgentry.changescene.name=组织信息调整, "
            + "orgchgentry.changetype.name=信息变更, orgchgentry.changereason.name=职能调整, orgchgentry.subentryentity.changefield=";
        assertTrue(lines.containsAll(List.of(
            org + "排序号, orgchgentry.subentryentity.beforevalue=1, orgchgentry.subentryentity.aftervalue=3",
            org + "上级行政组织, orgchgentry.subentryentity.beforevalue=华南公司, orgchgentry.subentryentity.aftervalue=华北公司",
            org + "业务协作, orgchgentry.subentryentity.beforevalue=市场团队, orgchgentry.subentryentity.aftervalue=财务共享中心",
            org + "经营架构, orgchgentry.subentryentity.beforevalue=, orgchgentry.subentryentity.aftervalue=华南大区")), lines::toString);
    }

    @Test
    void filtersApplyToTheBuiltRows() {
        // like keeps only the row whose change item holds the user's text.
        assertEquals(List.of("业务协作"), itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.changefield\",\"like\""));
        // not like removes the rows holding the user's text.
        assertEquals(List.of("排序号", "上级行政组织", "经营架构"),
            itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.changefield\",\"not like\""));
        // An equals filter on the before value keeps only 经营架构, the row whose before value is
        // empty.
        assertEquals(List.of("经营架构"), itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.beforevalue\",\"=\""));
        // != on the change item drops the one row equal to the text, 上级行政组织.
        assertEquals(List.of("排序号", "业务协作", "经营架构"),
            itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.changefield\",\"!=\""));
        // is not null drops 经营架构, whose before value is empty.
        assertEquals(List.of("排序号", "上级行政组织", "业务协作"),
            itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.beforevalue\",\"is not null\""));
        // Two values picked in one column: rows with either stay, in their order.
        assertEquals(List.of("排序号", "业务协作"), itemsAfter(lines, "> {\"filter\":[[\"orgchgentry.subentryentity.changefield\",\"=\",["));
    }
}
