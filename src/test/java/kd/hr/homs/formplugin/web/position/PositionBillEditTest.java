/*
 * Each test replays one position bill script with run and checks the form's reactions as output
 * lines. These cover field values, shown, hidden and locked controls, tips, modify locks on
 * homs_position, and numbers taken from or given back to the code rule. They also cover saves of
 * homs_positionbill. Some checks match ordered runs of lines that after returns for one input;
 * others only need lines present with containsAll.
 */
package kd.hr.homs.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.Transcripts.after;
import static standin.Transcripts.run;

import java.util.List;

import org.junit.jupiter.api.Test;

class PositionBillEditTest {

    @Test
    void viewFillsTheBillFromThePositionReadOnly() throws Exception {
        List<String> lines = run("position-view");
        // The exact parameter map of the opening: position 3001, no existing bill, readOnly, and a
        // caption of position and org names with their numbers.
        assertTrue(lines.contains("params {position=3001, hasPositionBill=false, operationStatus=readOnly, "
            + "hbss_entitytype_id=1021, caption=出纳（GW001）-财务部（A01）, currentObjectPKId=3001}"), lines::toString);
        assertTrue(lines.containsAll(List.of("tips parent (hover): 上级岗位须在本组织或上级组织内。",
            "value boid[0] = 8001", "value reporttype[0] = 1020", "value targetworkrole[0] = 5002",
            "shown: propertychange, reportchange", "hidden: changeinfoflexpanelap", "value joblevelrange = P3-P4",
            "view parent: 财务部/财务经理", "anchors: baseinfoflexpanelap 基本信息, jobinfoflexpanelap 职位信息, "
                + "dutyinfoflexpanelap 职责信息, qualinfoflexpanelap 任职要求, roleflexpanelap 协作关系")));
        // In the read-only view the modify button must never be shown.
        assertFalse(lines.contains("shown: bar_modify"));
    }

    @Test
    void aChangeRecordOpenKeepsItsChangeInfoAndHidesTheChangeButtons() throws Exception {
        List<String> lines = run("position-view-origin");
        assertTrue(lines.containsAll(List.of("value boid[0] = 8011", "hidden: bar_print", "shown: attachmentpanel",
            "anchors: baseinfoflexpanelap 基本信息, jobinfoflexpanelap 职位信息, dutyinfoflexpanelap 职责信息, "
                + "qualinfoflexpanelap 任职要求, roleflexpanelap 协作关系, attachmentpanel 附件",
            "hidden: bar_modify", "hidden: propertychange", "hidden: reportchange")), lines::toString);
        // A change record keeps its change description, so the field is never cleared.
        assertFalse(lines.contains("value changedesc = "));
    }

    @Test
    void createTakesANumberFromTheRuleAndGivesItBackOnLeaving() throws Exception {
        List<String> lines = run("position-create");
        assertTrue(lines.containsAll(List.of("value number = GW008", "locked: number", "value org = 101",
            "shown: positiontpl", "required: positiontpl", "value job = 6001", "value joblevelrange = P3-P4",
            "shown: attachmentpanel")), lines::toString);
        // With an empty effective date, save shows a tip and is cancelled before anything is
        // stored.
        assertEquals(List.of("operation save on homs_positionbill", "tip: 生效日期不能为空。", "operation save cancelled"),
            after(lines, "{\"operate\":\"save\"}"));
        // Closing without saving gives the unused number GW008 back to the code rule.
        assertTrue(after(lines, "{\"operate\":\"close\"}").contains("number GW008 given back to the code rule of homs_positionbill"));
    }

    @Test
    void fieldsCascadeFromAdminOrgCityCountryAndDate() throws Exception {
        List<String> lines = run("position-field-cascades");
        // A new admin org makes the form give back and fill in number GW003. It also sets city,
        // workplace and org from that admin org, and clears and hides the template.
        assertTrue(after(lines, "{\"set\":\"adminorg\",\"value\":2002}").containsAll(List.of(
            "number GW003 given back to the code rule of homs_positionbill", "value number = GW003", "value city = 10",
            "value workplace = 9002", "value org = 102", "value positiontpl = ", "hidden: positiontpl")), lines::toString);
        // City 21 also sets workplace 9003; country 65 clears the city; city 755 sets the country
        // to 86.
        assertEquals(List.of("value city = 21", "value workplace = 9003"), after(lines, "{\"set\":\"city\",\"value\":21}"));
        assertEquals(List.of("value countryregion = 65", "value city = "), after(lines, "{\"set\":\"countryregion\",\"value\":65}"));
        assertTrue(after(lines, "{\"set\":\"city\",\"value\":755}").contains("value countryregion = 86"));
        assertTrue(after(lines, "{\"set\":\"bsed\"").contains("value establishmentdate = 2025-03-01"));
        // Clearing the admin org clears org and hides the template again.
        assertTrue(after(lines, "{\"set\":\"adminorg\"}").containsAll(List.of("value org = ", "hidden: positiontpl")));
    }

