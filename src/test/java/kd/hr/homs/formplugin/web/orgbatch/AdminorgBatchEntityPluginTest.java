/*
 * Drives the batch org entry form through named scripts, each replayed by run into output lines.
 * Most checks either look for lines anywhere with containsAll, or compare the exact lines that
 * after returns for one given input. The script covers copy defaults, scene and reason filling,
 * picker filters, parent-driven defaults, follow-ups for area, city and structure, deleting
 * cooperation rows, and saving. One test also reads the saved entry back from Store, and the last
 * two check which form the change detail opens.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Transcripts.after;
import static standin.Transcripts.run;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

class AdminorgBatchEntityPluginTest {

    @Test
    void copyOpensUnderANewIdWithDefaultsTipsAndLocks() throws Exception {
        List<String> lines = run("orgbatch-entry-copy");
        assertTrue(lines.containsAll(List.of("value id = 900000001", "value mergesplitstatus = 0", "value org = 1",
            "rows deleted from cooprelentryentity: [0], 1 left", "value changescene = 2001",
            "tips adminorg (hover): 选择要调整的行政组织", "tips index (hover): 同一上级下的排列顺序",
            "value sequence = 3", "locked: adminorg")), lines::toString);
        // The scene's only reason is set as the reason itself, never as the scene's reason row.
        List<String> reasons = lines.stream().filter(l -> l.startsWith("value changereason = ")).collect(Collectors.toList());
        // Only the last changereason line is checked, so earlier writes of the reason may occur;
        // the final one has to be 3001.
        assertEquals("value changereason = 3001", reasons.get(reasons.size() - 1));
        // The value 1070 must never be written as the scene, and the reason must never be written
        // as null.
        assertTrue(lines.stream().noneMatch(l -> l.equals("value changescene = 1070") || l.equals("value changereason = null")));
    }

    @Test
    void sceneFillsTheReasonOnlyWhenOneUsableEnabledReasonIsLeft() throws Exception {
        List<String> lines = run("orgbatch-entry-scene");
        // The reason starts locked. Choosing 2001 clears it, unlocks it and fills in 3001.
        // Choosing 2002 only clears and unlocks it. Clearing the scene clears the reason and
        // leaves the lock alone.
        assertTrue(lines.contains("locked: changereason"));
        assertEquals(List.of("value changescene = 2001", "value changereason = ", "unlocked: changereason",
            "value changereason = 3001"), after(lines, "{\"set\":\"changescene\",\"value\":2001}"));
        assertEquals(List.of("value changescene = 2002", "value changereason = ", "unlocked: changereason"),
            after(lines, "{\"set\":\"changescene\",\"value\":2002}"));
        assertEquals(List.of("value changescene = ", "value changereason = "), after(lines, "{\"set\":\"changescene\"}"));
    }

    @Test
    void pickersAreNarrowedAndAControlledOneWaitsForTheManagingOrg() throws Exception {
        List<String> lines = run("orgbatch-entry-pickers");
        // With no managing org chosen, opening the reason picker yields only a tip and a cancelled
        // picker.
        assertEquals(List.of("tip: 请先选择组织体系管理组织。", "picker changereason cancelled"), after(lines, "{\"f7\":\"changereason\"}"));
        // containsAll ignores order and repeats, so these filters can come from several picker
        // openings in any order.
        assertTrue(lines.containsAll(List.of("picker filter: country.id = 86", "picker filter: id in [3001, 3002]",
            "picker filter: createorg = 1 OR (createorg is null)", "picker filter: orgchangetype.id = 1030 AND (id != 1070)",
            "picker filter: orgteamtype.fbasedataid = 1010", "picker filter: id not in [1010, 1020]",
            "picker filter: boid != 1001", "picker filter: oprsts = 1", "picker filter: adminorgtypestd in [1020, 1030, 1040]",
            "picker filter: structproject is not null", "picker safelevel of haos_safelevel")), lines::toString);
    }

    @Test
    void parentPickerFollowsTheBillsEffectiveDate() throws Exception {
        List<String> lines = run("orgbatch-entry-parent-picker");
        // future holds the lines that after returns for the parentorg picker input; that opening
        // uses the future-dated picker form with an effectdatefuture parameter.
        List<String> future = after(lines, "{\"f7\":\"parentorg\"}");
        assertTrue(future.get(0).startsWith("picker parentorg of haos_adminorgfuturef7 {effectdatefuture="), future::toString);
        // In both date and version filters, ids 1005 and 1006 are OR-ed in, so they pass whatever
        // their dates or version.
        assertTrue(future.containsAll(List.of("picker filter: boid not in [1000, 1001, 1002]",
            "picker filter: adminorgtype.adminorgtypestd in [1010, 1020, 1030]",
            "picker filter: bsed <= 2099-01-01 AND (bsled >= 2099-01-01) AND (datastatus in [0, 1, 2]) OR (id in [1005, 1006])",
            "picker filter: iscurrentversion = 0 OR (id in [1005, 1006])")), future::toString);
        // lastIndexOf finds the final opening of the parent picker, so current covers only the
        // lines after it, which use the current-version picker.
        List<String> current = lines.subList(lines.lastIndexOf("> {\"f7\":\"parentorg\"}") + 1, lines.size());
        assertTrue(current.containsAll(List.of("picker parentorg of haos_adminorgdetail caption 上级行政组织", "picker filter: iscurrentversion = 1",
            "picker filter: boid not in [1000, 1001, 1002]", "picker filter: isvirtualorg != 1")), current::toString);
    }

    @Test
    void parentSetsCompanyIndexAndChartTypeAndABadIndexIsReset() throws Exception {
        List<String> lines = run("orgbatch-entry-parent-index");
        // Parent 1009 is also copied into belongcompany and gives index 1 and chart type 1020.
        // Parent 1000 gives index 5 and 1030.
        assertEquals(List.of("value parentorg = 1009", "value belongcompany = 1009", "value index = 1", "value chartchangetype = 1020"),
            after(lines, "{\"set\":\"parentorg\",\"value\":1009}"));
        assertEquals(List.of("value parentorg = 1000", "value belongcompany = 1000", "value index = 5", "value chartchangetype = 1030"),
            after(lines, "{\"set\":\"parentorg\",\"value\":1000}"));
        // Index 0 is outside 1–99999, so a tip appears and the index goes back to 5.
        assertEquals(List.of("value index = 0", "tip: 请输入1-99999的整数。", "value index = 5"), after(lines, "{\"set\":\"index\",\"value\":0}"));
    }

    @Test
    void areaCityAndStructureParentFollowUps() throws Exception {
        List<String> lines = run("orgbatch-entry-area-city-struct");
        // Both structure fields must have been cleared at some point in the run.
        assertTrue(lines.containsAll(List.of("value struct_parent_org = ", "value struct_long_name = ")));
        // Area 65 clears city and workplace. City 440300 sets the area to 86. The structure parent
        // 8001 yields a long name of names joined by underscores.
        assertEquals(List.of("value companyarea = 65", "value city = ", "value workplace = "), after(lines, "{\"set\":\"companyarea\""));
        assertEquals(List.of("value city = 440300", "value companyarea = 86"), after(lines, "{\"set\":\"city\""));
        assertEquals(List.of("value struct_parent_org = 8001", "value struct_long_name = 经营架构_华南大区_销售部"),
            after(lines, "{\"set\":\"struct_parent_org\""));
    }

    @Test
    void deletingCooperationRowsNeedsASelectionAndAYes() throws Exception {
        List<String> lines = run("orgbatch-entry-coop-delete");
        // A delete with nothing selected gives only a tip.
        assertEquals(List.of("tip: 请选中需要操作的行。"), after(lines, "{\"item\""));
        // The expected tail starts with this exact delete click, after rows 0 and 2 are selected.
        String delete = "> {\"item\":\"tb_del\",\"toolbar\":\"advcontoolbarap1\"}";
        // The deleted rows leave the selection, so a second delete needs a new one.
        assertEquals(List.of(delete, "confirm: 你已选中2条记录，删除后将不可恢复，是否继续？ [del_row]", "> {\"answer\":\"Yes\"}",
            "rows deleted from cooprelentryentity: [0, 2], 1 left", delete, "tip: 请选中需要操作的行。",
            "> {\"selectRows\":[0],\"entry\":\"cooprelentryentity\"}", delete, "confirm: 你已选中1条记录，删除后将不可恢复，是否继续？ [del_row]",
            "> {\"answer\":\"Yes\"}", "rows deleted from cooprelentryentity: [0], 0 left"),
            lines.subList(lines.indexOf("> {\"selectRows\":[0,2],\"entry\":\"cooprelentryentity\"}") + 1, lines.size()));
    }

    @Test
    void saveSwapsTeamsForTodaysVersionAndReturnsTheId() throws Exception {
        // The failing first save on the empty name must not be followed by any "returned to
        // parent" line.
        List<String> lines = run("orgbatch-entry-save");
        // A save failing on the empty name returns nothing.
        assertEquals(List.of("operation save on homs_batchorgentity", "operation save failed: name is required"),
            after(lines, "{\"operate\":\"save\"}"));
        // Cutting the lines at the name input makes after see only the second save, which stores
        // entry 4001 and passes its id back.
        assertEquals(List.of("operation save on homs_batchorgentity", "saved homs_batchorgentity 4001", "returned to parent: 4001"),
            after(lines.subList(lines.indexOf("> {\"set\":\"name\",\"value\":\"销售部\"}"), lines.size()), "{\"operate\":\"save\"}"));
        // saveandnew also passes 4001 back to the parent.
        assertTrue(after(lines, "{\"operate\":\"saveandnew\"}").contains("returned to parent: 4001"));
        // The stored entry's cooperation rows are mapped to their team ids, with "null" where a
        // row has no team.
        DynamicObject saved = Store.loadRef("homs_batchorgentity", 4001L);
        // The team whose dated versions all ended is left empty.
        assertEquals(Arrays.asList("5101", "null", "5103"), saved.getDynamicObjectCollection("cooprelentryentity").stream()
            .map(r -> String.valueOf(r.getDynamicObject("cooporgteam") == null ? null : r.getDynamicObject("cooporgteam").getPkValue()))
            .collect(Collectors.toList()));
    }

    @Test
    void changeDetailPreviewsTheEntrysChanges() throws Exception {
        List<String> lines = run("orgbatch-entry-change-detail");
        // The preview opens with changemap first and ends with bill status A, isDefault false and
        // entry id 4001.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("show form homs_orgchgdetailpreview {changemap=")
            && l.endsWith(", billstatus=A, isDefault=false, batchentityid=4001}")), lines::toString);
        assertTrue(lines.contains("list homs_orgchgdetailpreview: 4 rows"));
        // org is the prefix shared by the four detail rows of org 1001; only the changed field and
        // its before and after values differ.
        String org = "row 1001: name=营销中心, orglongname=华北公司|营销中心, orgchgentry.changescene.name=组织信息调整, "
            + "orgchgentry.changetype.name=信息变更, orgchgentry.changereason.name=职能调整, orgchgentry.subentryentity.changefield=";
        assertTrue(lines.containsAll(List.of(
            org + "名称, orgchgentry.subentryentity.beforevalue=销售部, orgchgentry.subentryentity.aftervalue=营销中心",
            org + "上级行政组织, orgchgentry.subentryentity.beforevalue=华南公司, orgchgentry.subentryentity.aftervalue=华北公司",
            org + "业务协作, orgchgentry.subentryentity.beforevalue=市场团队, orgchgentry.subentryentity.aftervalue=财务共享中心",
            org + "经营架构, orgchgentry.subentryentity.beforevalue=华北大区, orgchgentry.subentryentity.aftervalue=华南大区")), lines::toString);
    }

    @Test
    void changeDetailOfAnAuditedBillOpensTheStoredRecords() throws Exception {
        List<String> lines = run("orgbatch-entry-change-record");
        // chgdetailrefresh opens homs_rimlessquerylist filtered by bill 7001 and entry 4001, not
        // the preview form.
        assertEquals(List.of("operation chgdetailrefresh on homs_batchorgentity",
            "show form homs_rimlessquerylist {needshowsingle=true, billidfilter=7001, entryid=4001}"),
            after(lines, "{\"operate\":\"chgdetailrefresh\"}"));
    }
}
