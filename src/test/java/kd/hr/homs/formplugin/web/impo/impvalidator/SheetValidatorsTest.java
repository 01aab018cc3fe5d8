package kd.hr.homs.formplugin.web.impo.impvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;
import standin.Host;

/**
 * The workbook of src/test/resources/import-validation.json, imported from the bill: each row is checked by its
 * sheet's validator, and the report gives its messages.
 */
class SheetValidatorsTest {

    private static List<String> report;

    @BeforeAll
    static void importWorkbook() throws Exception {
        report = Host.run(Path.of("src/test/resources/import-validation.json"));
    }

    /** The report lines of a sheet, as "row n: messages". */
    private static List<String> rows(String sheet) {
        String prefix = "import report " + sheet + " ";
        return report.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length()))
            .collect(Collectors.toList());
    }

    @Test
    void addRows() {
        // A parent number that is neither a stored org nor new in the file.
        assertEquals(List.of("row 5: 上级行政组织已停用或不存在，请修改"), rows("homs_batchorgentityadd"));
    }

    @Test
    void parentChangeRows() {
        // The loop D1 -> D11 -> D1 lies above D3: no loop message for D3, only the missing permission. D10 is moved
        // under D9 by an in-flight bill and by a future version: both passes report it. Above D2's new parent D14
        // lies the same loop, and an in-flight bill moves D14 under D2: the in-flight pass reports it.
        assertEquals(List.of("row 5: 不能选择自己或自己的下级行政组织为上级行政组织，请修改", "row 6: 行政组织“D3/外部部门”不在用户权限范围内，请修改",
            "row 7: 不能选择在途单据中自己的下级行政组织为上级行政组织，请修改; 不能选择未来调整为自己下级的行政组织为上级行政组织，请修改。",
            "row 8: 不能选择在途单据中自己的下级行政组织为上级行政组织，请修改"),
            rows("homs_batchorgentityparent"));
    }

    @Test
    void infoChangeRows() {
        assertEquals(List.of("row 5: 行政组织类型“部门”的下级行政组织类型只能为“[大区, 部门]”，请修改; 根组织的行政组织类型只能为“集团、公司”。",
            "row 6: 行政组织类型为“部门”不能填写“[公司类型]”"), rows("homs_batchorgentityinfo"));
    }

    @Test
    void disableRows() {
        // C2 gets children from two in-flight bills, B10 and B1. D6's people on duty are allowed by its managing
        // org's parameters, its enabled position is not (another org's parameter allows it).
        assertEquals(List.of("row 5: 单据“B10、B1”存在启用的下级组织，不允许停用", "row 6: 停用失败，存在启用中的岗位"),
            rows("homs_batchorgentitydisab"));
    }

    @Test
    void mergeAndSplitRows() {
        assertEquals(List.of("row 5: 合并前行政组织的编码和名称不匹配"), rows("homs_batchorgmerge"));
        // D6 is on the disable sheet.
        assertEquals(List.of("row 5: “D6/部门六”已存在“停用”中，不允许同时对组织进行多种变动操作; “D6”/“部门六”已存在停用组织中，不允许拆分组织"),
            rows("homs_batchorgsplit"));
    }

    @Test
    void extensionValidatorsRunForTheirSceneOnly() {
        BatchExtendValidator infoOnly = new BatchExtendValidator() {
            @Override
            public boolean isSupport(String scene) {
                return INFO_SCENE.equals(scene);
            }

            @Override
            public List<CalibratorBean> validate(ImportValidationModel model, List<CalibratorBean> errors) {
                return List.of(new CalibratorBean("ext", "已有%s条错误", new Object[]{errors.size()}));
            }
        };
        IValidator<ImportValidationModel> validator = (model, args) -> new ArrayList<>();
        List<CalibratorBean> errors = new ArrayList<>(List.of(new CalibratorBean("std", "标准错误", new Object[0])));
        validator.executeExtendValidator(null, List.of(infoOnly), errors, BatchExtendValidator.PARENT_SCENE);
        validator.executeExtendValidator(null, List.of(infoOnly), errors, BatchExtendValidator.INFO_SCENE);
        assertEquals(List.of("标准错误", "已有1条错误"),
            errors.stream().map(bean -> bean.getMessage("odc-homs-formplugin")).collect(Collectors.toList()));
    }
}
