package kd.hr.homs.formplugin.web.impo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.homs.formplugin.web.impo.importdata.MultiEntityCallOp;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;
import standin.Host;

/**
 * The import jobs of the batch org-change bill, each run from its example: the bill's donothing_import, the upload
 * on the import page, its report, the saved entries and the bill's refresh when the page closes.
 */
class MultiSheetImportProcessPluginTest {

    /** The lines that start with one of the prefixes. */
    private static List<String> lines(List<String> transcript, String... prefixes) {
        return transcript.stream().filter(line -> List.of(prefixes).stream().anyMatch(line::startsWith)).collect(Collectors.toList());
    }

    private static List<String> report(List<String> transcript) {
        return lines(transcript, "import report ", "import: ");
    }

    @Test
    void newOrgsAreSavedWithIdsParentAndIndexAndBadRowsReported() throws Exception {
        List<String> transcript = Host.run(Path.of("examples/import-add.json"));
        assertEquals(List.of("import report homs_batchorgentityadd row 8: 行政组织编码“N03”已存在，请修改",
            "import report homs_batchorgentityadd row 9: 成立日期应早于或等于组织调整生效日期",
            "import: 3 rows imported, 2 rows failed"), report(transcript));
        List<String> saved = lines(transcript, "saved homs_batchorgentity ");
        assertEquals(3, saved.size());
        // N01 under C1 (children up to index 1) gets a new org id, C1's corporate org and the next index; N02 under
        // the new N01 gets the same corporate org and index 1; N03 keeps the index of its cell.
        assertTrue(saved.get(0).contains("number=N01, name=市场部, establishmentdate=2025-06-01, parentorg=2, adminorgtype=1040,"
            + " org=100, adminorg=900000002, corporateorg=100, bsed=2025-06-01, orgid=900000002, bsled=2999-12-31, billid=1001, importbatch=900000001,"
            + " sequence=1"), saved.get(0));
        assertTrue(saved.get(0).endsWith("creator=1, issyspreset=0, index=2, adminorgboid=2"), saved.get(0));
        assertTrue(saved.get(1).endsWith("parentorg=900000002, index=1, adminorgboid=900000002"), saved.get(1));
        assertTrue(saved.get(1).contains("corporateorg=100"), saved.get(1));
        assertTrue(saved.get(2).contains("index=8"), saved.get(2));
        assertEquals(List.of("value add_number[0] = N01", "value add_parentorg[0] = 2", "value add_number[1] = N02",
            "value add_parentorg[1] = 900000002", "value add_number[2] = N03", "value add_parentorg[2] = 2",
            "app cache of homs: homs_orgbatchchgbill_import_succeed removed"),
            lines(transcript, "value add_number", "value add_parentorg", "app cache of homs: homs_orgbatchchgbill_import_succeed removed"));
    }

    @Test
    void parentInfoAndDisableRowsFollowTheirSheetRules() throws Exception {
        List<String> transcript = Host.run(Path.of("examples/import-changes.json"));
        // Parent-change row 8: its new parent D8 is disabled by bill B002, in approval (F). Parent-change row 9, info
        // row 7 and disable row 8 name an org or an org type that matches nothing. Info row 8 makes the root a
        // department over companies (no region types exist). The merge row lists D4, changed by info row 5.
        assertEquals(List.of("import report homs_batchorgentityparent row 6: 不能选择自己或自己的下级行政组织为上级行政组织，请修改",
            "import report homs_batchorgentityparent row 7: 调整后上级行政组织未变化",
            "import report homs_batchorgentityparent row 8: 上级行政组织存在在途单停用业务，请修改",
            "import report homs_batchorgentityparent row 9: 行政组织已停用或不存在，请修改",
            "import report homs_batchorgentityinfo row 6: 变更信息不允许调整上级行政组织",
            "import report homs_batchorgentityinfo row 7: 行政组织类型已停用或不存在，请修改",
            "import report homs_batchorgentityinfo row 8: 行政组织类型“部门”的下级行政组织类型只能为“[部门]”，请修改; 根组织的行政组织类型只能为“集团、公司”。",
            "import report homs_batchorgentitydisab row 6: 停用失败，存在启用中的下级组织",
            "import report homs_batchorgentitydisab row 7: 存在在职人员人数：1，不允许停用",
            "import report homs_batchorgentitydisab row 8: 行政组织已停用或不存在，请修改",
            "import report homs_batchorgmerge row 5: “D4/财务部”已存在“变更信息”中，不允许同时对组织进行多种变动操作",
            "import: 3 rows imported, 11 rows failed"), report(transcript));
        // The disable entry keeps the org's number.
        assertTrue(lines(transcript, "saved ").get(0).endsWith("number=D5, orgoriname=行政部, oriparentorg=3"));
        // Columns left out of the file come from the org's stored version; the old name and parent are kept, and the
        // org's current cooperation relation is copied as one entry row (with no pk of its own yet).
        assertTrue(lines(transcript, "saved ").get(2).contains("name=财务共享部, simplename=财务共享, adminorg=15"));
        assertTrue(lines(transcript, "saved ").get(2).endsWith("number=D4, parentorg=3, establishmentdate=2020-01-01, index=2,"
            + " orgoriname=财务部, oriparentorg=3, cooprelentryentity=[null]"));
        assertEquals(List.of("value disable_adminorg[0] = 16", "value parent_adminorg[0] = 12", "value info_adminorg[0] = 15",
            "tab tabap: tabpage_parent active"), lines(transcript, "value ", "tab "));
    }

