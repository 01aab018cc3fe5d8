package kd.hr.homs.formplugin.web.impo.impvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

/**
 * The rows of src/test/resources/import-validation.json, each checked by its sheet's validator through
 * ImportValidationService; the messages are those the import reports for the row.
 */
class SheetValidatorsTest {

    private static final String SCENARIO = "src/test/resources/import-validation.json";

    private static ImportFixture fixture;

    @BeforeAll
    static void validate() throws Exception {
        fixture = new ImportFixture(SCENARIO, List.of());
    }

    @Test
    void addRows() {
        assertEquals(List.of("成立日期应早于或等于组织调整生效日期"), fixture.messages("homs_batchorgentityadd", 5));
        assertEquals(List.of("上级行政组织已停用或不存在，请修改"), fixture.messages("homs_batchorgentityadd", 6));
    }

    @Test
    void parentChangeRows() {
        assertEquals(List.of("调整后上级行政组织未变化"), fixture.messages("homs_batchorgentityparent", 5));
        assertEquals(List.of("不能选择自己或自己的下级行政组织为上级行政组织，请修改"), fixture.messages("homs_batchorgentityparent", 6));
        // The loop D1 -> D11 -> D1 lies above D3: no message for D3, only the missing permission.
        assertEquals(List.of("行政组织“D3/外部部门”不在用户权限范围内，请修改"), fixture.messages("homs_batchorgentityparent", 7));
        // D10 is moved under D9 by an in-flight bill and by a future version: both passes report it.
        assertEquals(List.of("不能选择在途单据中自己的下级行政组织为上级行政组织，请修改", "不能选择未来调整为自己下级的行政组织为上级行政组织，请修改。"),
            fixture.messages("homs_batchorgentityparent", 8));
    }

    @Test
    void infoChangeRows() {
        assertEquals(List.of("变更信息不允许调整上级行政组织"), fixture.messages("homs_batchorgentityinfo", 5));
        assertEquals(List.of("行政组织类型“部门”的下级行政组织类型只能为“[大区, 部门]”，请修改", "根组织的行政组织类型只能为“集团、公司”。"),
            fixture.messages("homs_batchorgentityinfo", 6));
        assertEquals(List.of("行政组织类型为“部门”不能填写“[公司类型]”"), fixture.messages("homs_batchorgentityinfo", 7));
    }

    @Test
    void disableRows() {
        assertEquals(List.of("停用失败，存在启用中的下级组织"), fixture.messages("homs_batchorgentitydisab", 5));
        assertEquals(List.of("单据“B10、B1”存在启用的下级组织，不允许停用"), fixture.messages("homs_batchorgentitydisab", 6));
        assertEquals(List.of("存在在职人员人数：1，不允许停用", "停用失败，存在启用中的岗位"), fixture.messages("homs_batchorgentitydisab", 7));
    }

    @Test
    void mergeAndSplitRows() {
        assertEquals(List.of("合并前行政组织的编码和名称不匹配"), fixture.messages("homs_batchorgmerge", 5));
        assertEquals(List.of("“D6”/“部门六”已存在停用组织中，不允许拆分组织"), fixture.messages("homs_batchorgsplit", 5));
    }

    @Test
    void extensionValidatorsRunForTheirSceneOnly() throws Exception {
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
        ImportFixture extended = new ImportFixture(SCENARIO, List.of(infoOnly));
        assertEquals(List.of("变更信息不允许调整上级行政组织", "已有1条错误"), extended.messages("homs_batchorgentityinfo", 5));
        assertEquals(List.of("调整后上级行政组织未变化"), extended.messages("homs_batchorgentityparent", 5));
    }
}
