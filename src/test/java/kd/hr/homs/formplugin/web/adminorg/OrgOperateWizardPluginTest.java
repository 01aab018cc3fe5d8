/*
 * Plays the operate-task examples of the org operation wizard and checks the step bar, description
 * label and banner at each client callback. One task finishes; the other fails and is then
 * terminated.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Host;

class OrgOperateWizardPluginTest {

    @Test
    void showsProgressAndFollowsTheStoreAtEachCallback() throws Exception {
        List<String> lines = Host.run(Path.of("examples/operate-task-progress.json"));
        // The wizard line lists the five steps with their statuses and then the current step;
        // while the task runs, the third step is in process.
        String running = "wizard wizardap: 数据校验=finish, 保存组织=finish, 组织生效=process, 同步数据=wait, 处理完成=wait; "
            + "current 组织生效 (process)";
        String done = "wizard wizardap: 数据校验=finish, 保存组织=finish, 组织生效=finish, 同步数据=finish, 处理完成=finish; "
            + "current 处理完成 (finish)";
        // savestatus 5 is finished too, as the banner shows it.
        assertEquals(List.of(running, running, done, done),
            lines.stream().filter(l -> l.startsWith("wizard ")).collect(Collectors.toList()), lines::toString);
        assertEquals(List.of("label operate_description: 处理中，请稍等。", "label operate_description: 处理中，请稍等。",
            "label operate_description: 处理完成", "label operate_description: 处理完成"),
            lines.stream().filter(l -> l.startsWith("label ")).collect(Collectors.toList()));
        // Every callback schedules the next one 2000 ms later, four times in the example, so
        // progress is polled.
        assertEquals(4, lines.stream().filter("client callback wizardap in 2000 ms"::equals).count());
    }

    @Test
    void showsAFailedTaskAndOpensItsErrors() throws Exception {
        List<String> lines = Host.run(Path.of("examples/operate-task-failed.json"));
        // The failed step is the save, so the steps after it stay in wait.
        assertTrue(lines.contains("wizard wizardap: 数据校验=finish, 保存组织=error, 组织生效=wait, 同步数据=wait, 处理完成=wait; "
            + "current 保存组织 (error)"), lines::toString);
        assertTrue(lines.contains("shown: image_error, error_vectorap, error_labelap"));
        assertTrue(lines.contains("label operate_description: 处理失败"));
        // A failure colours the wizard red and opens the error form of task 9002.
        assertTrue(lines.contains("control wizardap metadata {fc=#fb2323}"));
        assertTrue(lines.contains("show form homs_orgoperateerror {id=9002}"));
        // Terminated after the failure: the next callback shows the red "处理终止" banner.
        assertEquals(List.of("hidden: image_success, image_ing, image_error, error_labelap, error_vectorap", "label operate_description: 处理终止",
            "control wizardap metadata {fc=#fb2323}"), lines.subList(lines.size() - 4, lines.size() - 1));
    }
}