    @Test
    void mergeAndSplitRowsAreCheckedAndSaved() throws Exception {
        List<String> transcript = Host.run(Path.of("examples/import-merge-split.json"));
        assertEquals(List.of("import report homs_batchorgmerge row 6: 不允许将组织“人事部”合并为组织本身，请填写更多合并前组织。",
            "import report homs_batchorgmerge row 7: D9已停用或不存在，请修改",
            "import report homs_batchorgsplit row 6: “D5/行政部”已存在“合并”中，不允许同时对组织进行合并拆分",
            "import report homs_batchorgentityinfo row 5: “D5/行政部”已存在“拆分”中，不允许同时对组织进行多种变动操作",
            "import: 6 rows imported, 4 rows failed"), report(transcript));
        // N1 and N2, new orgs of the add sheet, get the ids 900000002 and 900000003: a merge into N1 and a split into
        // N2 keep them. D5, merged into D4, is on the info sheet too: the merge keeps it once, by its id.
        assertEquals(List.of("saved homs_batchorgentity 900000006: changetype=1050, beforemerge_org=[15,16], aftermerge_org=15,"
            + " org=100, billid=1001, importbatch=900000001, sequence=3, mergesplitstatus=2",
            "saved homs_batchorgentity 900000007: changetype=1050, beforemerge_org=[19,20], org=100, billid=1001,"
            + " importbatch=900000001, aftermerge_org=900000002, sequence=4, mergesplitstatus=2",
            "saved homs_batchorgentity 900000008: changetype=1060, beforesplit_org=14, aftersplit_org=[13,12], org=100,"
            + " billid=1001, importbatch=900000001, sequence=5, mergesplitstatus=2",
            "saved homs_batchorgentity 900000009: changetype=1060, beforesplit_org=21, aftersplit_org=[900000003,22], org=100,"
            + " billid=1001, importbatch=900000001, sequence=6, mergesplitstatus=2"), lines(transcript, "saved ").subList(2, 6));
        assertEquals(List.of("value merge_aftermerge_org[0] = 15", "value merge_aftermerge_org[1] = 900000002",
            "value split_beforesplit_org[0] = 14", "value split_beforesplit_org[1] = 21"),
            lines(transcript, "value merge_aftermerge_org", "value split_beforesplit_org"));
    }

    @Test
    void saveErrorsGoToTheirRowsAndRowsWithoutEntityAreLeftOut() {
        // Row 5 has no entity; row 6 fails with its own error and one that names no row.
        ImportLogger logger = new ImportLogger();
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        failed.getAllErrorOrValidateInfo().add(new OperateErrorInfo("编码重复", 12L));
        failed.getAllErrorOrValidateInfo().add(new OperateErrorInfo("保存失败", null));
        MultiEntityCallOp.callOpSave(Map.of("homs_batchorgentityadd", logger), operation -> List.of(failed),
            new ArrayList<>(List.of(row(5, null, logger), row(6, 12L, logger))));
        assertEquals(List.of("编码重复", "保存失败"), logger.getLogCache().get(6).stream().map(ImportLogger.ImportLog::getMessage)
            .collect(Collectors.toList()));
        // Row 8 is saved.
        ImportLogger savedLogger = new ImportLogger();
        OperationResult saved = new OperationResult();
        saved.getSuccessPkIds().add(13L);
        MultiEntityCallOp.callOpSave(Map.of("homs_batchorgentityadd", savedLogger), operation -> List.of(saved),
            new ArrayList<>(List.of(row(7, null, savedLogger), row(8, 13L, savedLogger))));
        assertTrue(savedLogger.getLogCache().isEmpty());
        assertEquals(List.of("8-8"), savedLogger.getDelRows().stream().map(rows -> rows[0] + "-" + rows[1]).collect(Collectors.toList()));
    }

