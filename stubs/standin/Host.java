// Stand-in for the host platform's form engine: the launcher that opens a form with its plug-ins, fires the events
// of the user's actions from a scenario file and prints what the forms show.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.form.control.TreeView;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.list.ListShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * Replays a scenario file as the platform's form engine would, so that form and list plug-ins can
 * run outside the platform. run resets all static state, loads the scenario's data into Store,
 * opens the named form (under an optional parent), then performs each step and prints it to a
 * transcript. Opening, operating, showing and closing forms all go through this class. It keeps
 * the open views by page id, the forms the code showed with their openers, the data each child
 * returns, and the one pending confirm box. Those records let a later close or answer step call
 * back into the right plug-in.
 */
public final class Host {

    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    /** Open views by page id. */
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();

    /** Forms shown by the code, the newest first: what a {"close"} step closes. */
    private static final Deque<Shown> SHOWN = new ArrayDeque<>();

    private static final Map<FormView, Object> RETURNED = new LinkedHashMap<>();

    private static JSONObject scenario = new JSONObject();

    private static Confirm confirm;

    private static int pages;

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        run(Path.of(args[0]));
    }

    /** Runs a scenario file and returns the transcript lines it printed. */
    public static synchronized List<String> run(Path file) throws IOException {
        LINES.clear();
        VIEWS.clear();
        SHOWN.clear();
        RETURNED.clear();
        confirm = null;
        pages = 0;
        Store.clear();
        scenario = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        Store.load(scenario.getJSONObject("data"));
        JSONObject open = scenario.getJSONObject("open");
        FormView parent = null;
        if (open.getString("parent") != null) {
            FormShowParameter parentParam = new FormShowParameter();
            parentParam.setFormId(open.getString("parent"));
            // "parentPk": the parent shows a stored row.
            parent = open(parentParam, null, open.get("parentPk"));
        }
        JSONObject formMeta = Meta.file(open.getString("form"));
        FormShowParameter param = formMeta != null && "list".equals(formMeta.getString("kind")) ? new ListShowParameter() : new FormShowParameter();
        param.setFormId(open.getString("form"));
        if (open.getJSONObject("params") != null) {
            // Integral params go to the form as Long, as the forms opening these pages pass ids.
            open.getJSONObject("params").forEach((k, v) -> param.setCustomParam(k, v instanceof Integer ? Long.valueOf((Integer) v) : plain(v)));
        }
        if (open.getString("status") != null) {
            param.setStatus(OperationStatus.valueOf(open.getString("status")));
        }
        open(param, parent, open.get("pk"));
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            print("> " + step.toJSONString());
            step(step);
        }
        return new ArrayList<>(LINES);
    }

    /** The scenario being run: the stand-ins read its user and perm sections. */
    public static JSONObject scenario() {
        return scenario;
    }

    public static void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    /** A value as the transcript shows it: a reference by its pk, dates as days, entries as their size. */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream()
                .map(r -> text(r.containsProperty("fbasedataid") ? r.get("fbasedataid") : r))
                .collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof Date) {
            return Values.format((Date) value);
        }
        if (value instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + "=" + text(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }

    /** JSON values as plain Java values: arrays become Object[]. */
    private static Object plain(Object value) {
        return value instanceof JSONArray ? ((JSONArray) value).toArray() : value;
    }

    public static IFormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    /** The view the user acts on: the newest open one, or the one a step names. */
    private static FormView current(JSONObject step) {
        List<FormView> open = new ArrayList<>(VIEWS.values());
        for (int i = open.size() - 1; i >= 0; i--) {
            if (step.getString("form") == null || step.getString("form").equals(open.get(i).getFormId())) {
                return open.get(i);
            }
        }
        throw new IllegalStateException("no open form " + step.getString("form"));
    }

    /** Opens a form: its view, model and plug-ins from metadata, then the lifecycle events in the host's order. */
    public static FormView open(FormShowParameter param, IFormView parent, Object pk) {
        String form = param.getFormId();
        JSONObject meta = Meta.file(form);
        String kind = meta == null || meta.getString("kind") == null ? "form" : meta.getString("kind");
        String entity = Meta.entityOf(form);
        param.setPageId(form + "-" + ++pages);
        if (parent != null) {
            param.setParentPageId(parent.getPageId());
            param.setParentFormId(parent.getFormId());
        }
        FormView view;
        if ("list".equals(kind)) {
            view = new ListView(param, parent, Meta.type(form), entity);
        } else if ("bill".equals(kind)) {
            view = new BillView(param, parent, Meta.type(entity));
        } else {
            view = new FormView(param, parent, Meta.type(entity));
        }
        for (String plugin : Meta.list(form, "plugins")) {
            try {
                view.addPlugin((AbstractFormPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + plugin, e);
            }
        }
        VIEWS.put(param.getPageId(), view);
        print("open " + form + (param.getCustomParams().isEmpty() ? "" : " " + paramsText(param)));
        String opened = paramsText(param);
        view.fire(p -> p.initialize());
        view.fire(p -> p.registerListener(new EventObject(view)));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        view.fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            print("open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            VIEWS.remove(param.getPageId());
            return null;
        }
        if (pk != null && !"list".equals(kind)) {
            DynamicObject row = Store.loadRef(entity, pk);
            ((kd.bos.entity.datamodel.AbstractFormDataModel) view.getModel()).setDataEntity(Store.copy(row, view.getModel().getDataEntityType()));
            view.fire(p -> p.afterLoadData(new EventObject(view)));
        } else if (!"list".equals(kind)) {
            view.fire(p -> p.afterCreateNewData(new EventObject(view)));
        }
        view.fire(p -> p.beforeBindData(new EventObject(view)));
        view.fire(p -> p.afterBindData(new EventObject(view)));
        if (!paramsText(param).equals(opened)) {
            print("params " + paramsText(param));
        }
        if (view instanceof ListView) {
            EnableCustomSumEvent sum = new EnableCustomSumEvent(view);
            fireList((ListView) view, p -> p.setEnableCustomSum(sum));
            if (!sum.isEnableCustomSum()) {
                print("sum row off");
            }
            loadList((ListView) view);
        }
        view.getModel().setDataChanged(false);
        return view;
    }

    private static String paramsText(FormShowParameter param) {
        return param.getCustomParams().entrySet().stream()
            .map(e -> e.getKey() + "=" + (e.getValue() instanceof Object[] ? java.util.Arrays.toString((Object[]) e.getValue()) : brief(text(e.getValue()))))
            .collect(Collectors.joining(", ", "{", "}"));
    }

    /** A long text (a serialized param) by its start and length. */
    private static String brief(String text) {
        return text.length() <= 120 ? text : text.substring(0, 40) + "...(" + text.length() + " chars)";
    }

    /** Queries a list page through its data provider and prints the rows with their formatted columns. */
    public static void loadList(ListView view) {
        List<QFilter> filters = new ArrayList<>(view.getUserFilters());
        SetFilterEvent filterEvent = new SetFilterEvent(view, filters);
        fireList(view, p -> p.setFilter(filterEvent));
        if (view.getProvider() == null) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(view);
            fireList(view, p -> p.beforeCreateListDataProvider(args));
            view.setProvider(args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider());
            // The list's own filter from its metadata ("filter": [field, cp, value]) goes into every query of the list.
            JSONArray own = Meta.file(view.getFormId()).getJSONArray("filter");
            if (own != null) {
                view.getProvider().setListFilter(new QFilter(own.getString(0), own.getString(1), own.get(2)));
            }
        }
        ListDataProvider provider = view.getProvider();
        QueryBuilder builder = provider.getQueryBuilder();
        builder.setEntityName(view.getBillFormId());
        builder.setFilters(filters.toArray(new QFilter[0]));
        builder.setOrderBys(filterEvent.getOrderBy());
        DynamicObjectCollection rows = provider.getData(0, 1000);
        fireList(view, p -> p.beforePackageData(new BeforePackageDataEvent(view, rows)));
        print("list " + view.getFormId() + ": " + rows.size() + " rows");
        // A list whose metadata names its "columns" shows only those; its other fields are its own (a query panel).
        List<String> columns = Meta.list(view.getFormId(), "columns");
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            List<String> cells = new ArrayList<>();
            for (IDataEntityProperty column : view.getModel().getDataEntityType().getProperties()) {
                if ("id".equals(column.getName()) || !columns.isEmpty() && !columns.contains(column.getName())) {
                    continue;
                }
                PackageDataEvent cell = new PackageDataEvent(new TextColumnDesc(column.getName(), column.getName()),
                    row, i, row.containsProperty(column.getName()) ? text(row.get(column.getName())) : null);
                fireList(view, p -> p.packageData(cell));
                cells.add(column.getName() + "=" + text(cell.getFormatValue()));
            }
            print("row " + row.getPkValue() + ": " + String.join(", ", cells));
        }
    }

    private static void fireList(ListView view, java.util.function.Consumer<AbstractListPlugin> event) {
        view.fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** A control of a form: its class from the "key:Type" entries of the form's controls. */
    public static Control createControl(FormView view, String key) {
        String type = "";
        for (String entry : Meta.list(view.getFormId(), "controls")) {
            if (entry.startsWith(key + ":")) {
                type = entry.substring(key.length() + 1);
            }
        }
        IDataEntityProperty field = findProperty(view.getModel().getDataEntityType(), key);
        Control control;
        if ("Label".equals(type)) {
            control = new Label();
        } else if ("Tab".equals(type)) {
            control = new kd.bos.form.control.Tab();
        } else if ("Wizard".equals(type)) {
            control = new Wizard();
        } else if ("TreeView".equals(type)) {
            control = new TreeView();
        } else if ("AnchorControl".equals(type)) {
            control = new AnchorControl();
        } else if ("AttachmentPanel".equals(type)) {
            control = new AttachmentPanel();
        } else if ("EntryGrid".equals(type) || field instanceof EntryProp) {
            control = new EntryGrid();
        } else if (field instanceof IBasedataField) {
            control = new BasedataEdit();
        } else {
            control = new Control();
        }
        control.setKey(key);
        control.setView(view);
        return control;
    }

    public static void confirm(FormView view, String message, ConfirmCallBackListener listener,
        Map<Integer, String> captions, String customValue) {
        confirm = new Confirm(view, listener, customValue);
        print("confirm: " + message + (listener == null ? "" : " [" + listener.getCallBackId() + "]")
            + (captions == null ? "" : " buttons " + captions.values()));
    }

    /** The code shows a form: it is recorded, and opened with its plug-ins when its metadata exists. */
    public static void show(FormView opener, FormShowParameter param) {
        // A list shown by its bill form id alone opens that list.
        if (param.getFormId() == null && param instanceof ListShowParameter) {
            param.setFormId(((ListShowParameter) param).getBillFormId());
        }
        CloseCallBack callBack = param.getCloseCallBack();
        print("show form " + param.getFormId() + " " + paramsText(param)
            + (callBack == null ? "" : " callback " + callBack.getActionId()));
        if (param instanceof ListShowParameter) {
            ((ListShowParameter) param).getListFilterParameter().getQFilters().forEach(f -> print("list filter: " + f));
        }
        FormView child = Meta.file(param.getFormId()) == null ? null : open(param, opener, null);
        SHOWN.push(new Shown(opener, param, child));
    }

    public static OperationResult operate(FormView view, String key, OperateOption option) {
        print("operation " + key + " on " + view.getFormId());
        OperationResult result = new OperationResult();
        // An operation the list's metadata names under "needselection" is refused before any plug-in runs while no row is selected.
        if (view instanceof ListView && ((ListView) view).getSelectedRows().isEmpty() && Meta.list(view.getFormId(), "needselection").contains(key)) {
            view.showTipNotification("请选择要执行的数据。");
            result.setSuccess(false);
            return result;
        }
        FormOperate operate = new FormOperate(key, option, view);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        view.fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            print("operation " + key + " cancelled");
            result.setSuccess(false);
            return result;
        }
        if (!option.getVariables().isEmpty()) {
            print("operation " + key + " options " + new java.util.TreeMap<>(option.getVariables()));
        }
        switch (operationType(view, key)) {
            case "save":
            case "saveandnew":
                String empty = view.emptyRequired();
                if (empty != null) {
                    print("operation " + key + " failed: " + empty + " is required");
                    result.setSuccess(false);
                    break;
                }
                DynamicObject saved = Store.put(view.getEntityId(), Store.copy(view.getModel().getDataEntity()));
                view.getModel().getDataEntity().set("id", saved.getPkValue());
                result.getSuccessPkIds().add(saved.getPkValue());
                print("saved " + view.getEntityId() + " " + saved.getPkValue());
                break;
            case "close":
                close(view);
                break;
            case "refresh":
                if (view instanceof ListView) {
                    loadList((ListView) view);
                }
                break;
            case "printpreview":
                print("print preview of " + view.getEntityId() + " " + text(view.getModel().getDataEntity().get("id")));
                break;
            // Any other operation, such as delete, submit or audit, changes no stored rows here
            // and only fires the before and after events, whereas the platform carries that
            // operation out on the data.
            default:
                break;
        }
        view.fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result)));
        return result;
    }

    /** The host action of an operation: the type its form's "operations" map gives it, else its own key. */
    private static String operationType(FormView view, String key) {
        JSONObject meta = Meta.file(view.getFormId());
        JSONObject types = meta == null ? null : meta.getJSONObject("operations");
        return types == null || types.getString(key) == null ? key : types.getString(key);
    }

    public static void returnData(FormView view, Object data) {
        RETURNED.put(view, data);
        print("returned to parent: " + text(data));
    }

    /** Closes a view: beforeClosed, pageRelease, then the opener's closedCallBack with what it returned. */
    public static void close(FormView view) {
        if (!VIEWS.containsValue(view)) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(view);
        view.fire(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            print("close cancelled " + view.getFormId());
            return;
        }
        view.fire(p -> p.pageRelease(new EventObject(view)));
        VIEWS.remove(view.getPageId());
        print("closed " + view.getFormId());
        for (Shown shown : SHOWN) {
            if (shown.child == view) {
                SHOWN.remove(shown);
                closedCallBack(shown, RETURNED.remove(view));
                break;
            }
        }
    }

    private static void closedCallBack(Shown shown, Object returnData) {
        CloseCallBack callBack = shown.param.getCloseCallBack();
        if (callBack == null || !VIEWS.containsValue(shown.opener)) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(shown.opener, callBack.getActionId(), returnData);
        shown.opener.fire(p -> {
            if (callBack.getPlugin() == p || p.getClass().getName().equals(callBack.getPlugin())
                || !(callBack.getPlugin() instanceof AbstractFormPlugin)) {
                p.closedCallBack(event);
            }
        });
    }

    /** Runs one step of a scenario as the user's action. */
    private static void step(JSONObject step) {
        if (step.containsKey("data")) {
            Store.load(step.getJSONObject("data"));
            return;
        }
        if (step.containsKey("perm")) {
            // The user's permissions as someone changes them meanwhile: they replace the scenario's perm section.
            scenario.put("perm", step.getJSONObject("perm"));
            return;
        }
        if (step.containsKey("close")) {
            Shown shown = SHOWN.pop();
            Object returnData = plain(step.get("returnData"));
            if (shown.child != null && VIEWS.containsValue(shown.child)) {
                if (returnData != null) {
                    RETURNED.put(shown.child, returnData);
                }
                SHOWN.push(shown);
                close(shown.child);
            } else {
                print("closed " + shown.param.getFormId());
                closedCallBack(shown, returnData);
            }
            return;
        }
        if (step.containsKey("answer")) {
            Confirm answered = confirm;
            confirm = null;
            MessageBoxClosedEvent event = new MessageBoxClosedEvent(answered.view,
                answered.listener == null ? null : answered.listener.getCallBackId(),
                MessageBoxResult.valueOf(step.getString("answer")), answered.customValue);
            answered.view.fire(p -> p.confirmCallBack(event));
            return;
        }
        FormView view = current(step);
        if (step.containsKey("set")) {
            Object value = plain(step.get("value"));
            if (step.containsKey("row")) {
                view.getModel().setValue(step.getString("set"), value, step.getIntValue("row"));
            } else {
                view.getModel().setValue(step.getString("set"), value);
            }
        } else if (step.containsKey("click")) {
            Control control = view.getControl(step.getString("click"));
            if (control.getClickListeners().isEmpty()) {
                view.invokeOperation(step.getString("click"));
            } else {
                control.getClickListeners().forEach(l -> l.click(new EventObject(control)));
            }
        } else if (step.containsKey("operate")) {
            view.invokeOperation(step.getString("operate"));
        } else if (step.containsKey("select")) {
            ListView list = (ListView) view;
            list.getSelectedRows().clear();
            for (Object pk : step.getJSONArray("select")) {
                list.getSelectedRows().add(new ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer) pk) : pk));
            }
        } else if (step.containsKey("item")) {
            Control toolbar = view.getControl(step.getString("toolbar") == null ? "toolbarap" : step.getString("toolbar"));
            view.fire(p -> p.itemClick(new ItemClickEvent(toolbar, step.getString("item"), step.getString("item"))));
        } else if (step.containsKey("selectRows")) {
            EntryGrid grid = view.getControl(step.getString("entry"));
            grid.selectRows(step.getJSONArray("selectRows").stream().mapToInt(n -> (Integer) n).toArray());
        } else if (step.containsKey("f7")) {
            f7(view, step.getString("f7"), step.getIntValue("row"));
        } else if (step.containsKey("callback")) {
            view.fire(p -> p.clientCallBack(new ClientCallBackEvent(view, step.getString("callback"))));
        } else if (step.containsKey("link")) {
            // A click on a list row's link: the row gets the focus, then the list plug-ins hear the click.
            ListView list = (ListView) view;
            list.setFocusRowPkId(step.get("pk"));
            HyperLinkClickArgs args = new HyperLinkClickArgs(list, step.getString("link"));
            fireList(list, p -> p.billListHyperLinkClick(args));
        } else if (step.containsKey("addRow")) {
            view.getModel().createNewEntryRow(step.getString("addRow"));
        } else if (step.containsKey("dblclick")) {
            // A list row double-click: plug-ins listening to row clicks may cancel the list's default (show the row).
            ListRowClickEvent event = new ListRowClickEvent(view);
            view.fire(p -> {
                if (p instanceof RowClickEventListener) {
                    ((RowClickEventListener) p).listRowDoubleClick(event);
                }
            });
            // Else the list shows the row in the form its metadata names ("editform"), or in its entity's own form.
            String editForm = Meta.file(view.getFormId()).getString("editform");
            print(event.isCancel() ? "double-click cancelled" : "show " + (editForm == null ? ((ListView) view).getBillFormId() : editForm) + " " + step.get("dblclick"));
            if (!event.isCancel() && editForm != null) {
                FormShowParameter param = new FormShowParameter();
                param.setFormId(editForm);
                open(param, view, step.get("dblclick"));
            }
        } else if (step.containsKey("filter")) {
            ListView list = (ListView) view;
            list.getUserFilters().clear();
            for (Object f : step.getJSONArray("filter")) {
                JSONArray cond = (JSONArray) f;
                // Several values picked in one column (a list) give one filter per value, joined with or.
                JSONArray values = cond.get(2) instanceof JSONArray ? (JSONArray) cond.get(2) : null;
                QFilter filter = new QFilter(cond.getString(0), cond.getString(1), plain(values == null ? cond.get(2) : values.get(0)));
                for (int i = 1; values != null && i < values.size(); i++) {
                    filter.or(cond.getString(0), cond.getString(1), plain(values.get(i)));
                }
                // The filter panel wraps the user's text in like wildcards; the text itself is the origin value.
                if (cond.getString(1).endsWith("like")) {
                    filter.setOriginValue(cond.getString(2).replace("%", ""));
                }
                list.getUserFilters().add(filter);
            }
            loadList(list);
        } else if (step.containsKey("focus")) {
            TreeView tree = view.getControl("treeview");
            tree.getTreeState().setFocusNode(Map.<String, Object>of("id", step.getString("focus")));
        } else if (step.containsKey("export")) {
            export((ListView) view);
        } else if (step.containsKey("cache")) {
            // What a form outside this project writes into this page's cache meanwhile.
            step.getJSONObject("cache").forEach((k, v) -> view.getPageCache().put(k, String.valueOf(v)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Opens a field's picker: its listeners set the filters, which are printed. */
    private static void f7(FormView view, String key, int row) {
        if (view instanceof ListView) {
            // On a list the picker is a filter field's: the list plug-ins add its filters.
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(view, key);
            fireList((ListView) view, p -> p.filterContainerBeforeF7Select(event));
            print("picker " + key);
            event.getCustomQFilters().forEach(f -> print("picker filter: " + f));
            return;
        }
        IDataEntityProperty prop = findProperty(view.getModel().getDataEntityType(), key);
        ListShowParameter picker = new ListShowParameter();
        picker.setBillFormId(((IBasedataField) prop).getBaseEntityId());
        picker.setFormId("bos_listf7");
        BasedataEdit edit = view.getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, row, picker);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            print("picker " + key + " cancelled");
            return;
        }
        print("picker " + key + " of " + picker.getBillFormId() + (picker.getCustomParams().isEmpty() ? "" : " " + paramsText(picker))
            + (picker.getCaption() == null ? "" : " caption " + picker.getCaption()));
        event.getCustomQFilters().forEach(f -> print("picker filter: " + f));
    }

    /**
     * Exports a list: the rows of its query (its own filter and the query's) as rows of the list's type, completed by
     * afterQueryOfExport, printed with their entries.
     */
    private static void export(ListView view) {
        MainEntityType type = view.getModel().getDataEntityType();
        DynamicObject[] rows = Store.query(view.getBillFormId(), view.getProvider().getQFilters().toArray(new QFilter[0]), null)
            .stream().map(stored -> {
                DynamicObject row = new DynamicObject(type);
                type.getProperties().stream().filter(p -> !(p instanceof EntryProp) && stored.containsProperty(p.getName()))
                    .forEach(p -> row.set(p.getName(), stored.get(p.getName())));
                return row;
            }).toArray(DynamicObject[]::new);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(view, rows);
        fireList(view, p -> p.afterQueryOfExport(event));
        for (DynamicObject row : rows) {
            print("export row " + row.getPkValue() + ": " + cells(row));
            type.getProperties().stream().filter(p -> p instanceof EntryProp).forEach(p -> row.getDynamicObjectCollection(p.getName())
                .forEach(entry -> print("export row " + row.getPkValue() + " " + p.getName() + ": " + cells(entry))));
        }
    }

    /** A row's fields as "key=value", without its pk and entries. */
    private static String cells(DynamicObject row) {
        return row.getDynamicObjectType().getProperties().stream().filter(p -> !(p instanceof EntryProp) && !"id".equals(p.getName()))
            .map(p -> p.getName() + "=" + text(row.get(p.getName()))).collect(Collectors.joining(", "));
    }

    /** A field of the main entity or of one of its entries, or null. */
    private static IDataEntityProperty findProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && p.getComplexType().getProperty(key) != null) {
                return p.getComplexType().getProperty(key);
            }
        }
        return null;
    }

    /** A form the code showed, who showed it, and its view when it was opened here. */
    private static final class Shown {

        private final FormView opener;

        private final FormShowParameter param;

        private final FormView child;

        private Shown(FormView opener, FormShowParameter param, FormView child) {
            this.opener = opener;
            this.param = param;
            this.child = child;
        }
    }

    /** The open confirm box. */
    private static final class Confirm {

        private final FormView view;

        private final ConfirmCallBackListener listener;

        private final String customValue;

        private Confirm(FormView view, ConfirmCallBackListener listener, String customValue) {
            this.view = view;
            this.listener = listener;
            this.customValue = customValue;
        }
    }
}
