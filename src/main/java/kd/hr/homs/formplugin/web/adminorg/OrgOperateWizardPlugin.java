/*
 * Drives a progress page for one organization operation task, identified by the "id" custom
 * parameter, by re-reading the task record and repainting a five-step wizard and a status banner.
 * The task is loaded fresh in each hook rather than kept in a field, so every repaint reflects the
 * stored data. afterCreateNewData paints the wizard and starts a 2000 ms client callback. Each
 * callback repaints both the wizard and the banner and schedules the next callback, which keeps
 * the page polling. The open_error operation opens the error detail form for the same task.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Label;
import kd.bos.form.control.StepsOption;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.repository.OrgOperateTaskRepository;
import kd.hr.homs.common.constants.fastchg.OrgOperateTaskConstants;

/**
 * 组织操作任务执行进度页面插件
 *
 */
public class OrgOperateWizardPlugin extends AbstractFormPlugin implements OrgOperateTaskConstants {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //获取组织操作任务
        String idStr = getView().getFormShowParameter().getCustomParam("id");
        // Long.parseLong throws NumberFormatException when no "id" parameter was passed, so this
        // page must always be opened with one.
        DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
        //设置页面状态
        setOperateStatus(orgOperateTaskDy);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取组织操作任务
        String idStr = getView().getFormShowParameter().getCustomParam("id");
        DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
        //设置轮循信息
        setOperateWizard(orgOperateTaskDy);
        // Starts the polling loop. clientCallBack re-registers the same name each time, so the
        // wizard refreshes every two seconds for as long as callbacks arrive.
        getView().addClientCallBack("wizardap", 2000);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        if (HRStringUtils.equals(name, "wizardap")) {
            //获取组织操作任务
            String idStr = getView().getFormShowParameter().getCustomParam("id");
            DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
            //设置轮循信息
            setOperateWizard(orgOperateTaskDy);
            //设置页面状态
            setOperateStatus(orgOperateTaskDy);
        }
        // This is rescheduled outside the name check, so any client callback keeps the polling
        // alive, not only "wizardap".
        getView().addClientCallBack("wizardap", 2000);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        //打开异常信息查看页面
        if (HRStringUtils.equals("open_error", operateKey)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("homs_orgoperateerror");
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setShowType(ShowType.Modal);
            formShowParameter.setOpenStyle(openStyle);
            // Passes the same task id on, so the error page loads the errors of this task.
            formShowParameter.setCustomParam("id", this.getView().getFormShowParameter().getCustomParam("id"));
            getView().showForm(formShowParameter);
        }
    }

    /**
     * 设置任务执行信息
     * @param orgOperateTaskDy
     */
    private void setOperateWizard(DynamicObject orgOperateTaskDy) {
        Wizard wizard = getView().getControl("wizardap");
        List<StepsOption> stepsOptions = wizard.getStepsOptions();
        DynamicObjectCollection stepsCollection = orgOperateTaskDy.getDynamicObjectCollection("entryentity");
        // Indexes the step entry rows by their step id; Collectors.toMap throws
        // IllegalStateException if two rows share a step id. The five lookups below expect a row
        // for each step constant. They also expect stepsOptions to hold at least five options in
        // the same order.
        Map<Long, DynamicObject> stepsMap = stepsCollection.stream().collect(Collectors.toMap(dynamicObject ->
                dynamicObject.getLong("opstepsid.id"), dynamicObject -> dynamicObject));
        DynamicObject stepsDy1 = stepsMap.get(STEPS_FIRST);
        DynamicObject stepsDy2 = stepsMap.get(STEPS_SECOND);
        DynamicObject stepsDy3 = stepsMap.get(STEPS_THIRD);
        DynamicObject stepsDy4 = stepsMap.get(STEPS_FOURTH);
        DynamicObject stepsDy5 = stepsMap.get(STEPS_FIFTH);

        StepsOption stepsOption1 = stepsOptions.get(0);
        StepsOption stepsOption2 = stepsOptions.get(1);
        StepsOption stepsOption3 = stepsOptions.get(2);
        StepsOption stepsOption4 = stepsOptions.get(3);
        StepsOption stepsOption5 = stepsOptions.get(4);
        setStepsOption(stepsOption1, stepsDy1, wizard);
        setStepsOption(stepsOption2, stepsDy2, wizard);
        setStepsOption(stepsOption3, stepsDy3, wizard);
        setStepsOption(stepsOption4, stepsDy4, wizard);
        setStepsOption(stepsOption5, stepsDy5, wizard);

        // Chooses the highlighted step index. It is 0 when the first step's status is "0" or "1".
        // Otherwise it is the first of steps two to five whose status is "1" or "3", and 4 when
        // none match. Example: statuses 2, 2, 1, 0, 0 give step 2, while all five at 2 keep the
        // default 4.
        int steps = 4;
        //获取当前执行状态
        if (HRStringUtils.equals(stepsDy1.getString("stepsstatus"), "0") ||
                HRStringUtils.equals(stepsDy1.getString("stepsstatus"), "1")) {
            steps = 0;
        } else if (HRStringUtils.equals(stepsDy2.getString("stepsstatus"), "1") ||
                HRStringUtils.equals(stepsDy2.getString("stepsstatus"), "3")) {
            steps = 1;
        } else if (HRStringUtils.equals(stepsDy3.getString("stepsstatus"), "1") ||
                HRStringUtils.equals(stepsDy3.getString("stepsstatus"), "3")) {
            steps = 2;
        } else if (HRStringUtils.equals(stepsDy4.getString("stepsstatus"), "1") ||
                HRStringUtils.equals(stepsDy4.getString("stepsstatus"), "3")) {
            steps = 3;
        } else if (HRStringUtils.equals(stepsDy5.getString("stepsstatus"), "1") ||
                HRStringUtils.equals(stepsDy5.getString("stepsstatus"), "3")) {
            steps = 4;
        }
        Map<String, Object> currentStepMap = new HashMap<>();
        currentStepMap.put("currentStep", steps);

        //设置步骤状态
        String status = orgOperateTaskDy.getString("savestatus");
        // The current step's state follows the task's savestatus, not the step row. "1" or "4"
        // gives process, "2" or "5" gives finish, and any other value, including null, gives error.
        if (HRStringUtils.equals(status, "1") || HRStringUtils.equals(status, "4")) {
            currentStepMap.put("currentStatus", "process");
        } else if (HRStringUtils.equals(status, "2") || HRStringUtils.equals(status, "5")) {
            currentStepMap.put("currentStatus", "finish");
        } else {
            currentStepMap.put("currentStatus", "error");
        }
        wizard.setWizardCurrentStep(currentStepMap);
    }

    /**
     * 设置每步骤的具体执行状态
     * @param stepsOption
     * @param stepsDy
     * @param wizard
     */
    private void setStepsOption(StepsOption stepsOption, DynamicObject stepsDy, Wizard wizard) {
        String status = stepsDy.getString("stepsstatus");
        // Status "0" leaves the option untouched, so it keeps whatever status the wizard already
        // had. "1" maps to process, "2" to finish, and any other value, including null, to error.
        if (HRStringUtils.equals(status, "0")) {
            return;
        } else if (HRStringUtils.equals(status, "1")) {
            stepsOption.setStatus("process");
            return;
        } else if (HRStringUtils.equals(status, "2")) {
            stepsOption.setStatus("finish");
        } else {
            stepsOption.setStatus("error");
        }
    }

    /**
     * 设置任务执行状态
     * @param orgOperateTaskDy
     */
    private void setOperateStatus(DynamicObject orgOperateTaskDy) {
        Label lable = getView().getControl("operate_description");
        Map<String, Object> data = new HashMap<>();
        // Resets the wizard font colour to black before branching. This clears a red colour left
        // from an earlier poll, even when savestatus matches none of the branches below.
        data.put("fc", "#000000");
        getView().updateControlMetadata("wizardap", data);
        String status = orgOperateTaskDy.getString("savestatus");
        // savestatus "1" or "4" shows the in-progress image, and "2" or "5" shows the success
        // image. "3" shows the error image and error hints in red, and "6" shows the terminated
        // label in red. Each branch hides the other branches' images because the same page is
        // repainted on every poll.
        if (HRStringUtils.equals(status, "1") || HRStringUtils.equals(status, "4")) {
            //处理中
            getView().setVisible(false, new String[]{"image_error", "image_success", "error_labelap", "error_vectorap"});
            getView().setVisible(true, new String[]{"image_ing"});
            lable.setText(ResManager.loadKDString("处理中，请稍等。", "OrgOperateWizardPlugin_0", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#000000");
            getView().updateControlMetadata("wizardap", data);
        } else if (HRStringUtils.equals(status, "2") || HRStringUtils.equals(status, "5")) {
            //执行完成
            getView().setVisible(false, new String[]{"image_error", "image_ing", "error_vectorap", "error_labelap"});
            getView().setVisible(true, new String[]{"image_success"});
            lable.setText(ResManager.loadKDString("处理完成", "OrgOperateWizardPlugin_1", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#000000");
            getView().updateControlMetadata("wizardap", data);
        } else if (HRStringUtils.equals(status, "3")) {
            //执行失败
            getView().setVisible(false, new String[]{"image_success", "image_ing"});
            getView().setVisible(true, new String[]{"image_error", "error_vectorap", "error_labelap"});
            lable.setText(ResManager.loadKDString("处理失败", "OrgOperateWizardPlugin_2", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#fb2323");
            getView().updateControlMetadata("wizardap", data);
        } else if (HRStringUtils.equals(status, "6")) {
            getView().setVisible(false, new String[]{"image_success", "image_ing", "image_error", "error_labelap", "error_vectorap"});
            lable.setText(ResManager.loadKDString("处理终止", "OrgOperateWizardPlugin_3", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#fb2323");
            getView().updateControlMetadata("wizardap", data);
        }
    }
}