    /** An add-sheet row at the Excel row, with an entity of the id (none without an id). */
    private static MultiSheetRowData row(int rownum, Long id, ImportLogger logger) {
        DynamicObject entity = null;
        if (id != null) {
            entity = new DynamicObject(MetadataServiceHelper.getDataEntityType("homs_batchorgentityadd"));
            entity.set("id", id);
            entity.set("billid", 1001L);
        }
        return new MultiSheetRowData("homs_batchorgentityadd", entity, new ImportBillData(new JSONObject(), rownum, rownum), rownum, logger);
    }

    @Test
    void anOrgOnTwoSheetsOrAlreadyOnTheBillIsRefused() throws Exception {
        List<String> transcript = Host.run(Path.of("examples/import-file-checks.json"));
        assertEquals(List.of("import report homs_batchorgentityparent row 6: 行政组织（D5/行政部）已存在“停用”页签中。",
            "import report homs_batchorgentityinfo row 6: “D2/市场部”已存在“调整上级”中，不允许同时对组织进行多种变动操作",
            "import: 3 rows imported, 2 rows failed"), report(transcript));
        // The stored entries' sequence is continued.
        assertTrue(lines(transcript, "saved ").get(0).contains("sequence=3"));
        // N02's parent N01 is a new org of an add entry already on the bill: N02 is saved under N01's org id.
        assertTrue(lines(transcript, "saved ").get(2).endsWith("parentorg=800001, index=1, adminorgboid=800001"));
    }

    @Test
    void theBillShowsTheImportAndASecondImportOfTheSameFileIsRefused() throws Exception {
        List<String> transcript = Host.run(Path.of("examples/import-again.json"));
        // Row 7's establishment date is the add sheet's rule, asserted with import-add.
        assertEquals(List.of("import: 5 rows imported, 1 rows failed",
            "import report homs_batchorgentityadd row 5: 行政组织编码“N01”在单据分录中已存在。",
            "import report homs_batchorgentityadd row 6: 行政组织编码“N02”在单据分录中已存在。; 上级行政组织已停用或不存在，请修改",
            "import report homs_batchorgentityparent row 5: 行政组织（D2/市场部）已存在“调整上级”页签中。",
            "import report homs_batchorgentitydisab row 5: 行政组织（D4/财务部）已存在“停用”页签中。",
            "import report homs_batchorgentitydisab row 6: 行政组织（D7/采购部）已存在“停用”页签中。",
            "import: 0 rows imported, 6 rows failed"), lines(transcript, "import: ", "import report homs_batchorgentityadd row 5",
            "import report homs_batchorgentityadd row 6", "import report homs_batchorgentityparent", "import report homs_batchorgentitydisab"));
        assertEquals(List.of("app cache of homs: homs_orgbatchchgbill_import_succeed = true",
            "app cache of homs: homs_orgbatchchgbill_import_succeed = false"),
            lines(transcript, "app cache of homs: homs_orgbatchchgbill_import_succeed ="));
        // Both closes refresh the bill with the same stored entries.
        List<String> shown = lines(transcript, "value ");
        assertEquals(List.of("value disable_adminorg[0] = 15", "value disable_adminorg[1] = 18", "value add_adminorg[0] = 900000002",
            "value add_number[0] = N01", "value add_parentorg[0] = 2", "value add_adminorg[1] = 900000003", "value add_number[1] = N02",
            "value add_parentorg[1] = 900000002", "value parent_adminorg[0] = 12"), shown.subList(0, 9));
        assertEquals(shown.subList(0, 9), shown.subList(9, 18));
    }
}