    @Test
    void templateCopiesItsFieldsAndLocksThoseOutsideItsRange() throws Exception {
        List<String> lines = run("position-template");
        // Without a code rule the number stays open and the bill gets a random placeholder number.
        assertTrue(lines.contains("unlocked: number") && lines.stream().anyMatch(l -> l.matches("value billno = [A-Z0-9]{8}")),
            lines::toString);
        // Template 4001 copies duty, job and level range; job is locked and the other three fields
        // are unlocked.
        assertTrue(after(lines, "{\"set\":\"positiontpl\",\"value\":4001}").containsAll(List.of("value duty = 核算与报表",
            "value job = 6001", "value joblevelrange = P3-P4", "unlocked: joblevelscm, joblevelrange, duty",
            "locked: job")), lines::toString);
        // Template 4002 has no data, so the only reaction is the value and a tip.
        assertEquals(List.of("value positiontpl = 4002", "tip: 岗位模板的数据未找到，请重新选择岗位模板。"),
            after(lines, "{\"set\":\"positiontpl\",\"value\":4002}"));
        // Template 4003 locks the fields and tips that the managing org is empty or not permitted.
        assertTrue(after(lines, "{\"set\":\"positiontpl\",\"value\":4003}").containsAll(List.of(
            "locked: joblevelrange, duty, job", "tip: 职位体系管理组织为空或者没有岗位模板对应的职位体系管理组织的权限。")));
        // Clearing the template clears job and unlocks all three fields.
        assertTrue(after(lines, "{\"set\":\"positiontpl\"}").containsAll(List.of("value job = ",
            "unlocked: job, joblevelrange, duty")));
    }

    @Test
    void propertyChangeLocksThePositionAndConfirmsAChange() throws Exception {
        List<String> lines = run("position-property-change");
        // The first attempt fails because user 2 holds the modify lock.
        assertTrue(after(lines, "{\"operate\":\"propertychange\"}").contains("tip: 数据正被用户2锁定（modify），请稍后再试。"),
            lines::toString);
        // lastIndexOf picks the second attempt. It locks position 3001 for user 1, enters EDIT and
        // sets change type 1020. It also shows a pending-version tip for 5000 ms.
        List<String> change = after(lines.subList(lines.lastIndexOf("> {\"operate\":\"propertychange\"}"), lines.size()),
            "{\"operate\":\"propertychange\"}");
        assertTrue(change.containsAll(List.of("lock homs_position 3001 modify by user 1", "status EDIT",
            "shown: confirm, changeinfoflexpanelap", "locked: adminorg, establishmentdate", "value changetype = 1020",
            "tip: 此岗位存在待生效版本。 (5000 ms)", "locked: positiontpl")));
        // Submitting without an edit tips that nothing changed.
        assertTrue(after(lines, "{\"operate\":\"dochange\"}").contains("tip: 无信息变更，请确认。"));
        List<String> confirmed = after(lines, "{\"set\":\"duty\"");
        assertTrue(lines.containsAll(List.of("operation dochange options {changetype=propertychange}", "value modifier = 1",
            "success: 变更成功。", "operation refresh on homs_positionlist")));
        // Only the new duty value follows the edit; the change operation, modifier and success
        // lines are checked anywhere.
        assertEquals(List.of("value duty = 核算、报表与税务"), confirmed);
        // Closing releases the modify lock on position 3001.
        assertTrue(after(lines, "{\"operate\":\"close\"}").contains("unlock homs_position 3001 modify"));
    }

    @Test
    void reportChangeLeavesOnlyTheReportingEntries() throws Exception {
        List<String> lines = run("position-report-change");
        // The report change hides every panel but the reporting entries, including the anchor bar,
        // and sets change type 1030.
        assertTrue(after(lines, "{\"operate\":\"reportchange\"}").containsAll(List.of("status EDIT",
            "hidden: baseinfoflexpanelap, attachmentpanel, jobinfoflexpanelap, dutyinfoflexpanelap, qualinfoflexpanelap, "
                + "flexpanelrightcontainer", "hidden: anchorcontrolap", "value changetype = 1030")), lines::toString);
        assertTrue(after(lines, "{\"operate\":\"dochange\"}").containsAll(List.of(
            "operation dochange options {changetype=reportchange}", "saved homs_positionbill 900000002", "success: 变更成功。")));
    }

