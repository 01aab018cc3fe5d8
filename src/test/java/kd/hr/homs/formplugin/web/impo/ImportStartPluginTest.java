/*
 * Plays the import-entry examples of the batch org-change bill. With unsaved rows, a confirmation
 * comes first, and continuing opens the multi-entity import page with the bill's context. A
 * missing org or date and some bill statuses are refused with a tip, and the template button opens
 * the template page.
 */
package kd.hr.homs.formplugin.web.impo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class ImportStartPluginTest {

    /**
     * The confirm line as printed, with its callback id checkTempEntryData and its two buttons.
     */
    private static final String CONFIRM = "confirm: 请先保存单据，如果选择“继续导入”将丢失未保存数据。 [checkTempEntryData] buttons [继续导入, 返回单据]";

    @Test
    void unsavedRowsAskFirstAndContinueOpensTheImportPage() throws Exception {
        List<String> lines = Host.run(Path.of("examples/import-start.json"));
        // Each answer's line must come right after the confirm, so both answers reply to it.
        int cancel = lines.indexOf("> {\"answer\":\"Cancel\"}");
        int yes = lines.indexOf("> {\"answer\":\"Yes\"}");
        assertEquals(CONFIRM, lines.get(cancel - 1));
        assertEquals(CONFIRM, lines.get(yes - 1));
        // "返回单据" leaves the bill as it is.
        assertEquals("> {\"operate\":\"donothing_import\"}", lines.get(cancel + 1));
        // The import page gets the process plugin path, the bill's org, effective date and id, and
        // its form and entity ids, and calls back as import.
        assertEquals("show form hrcs_multientityimptstart {oppluginPath=kd.hr.homs.formplugin.web.impo.MultiSheetImportProcessPlugin,"
            + " ServiceAppId=, CheckRightAppId=, customParams={effDate=2025-07-01, org.name=集团人力资源, org=100, billid=1001},"
            + " BillFormId=homs_batchorgentityadd, ListName=批量组织调整, entityid=homs_orgbatchchgbill, radiofield1=false,"
            + " radiofield2=false} callback import", lines.get(yes + 1));
        // Closing the page without an import refreshes nothing.
        assertEquals("closed hrcs_multientityimptstart", lines.get(lines.size() - 1));
    }

    @Test
    void refusesWithoutOrgOrDateAndInAStatusOtherThanAOrG() throws Exception {
        List<String> lines = Host.run(Path.of("examples/import-refusals.json"));
        // The tips come in the example's order, and three of the refusals also cancel
        // donothing_import.
        assertEquals(List.of("tip: 请先填写组织体系管理组织。", "tip: 审核通过的单据不能导入。", "tip: 请先填写组织调整生效日期。",
            "tip: 审核通过的单据不能导入。"), lines.stream().filter(l -> l.startsWith("tip: ")).toList());
        assertEquals(3, lines.stream().filter(l -> l.equals("operation donothing_import cancelled")).count());
        // No refusal reaches a page or a confirmation.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("show form") || l.startsWith("confirm")));
    }

    @Test
    void templateDownloadOpensTheTemplatePage() throws Exception {
        List<String> lines = Host.run(Path.of("examples/import-template.json"));
        // The template page gets the add entity's form id and the IMPT template type.
        assertTrue(lines.contains("show form hrcs_dlmultientitytmpl {BillFormId=homs_batchorgentityadd, TemplateType=IMPT}"));
    }
}
