// Stand-in for the host platform's FormView: holds a form's state and records what it shows the user.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import standin.Host;

public class FormView implements IFormView {

    private final FormShowParameter showParameter;

    private final IFormView parentView;

    private final String entityId;

    private AbstractFormDataModel model;

    private final IPageCache pageCache;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private OperationStatus status;

    private final Set<String> mustInput = new LinkedHashSet<>();

    public FormView(FormShowParameter showParameter, IFormView parentView, MainEntityType type) {
        this.showParameter = showParameter;
        this.parentView = parentView;
        this.entityId = type.getName();
        this.status = showParameter.getStatus();
        this.pageCache = new PageCache(showParameter.getPageId());
        this.model = new AbstractFormDataModel(type, e -> fire(p -> p.propertyChanged(e))) {
            @Override
            public void deleteEntryRows(String entryKey, int[] rows) {
                super.deleteEntryRows(entryKey, rows);
                // The entry's grid follows the delete, as the platform's grid does.
                if (controls.get(entryKey) instanceof EntryGrid) {
                    ((EntryGrid) controls.get(entryKey)).rowsDeleted(rows);
                }
            }
        };
        // Fields the form's metadata marks required ("mustinput": [keys]); a save with one empty fails.
        mustInput.addAll(standin.Meta.list(showParameter.getFormId(), "mustinput"));
    }

    /** Calls an event method on every plug-in, in the metadata's order. */
    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        Host.print("status " + status);
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getFormId() {
        return showParameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /**
     * Does nothing in this stub, while the platform stores the show parameter in the page cache so
     * that changes made to it last into later requests.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    /**
     * Returns the same view as getView here, plug-ins included, whereas the platform gives the
     * page's view without loading its plug-ins.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> Host.createControl(this, k));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Host.print((visible ? "shown: " : "hidden: ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Host.print((enable ? "unlocked: " : "locked: ") + String.join(", ", keys));
    }

    /**
     * Has an empty body here, while the platform sends the current values of the whole form to the
     * client.
     */
    @Override
    public void updateView() {
    }

    /** Shows a field's value again: a reference by its name. */
    @Override
    public void updateView(String key) {
        Object value = model.getValue(key);
        if (value instanceof DynamicObject && ((DynamicObject) value).containsProperty("name")) {
            Host.print("view " + key + ": " + ((DynamicObject) value).getString("name"));
        } else if (!(value instanceof DynamicObjectCollection)) {
            Host.print("view " + key + ": " + Host.text(value));
        }
    }

    public void setMustInput(String key, boolean must) {
        if (must ? mustInput.add(key) : mustInput.remove(key)) {
            Host.print((must ? "required: " : "optional: ") + key);
        }
    }

    /** The first required field left empty, or null. */
    public String emptyRequired() {
        return mustInput.stream().filter(k -> ObjectUtils.isEmpty(model.getValue(k))).findFirst().orElse(null);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        Host.print("control " + key + " metadata " + props);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        Host.print("title: " + title);
    }

    @Override
    public void showTipNotification(String message) {
        Host.print("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer milliseconds) {
        Host.print("tip: " + message + " (" + milliseconds + " ms)");
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.print("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Host.print("error: " + message);
    }

    @Override
    public void showMessage(String message) {
        Host.print("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(null, message, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        showConfirm(null, message, options, types, listener, buttonCaptions, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        Host.confirm(this, message + (detail == null ? "" : " / " + detail), listener, buttonCaptions, null);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions, String customValue) {
        Host.confirm(this, (title == null ? "" : title + " / ") + message, listener, buttonCaptions, customValue);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Host.show(this, parameter);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Host.operate(this, operateKey, option);
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        Host.print("client callback " + name + " in " + milliseconds + " ms");
    }

    @Override
    public void returnDataToParent(Object data) {
        Host.returnData(this, data);
    }

    /**
     * Does nothing in this stub, whereas the platform pushes the given view's pending actions to
     * the client, so that changes made to another page from this one reach the screen.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void close() {
        Host.close(this);
    }

    @Override
    public String toString() {
        return getFormId() + Arrays.asList(getPageId());
    }
}
