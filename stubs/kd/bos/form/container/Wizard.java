// Stand-in for the host platform's Wizard: a steps bar; its step titles are the list under its key in the form's metadata.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;
import standin.Host;
import standin.Meta;

public class Wizard extends Control {

    private List<StepsOption> stepsOptions;

    /** The live options: a status set on one shows at the next repaint. */
    public List<StepsOption> getStepsOptions() {
        if (stepsOptions == null) {
            stepsOptions = new ArrayList<>();
            Meta.list(getView().getFormId(), getKey()).forEach(title -> stepsOptions.add(new StepsOption(title)));
        }
        return stepsOptions;
    }

    /** Repaints the wizard: every step with its status, then the current step and its status. */
    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        String steps = getStepsOptions().stream().map(o -> o.getTitle() + "=" + o.getStatus()).collect(Collectors.joining(", "));
        Host.print("wizard " + getKey() + ": " + steps + "; current "
            + getStepsOptions().get((Integer) currentStep.get("currentStep")).getTitle() + " (" + currentStep.get("currentStatus") + ")");
    }
}
