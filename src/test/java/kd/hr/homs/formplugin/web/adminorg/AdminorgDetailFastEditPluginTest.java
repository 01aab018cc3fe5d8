/*
 * Each test plays one example of the org fast-edit form and checks the transcript. It covers which
 * change panels opening hides and the cooperation rows it fills. It also covers the tips shown
 * before a change page opens and the edit form closes.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Host;

class AdminorgDetailFastEditPluginTest {

    @Test
    void openingADisabledOrgHidesTheChangesAndFillsItsCooperation() throws Exception {
        List<String> lines = Host.run(Path.of("examples/adminorg-fastedit-open.json"));
        // The second and third lines are the hides; a disabled org hides both the info and parent
        // change panels before the right panel.
        assertEquals(List.of("hidden: info_chg, parent_chg", "hidden: rightflexpanelap"), lines.subList(1, 3));
        assertTrue(lines.containsAll(List.of("value cooprelteamtype[0] = 51", "value cooprelid[1] = 62", "title: 组织快速维护-市场部")));
        // The relation that takes effect later is not among the current ones.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("value cooprelid[2]")));
    }

    @Test
    void theRootOrgHidesOnlyTheParentChange() throws Exception {
        List<String> lines = Host.run(Path.of("examples/adminorg-fastedit-root.json"));
        // The root keeps the info change panel; only parent_chg is hidden.
        assertEquals(List.of("hidden: parent_chg", "hidden: rightflexpanelap"), lines.subList(1, 3));
        // The last two lines are the info change page, opened with the org's id and name, and then
        // the edit form's close, in that order.
        assertEquals(List.of("show form homs_orgfastchginfo {orgid=1, orgname=星河集团}", "closed homs_adminorgdetailedit"),
            lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void changesWaitForTasksAndBillsThenOpenTheirPage() throws Exception {
        List<String> lines = Host.run(Path.of("examples/adminorg-fastedit-change.json"));
        // A running operation task, a disabled org and an org already in a bill each yield their
        // own tip.
        assertTrue(lines.contains("tip: 所选组织有执行中的操作任务，请等任务完成后再操作。"));
        assertTrue(lines.contains("tip: 组织已停用，不能进行“调整上级”的操作。"));
        assertTrue(lines.contains("tip: “销售部”已存在单据“ZZBG-001”中，请先等单据生效后再操作。"));
        assertEquals(List.of("show form homs_orgfastchgparent {orgid=3, orgname=销售部}", "closed homs_adminorgdetailedit"),
            lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void aFutureVersionIsStaleForParentChangeAndOpensItsPendingChange() throws Exception {
        List<String> lines = Host.run(Path.of("examples/adminorg-fastedit-future.json"));
        // The future version shows the relation that takes effect with it, not the current one.
        assertTrue(lines.containsAll(List.of("value cooporgteam[0] = 42", "value cooprelid[0] = 63")), lines::toString);
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("value cooprelid[1]")));
        // A future version counts as stale for a parent change, so its tip asks for a refresh.
        assertTrue(lines.contains("tip: “销售部”已被更改，您需要重新刷新，基于该组织的最新信息进行操作。"));
        assertTrue(lines.contains("error: Bill entry data exist exception"));
        // The parent change opens for org 103, and then the future edit form closes, not the
        // current one.
        assertEquals(List.of("show form homs_orgfastchgparent {orgid=103, orgname=销售中心}", "closed homs_adminorgdetailfutureedit"),
            lines.subList(lines.size() - 2, lines.size()));
    }
}
