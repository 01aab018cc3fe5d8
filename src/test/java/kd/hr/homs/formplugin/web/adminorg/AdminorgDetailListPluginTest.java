/*
 * Each test plays a named example of the admin-org list through Transcripts.run and checks its
 * transcript. In it, a line starting "> " begins a step and the lines after it are that step's
 * output. The tests cover the upgrade tips, the add, parent-change, info-change, stop and enable
 * operations with their refusal tips, and the pages other operations open. They also cover export
 * rows, the belong-company picker filter and the guard that cancels operations until a root org
 * exists.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Transcripts.run;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AdminorgDetailListPluginTest {

    /** The lines printed by the n-th step (from 1), up to the next step. */
    private static List<String> after(List<String> lines, int step) {
        // Indexes of all step lines, in transcript order; a step's output runs from the line after
        // it to the next step line or the end.
        List<Integer> steps = IntStream.range(0, lines.size()).filter(i -> lines.get(i).startsWith("> ")).boxed().collect(Collectors.toList());
        return lines.subList(steps.get(step - 1) + 1, step < steps.size() ? steps.get(step) : lines.size());
    }

    @Test
    void firstOpenShowsTheUpgradeTips() throws Exception {
        List<String> lines = run("adminorg-list-tips");
        // Counting exact matches makes a second showing of the tips form fail the test.
        assertEquals(1, lines.stream().filter("show form homs_leadupgrade_tips {}"::equals).count());
    }

    @Test
    void addNewRefusesDisabledAndToBeDisabledParents() throws Exception {
        List<String> lines = run("adminorg-list-addnew");
        // With no parent chosen, the add page gets parentorg 0, an empty master_org and type std
        // 1040. With parent 1 it gets type std 1020 and master_org 100.
        assertTrue(lines.contains("show form homs_orgfastchgadd {adminOrgTypeStdId=1040, parentorg=0, master_org=} callback addnew"));
        // Disabled and to-be-disabled parents are each refused with a tip naming the org.
        assertTrue(lines.contains("tip: “市场部”已停用，不能在该组织下新增组织。"));
        assertTrue(lines.contains("tip: “客服部”待停用，不能在该组织下新增组织。"));
        assertTrue(lines.contains("show form homs_orgfastchgadd {adminOrgTypeStdId=1020, parentorg=1, master_org=100} callback addnew"));
    }

    @Test
    void listShowsCurrentVersionsOnly() throws Exception {
        List<String> lines = run("adminorg-list-parentchg");
        // The second line is the list header. Eight rows, without rows 105 and 203, means only
        // current versions are listed.
        assertEquals("list homs_adminorgdetail: 8 rows", lines.get(1));
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("row 105:") || l.startsWith("row 203:")));
    }

    @Test
    void parentChangeRunsItsChecksInOrder() throws Exception {
        List<String> lines = run("adminorg-list-parentchg");
        // Step 2's whole output is the operation line and the single-row tip, so nothing else runs
        // after that refusal.
        assertEquals(List.of("operation parentchg on homs_adminorgdetail", "tip: 只能选择一条数据。"), after(lines, 2));
        // The even steps from 4 to 14 each fail one check, in this order: data-range permission,
        // root org, disabled org, pending future data, an open bill and a running task. Index 1
        // skips the operation line.
        assertEquals("tip: 没有行政组织“海外部”数据范围权限。", after(lines, 4).get(1));
        assertEquals("tip: 不能对根组织进行“调整上级”。", after(lines, 6).get(1));
        assertEquals("tip: 组织已停用，不能进行“调整上级”的操作。", after(lines, 8).get(1));
        assertEquals("tip: “市场部”有未来2027-01-01的待生效数据，需要将未来生效的数据撤销后才可调整上级。", after(lines, 10).get(1));
        assertEquals("tip: “财务部”已存在单据“ZZBG-001”中，请先等单据生效后再操作。", after(lines, 12).get(1));
        assertEquals("tip: 所选组织有执行中的操作任务，请等任务完成后再操作。", after(lines, 14).get(1));
        // Step 16 passes every check and opens the parent-change page with the org's id and name.
        assertEquals("show form homs_orgfastchgparent {orgid=3, orgname=销售部}", after(lines, 16).get(1));
    }

    @Test
    void infoChangeRefreshesTheListOnlyAfterASave() throws Exception {
        List<String> lines = run("adminorg-list-infochg");
        assertEquals("tip: 只能选择一条数据。", after(lines, 2).get(1));
        assertEquals("tip: 组织已停用，不能进行“信息变更”的操作。", after(lines, 4).get(1));
        // The info change page opens with the infochg_callback.
        assertEquals("show form homs_orgfastchginfo {orgid=3, orgname=销售部} callback infochg_callback", after(lines, 6).get(1));
        // Closing the page at step 7 prints only the close, so the list is not refreshed.
        assertEquals(List.of("closed homs_orgfastchginfo"), after(lines, 7));
        // Step 10, after a save, refreshes the list.
        assertEquals("operation refresh on homs_adminorgdetail", after(lines, 10).get(1));
    }

    @Test
    void stopUseStopsHardOrOffersTheOrgsThatPass() throws Exception {
        List<String> lines = run("adminorg-list-stopuse");
        // Stop-use is refused when nothing is selected, for the root org, for orgs under different
        // management orgs, and for pending future data of the org (step 8) or its children (step
        // 10).
        assertEquals("tip: 请选择需要停用的组织。", after(lines, 2).get(1));
        assertEquals("tip: 不能停用根组织。", after(lines, 4).get(1));
        assertEquals("tip: 需要选择同一个组织体系管理组织下的行政组织进行“停用”操作。", after(lines, 6).get(1));
        assertTrue(after(lines, 8).get(1).startsWith("tip: “客服部”有未来2027-01-01的待生效数据"));
        // Both future children of the parent are named.
        String futureChildren = after(lines, 10).get(1);
        assertTrue(futureChildren.contains("“华南销售部”") && futureChildren.contains("“华南研发部”"), futureChildren);
        // An org with staff asks for confirmation.
        assertTrue(after(lines, 12).get(1).startsWith("confirm: 销售部下存在在职人员，是否停用？"));
        // Step 13's whole output is the disable page for org 3 alone.
        assertEquals(List.of("show form homs_orgfastchgdisable {orgids=[3]} callback stopuse_callback"), after(lines, 13));
        // Joined so one check can search the step's whole output, where orgs that fail for
        // different reasons are listed together.
        String confirm = String.join("\n", after(lines, 15));
        assertTrue(confirm.contains("[市场部]已停用，不能再次停用。") && confirm.contains("研发部：存在启用中的岗位，不允许停用。")
            && confirm.contains("“财务部”已存在单据“ZZBG-001”的“停用组织”中"), confirm);
        // Step 16 then opens the disable page for org 10 only, the org that passed.
        assertEquals(List.of("show form homs_orgfastchgdisable {orgids=[10]} callback stopuse_callback"), after(lines, 16));
        assertEquals("operation refresh on homs_adminorgdetail", after(lines, 18).get(1));
        // A parent with enabled children is refused, with the children listed in brackets.
        assertTrue(after(lines, 20).get(1).startsWith("tip: “华东公司”下存在启用的下级组织“[销售部],[研发部],[财务部],[客服部],[海外部],[行政部]”，不能停用。"));
        // Some tips end with \r\n, so they are compared whole rather than by prefix.
        assertEquals("tip: 没有行政组织“[海外部]”数据范围权限。\r\n", after(lines, 22).get(1));
        assertEquals("show form homs_orgfastchgdisable {orgids=[10]} callback stopuse_callback", after(lines, 24).get(1));
        // Steps 27 and 30 refuse for a running task and for missing stop permission.
        assertEquals("tip: 所选组织有执行中的操作任务，请等任务完成后再操作。", after(lines, 27).get(1));
        assertEquals("tip: 您没有停用组织的权限。", after(lines, 30).get(1));
    }

    @Test
    void enableUseRefusesEnabledOrgsAndDisabledParents() throws Exception {
        List<String> lines = run("adminorg-list-enableuse");
        // Enable is refused for an enabled org, a disabled parent, a parent disabled in a pending
        // bill and missing data-range permission; each tip ends with \r\n.
        assertEquals("tip: [销售部]已启用，不允许再次启用。\r\n", after(lines, 2).get(1));
        assertEquals("tip: [市场一组]的上级行政组织已停用，不能启用。\r\n", after(lines, 4).get(1));
        assertEquals("tip: “客服一组”的上级行政组织“客服部”在申请单“ZZBG-001”中被停用，不允许启用。\r\n", after(lines, 6).get(1));
        assertEquals("tip: 没有行政组织“[海外部]”数据范围权限。\r\n", after(lines, 8).get(1));
        // Step 11 opens the enable page for all three orgs and step 12 refreshes the list; step 14
        // opens it for org 14 alone.
        assertEquals(List.of("show form homs_orgfastchgenable {orgids=[5, 12, 14]} callback enable_callback"), after(lines, 11));
        assertEquals("operation refresh on homs_adminorgdetail", after(lines, 12).get(1));
        assertEquals("show form homs_orgfastchgenable {orgids=[14]} callback enable_callback", after(lines, 14).get(1));
    }

    @Test
    void otherOperationsOpenTheirPages() throws Exception {
        List<String> lines = run("adminorg-list-pages");
        // A revise without a row only shows a tip, while the other operations open their pages
        // with the focused org where they take one.
        assertTrue(lines.contains("tip: 请选择一条数据进行修订。"));
        assertTrue(lines.contains("show form homs_adminorgrevise {orgid=3, orgname=销售部}"));
        assertTrue(lines.contains("show form homs_chargepersonset {adminorgid=3}"));
        assertTrue(lines.contains("show form homs_chargepersonimport {}"));
        assertTrue(lines.contains("show form homs_chargepersonimportdetail {}"));
        // The charge-person log opens and then gets two list filters, by admin org id 3 and by org
        // 100, in that order.
        assertEquals(List.of("show form hrpi_chargepersonlog {}", "list filter: adminorg.id in [3]", "list filter: adminorg.org in [100]"),
            after(lines, 10).subList(1, 4));
        assertTrue(lines.contains("show form homs_orgoperatewizard {id=7002}"));
    }

    @Test
    void rowOperationsNeedASelectedRow() throws Exception {
        List<String> lines = run("adminorg-list-pages");
        // The first two steps stop with a tip because no row is selected.
        assertEquals(List.of("operation revise on homs_adminorgdetail", "tip: 请选择要执行的数据。"), after(lines, 1));
        assertEquals(List.of("operation showchargeperson on homs_adminorgdetail", "tip: 请选择要执行的数据。"), after(lines, 2));
    }

    @Test
    void aRowDoubleClickOpensItsOrgDetailForm() throws Exception {
        List<String> lines = run("adminorg-list-pages");
        // The double-click shows the edit form on org 3, hides the right panel and sets the title
        // from the org name, in that order.
        assertEquals(List.of("show homs_adminorgdetailedit 3", "open homs_adminorgdetailedit", "hidden: rightflexpanelap", "title: 组织快速维护-销售部"),
            after(lines, 12));
    }

    @Test
    void exportAddsOrgTypeDataAndCooperationRows() throws Exception {
        List<String> lines = run("adminorg-list-export");
        // Export rows carry the org-type columns and the group's vision and mission; columns
        // without a value print empty.
        assertTrue(lines.contains("export row 1: number=G01, name=星河集团, parentorg=, enable=1, companytype=, industrytype=, departmenttype=, "
            + "groupvision=成为行业领先的服务商, groupmission=让客户更成功"));
        assertTrue(lines.contains("export row 2: number=C01, name=华东公司, parentorg=1, enable=1, companytype=有限责任公司, industrytype=制造业, "
            + "departmenttype=, groupvision=, groupmission="));
        assertTrue(lines.contains("export row 3 cooprelentryentity: coopreltyp=31, cooporgteam=41, cooprelteamtype=, ceffectdate=, cooprelid="));
        // Row 3 gets exactly one cooperation entry row.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("export row 3 cooprelentryentity")).count());
    }

    @Test
    void belongCompanyPickerOffersGroupsAndCompanies() throws Exception {
        List<String> lines = run("adminorg-list-filter");
        // The belong-company picker is filtered to type stds 1010 and 1020, while the parent-org
        // picker prints no filter.
        assertEquals(List.of("picker belongcompany.name", "picker filter: adminorgtype.adminorgtypestd.id in [1010, 1020]"), after(lines, 1));
        assertEquals(List.of("picker parentorg.name"), after(lines, 2));
    }

    @Test
    void everyOperationWaitsForTheRootOrg() throws Exception {
        List<String> lines = run("adminorg-list-rootguard");
        // Without a root org each operation prints the init tip and is cancelled; the cancel line
        // is also the third line of steps 3 and 5.
        assertEquals(List.of("operation parentchg on homs_adminorgdetail", "tip: 请先初始化根行政组织。", "operation parentchg cancelled"), after(lines, 2));
        assertEquals("operation stopuse cancelled", after(lines, 3).get(2));
        assertEquals("operation addnew cancelled", after(lines, 5).get(2));
        // No add page ever opens.
        assertFalse(lines.stream().anyMatch(l -> l.startsWith("show form homs_orgfastchgadd")));
    }
}