    @Test
    void futureAndReviseFlowsSaveWithTheNumberAsBillNumber() throws Exception {
        List<String> lines = run("position-future-change");
        // A later version, 3014, makes the future_modify button visible.
        assertTrue(lines.containsAll(List.of("value hisnewversion = 3014", "shown: future_modify")), lines::toString);
        assertTrue(after(lines, "{\"operate\":\"future_modify\"}").containsAll(List.of("hidden: future_modify, confirm",
            "shown: future_save", "unlocked: adminorg, establishmentdate")));
        // future_save writes billno before saving the bill and refreshing the position list.
        assertTrue(after(lines, "{\"operate\":\"future_save\"}").containsAll(List.of(
            "value billno = GW-FINANCE-SHENZHEN-ACCOUNT...", "saved homs_positionbill 900000001",
            "operation refresh on homs_positionlist")));
        List<String> revise = run("position-revise");
        // Before reviseedit, no anchor line appears and the attachment panel is never hidden.
        assertFalse(revise.subList(0, revise.indexOf("> {\"operate\":\"reviseedit\"}")).stream()
            .anyMatch(l -> l.startsWith("anchors") || l.startsWith("hidden: attachmentpanel")), revise::toString);
        assertTrue(after(revise, "{\"operate\":\"reviseedit\"}").containsAll(List.of("status EDIT",
            "tip: 此岗位存在待生效版本。 (5000 ms)")));
        // revisesave uses the position number GW001 as billno.
        assertTrue(after(revise, "{\"operate\":\"revisesave\"}").containsAll(List.of("value billno = GW001",
            "saved homs_positionbill 900000001")));
    }

    @Test
    void saveChecksDateAndChangeAndRestoresTheModifierOnFailure() throws Exception {
        List<String> lines = run("position-save");
        // modify locks position 3002 for user 1 and hides the modify button and right panel.
        assertTrue(after(lines, "{\"operate\":\"modify\"}").containsAll(List.of("lock homs_position 3002 modify by user 1",
            "status EDIT", "locked: establishmentdate", "hidden: bar_modify, flexpanelrightcontainer")), lines::toString);
        // && binds tighter than ||, so only "operation save" lines ending in " on
        // homs_positionbill" are dropped, and every other kind listed is kept.
        List<String> saves = lines.subList(lines.indexOf("> {\"set\":\"bsed\"}"), lines.size()).stream()
            .filter(l -> l.startsWith("tip: ") || l.startsWith("value modifier") || l.startsWith("saved ")
                || l.startsWith("operation save ") && !l.endsWith(" on homs_positionbill")).toList();
        // The trace: empty date cancels; modifier set to 1; save fails on the template; modifier
        // goes back to 2, is set to 1 again, and the save succeeds.
        assertEquals(List.of("tip: 生效日期不能为空。", "operation save cancelled", "value modifier = 1",
            "operation save options {changetype=modify}", "operation save failed: positiontpl is required",
            "value modifier = 2", "value modifier = 1", "operation save options {changetype=modify}",
            "saved homs_positionbill 900000002"), saves);
    }

    @Test
    void printPreviewsThePosition() throws Exception {
        List<String> lines = run("position-print");
        // printbill leads to printpreview and a preview of position 3002.
        assertEquals(List.of("operation printbill on homs_positionbill", "operation printpreview on homs_positionbill",
            "print preview of homs_positionbill 3002"), after(lines, "{\"operate\":\"printbill\"}"));
    }

    @Test
    void rangePickerSetsBoundsAndText() throws Exception {
        List<String> lines = run("position-ranges");
        // The range picker opens with scheme 6200, both bounds 0, and a callback to joblevelrange.
        assertTrue(lines.contains("show form hbpm_levelgraderange {range=joblevelrange, scm=6200, low=0, high=0} "
            + "callback joblevelrange"), lines::toString);
        // Returned data sets the low and high levels and the text M1-M3; closing without data
        // changes nothing.
        assertEquals(List.of("closed hbpm_levelgraderange", "value lowjoblevel = 6201", "value highjoblevel = 6203",
            "value joblevelrange = M1-M3"), after(lines, "{\"close\":true,\"returnData\""));
        assertEquals(List.of("closed hbpm_levelgraderange"), after(lines, "{\"close\":true}"));
        // A new level scheme clears the range text.
        assertTrue(after(lines, "{\"set\":\"joblevelscm\",\"value\":6300}").contains("value joblevelrange = "));
    }
}
