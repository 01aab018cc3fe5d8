/*
 * Drives the edit form of a position change bill: it fills the bill from the position when no bill
 * exists, then sets visibility, editability and anchors from how the form was opened (new,
 * read-only, history, future-dated or change-record). After the propertychange, reportchange and
 * modify operations it switches the form into the matching edit mode. Field changes cascade: a new
 * admin org resets location fields, the number and the template, and a new template copies its
 * fields and locks or unlocks them. The page cache carries state between events: the change type
 * that save sends, the original modifier, the mutex flag, the template-control flag, and a JSON
 * record of an allocated number to recycle. Operations on an existing position first take a mutex
 * on it, and pageRelease releases it.
 */
package kd.hr.homs.formplugin.web.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.homs.business.service.position.IPositionValidateService;
import kd.hr.homs.business.service.position.PositionValidateServiceImpl;
import kd.hrmp.hbpm.business.domain.repository.position.PositionBillQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplFieldRepository;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplRepository;
import kd.hrmp.hbpm.business.domain.repository.position.ReportingrelationQueryRepository;
import kd.hrmp.hbpm.business.service.position.PositionServiceHelper;
import kd.hrmp.hbpm.business.service.utils.PositionFieldValueConverter;
import kd.hrmp.hbpm.business.utils.JobLevelGradeRangeUtil;
import kd.hrmp.hbpm.business.utils.PositionHisQueryPageUtil;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.business.utils.SystemParamHelper;

/**
 * 岗位变动单
 */
public class PositionBillEdit extends HRCoreBaseBillEdit implements UploadListener {

	/**
	 * Used only to log a failed parse of the history date and the start of the
	 * template-editability step.
	 */
	private static final Log logger = LogFactory.getLog(PositionBillEdit.class);

	/**
	 * Change-information panel; only the new, property-change and report-change modes show it,
	 * while read-only and history views hide it.
	 */
	private static final String CHANGEINFO_FLEXPANELAP = "changeinfoflexpanelap";// 变动信息
	private static final String anchor_controlap = "anchorcontrolap";// 锚点容器
	private static final String BAR_PRINT = "bar_print";
	/**
	 * Page-cache key for the JSON map that setRecycleCache writes; a value here means a number was
	 * allocated and has not yet been recycled.
	 */
	private static final String CACHE_KEY_RECYCLEMAP = "recycleMap";
	/**
	 * Fixed template fields: changePositionTpl always queries them from the template and always
	 * assigns them after the configured template fields, so these values are the last ones
	 * written.
	 */
	private static final List<String> POSITIONTPL_FILED_KEYS = Arrays.asList("orgdesignbu", "jobscm", "job",
			"lowjoblevel", "highjoblevel", "lowjobgrade", "highjobgrade");
	/**
	 * Range fields skipped when template values are copied or cleared; changePositionTpl rebuilds
	 * them from the low/high bounds through setFieldRange instead.
	 */
	private static final List<String> EXINCLUDE_POSITIONTPL_FILED_KEYS = Arrays.asList("joblevelrange",
			"jobgraderange");
	/**
	 * Page-cache key for a JSON set of extra field names the numbering rule depends on;
	 * getNumberRuleExtFieldSet reads it and setRecycleCache adds those fields to the recycle
	 * record.
	 */
	protected static final String NUMBERRULE_EXTFIELD = "numberrule_extfield";

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		// Runs before the form opens and tags the show parameter with a fixed entity type id for
		// the form.
		FormShowParameter showParameter = (FormShowParameter) args.getSource();
		showParameter.setCustomParam("hbss_entitytype_id", "1021");// 设置实体类型
	}

	@Override
	public void registerListener(EventObject eventObject) {
		// The range fields are click targets so JobLevelGradeRangeUtil.click can react to them,
		// and the plugin registers itself as upload listener on the attachment panel.
		super.registerListener(eventObject);
		addClickListeners(new String[] { "joblevelrange", "jobgraderange" });
		AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
		attachmentPanel.addUploadListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// Only a caller that passes hasPositionBill="false" gets a bill filled from the position.
		// The original modifier is cached after the fill and before any save can set a new one,
		// and the caption is then built from the filled name and org.
		String hasPositionBill = formShowParameter.getCustomParam("hasPositionBill");
		if (hasPositionBill != null && hasPositionBill.equals("false")) {
			beforeBindDataInitData(this.getModel(), formShowParameter);
			putDataToPageCache(this.getModel());
			reNameSubPageCaption();
		}
	}

	@Override
	public void afterLoadData(EventObject eventObject) {
		// Bills loaded from storage rebuild the caption here because afterCreateNewData does not
		// run for them.
		reNameSubPageCaption();
	}

	/**
	 * 设置tab页的标题
	 */
	private void reNameSubPageCaption() {
		// Builds the tab caption from the localized pattern as name（number）-org name（org number);
		// for example name Cashier, number P001 and org Finance/F01 give
		// "Cashier（P001）-Finance（F01）". It also publishes the position parameter as
		// currentObjectPKId, which doMutex, getCurrentBoDatastatus and pageRelease read later.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String message = MessageFormat.format(
				ResManager.loadKDString("{0}（{1}）-{2}（{3}）", "PositionBillEdit_10", "odc-homs-formplugin"),
				dataEntity.getString("name"), dataEntity.getString("number"), dataEntity.getString("adminorg.name"),
				dataEntity.getString("adminorg.number"));
		this.getView().getFormShowParameter().setCustomParam("caption", message);
		String id = this.getView().getFormShowParameter().getCustomParam("position");
		this.getView().getFormShowParameter().setCustomParam("currentObjectPKId", id);
		String operation = this.getView().getFormShowParameter().getCustomParam("operationStatus");
		// In history mode the position parameter holds a version id, so it must be numeric; the
		// version's boid replaces it as currentObjectPKId so locks and status lookups target the
		// position itself.
		if (HRStringUtils.equals("showHistory", operation)) {
			// 查看历史版本时，以historyDate作为查询时间写入customvariables
			Map<String, String> map = new HashMap<>();
			String searchdate = this.getView().getFormShowParameter().getCustomParam("historyDate");
			// historyDate is passed on as searchdate in customvariables, so queries that read
			// these variables use the history date.
			map.put("searchdate", searchdate);
			this.getView().getFormShowParameter().setCustomParam("customvariables", map);
			DynamicObject position = PositionQueryRepository.getInstance().queryBoIdById(Long.parseLong(id));
			if (Objects.nonNull(position)) {
				id = position.getString("boid");
				this.getView().getFormShowParameter().setCustomParam("currentObjectPKId", id);
			}
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		// The steps run in a fixed order: tips, then template visibility from the admin org (this
		// also writes the positiontpl_invisible flag that later editability checks read), then the
		// mode-specific layout.
		super.beforeBindData(e);
		setTips();
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// 根据管理组织和编制单位设置岗位模板的可见性
		DynamicObject adminorg = dataEntity.getDynamicObject("adminorg");
		if (adminorg != null) {
			// Takes both the admin org id and its org id: the org id selects the system parameters
			// and the admin org id feeds the dialog-or-bill test.
			setPositionTplVisable(adminorg.getLong("id"), adminorg.getLong("org.id"));
		} else {
			this.getView().setVisible(false, "positiontpl");
		}

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// 如果是从岗位模版修订岗位打开岗位变动单，按照修订时的处理逻辑返回
		String fromRevise = formShowParameter.getCustomParam("fromRevise");
		// The revise flow returns before any layout below runs, so it keeps the attachment panel,
		// future buttons and reporting entries as they are.
		if (fromRevise != null && fromRevise.equals("true")) {
			return;
		}
		// Hidden by default; the new mode and the change-record origin show the attachment panel
		// again, and showfuture shows future_modify.
		this.getView().setVisible(false, "attachmentpanel", "future_modify", "future_save");
		// Loads the reporting relations into the entries before the read-only or new branches
		// adjust the view.
		afterLoadDataDeal();
		// The platform form status, used only for anchors, which is not the same as the custom
		// operationStatus string read next.
		OperationStatus operationStatus = formShowParameter.getStatus();
		String operation = this.getView().getFormShowParameter().getCustomParam("operationStatus");
		if (StringUtils.equals("readOnly", operation)) {
			beforeBindDataRealOnly(dataEntity);
		}
		if (StringUtils.equals("new", operation)) {
			beforeBindDataNew(formShowParameter);
		}
		// History view shows the right container and hides change info and print; every other mode
		// hides the container.
		if (HRStringUtils.equals("showHistory", operation)) {
			this.getView().setVisible(true, "flexpanelrightcontainer");
			this.getView().setVisible(false, CHANGEINFO_FLEXPANELAP, BAR_PRINT);
		} else {
			this.getView().setVisible(false, "flexpanelrightcontainer");
		}
		String skiporigin = formShowParameter.getCustomParam("skiporigin");
		if (HRStringUtils.equals("homs_positionchangerecord", skiporigin)) {
			this.getView().setVisible(false, BAR_PRINT);
			this.getView().setVisible(true, "attachmentpanel");
		}
		// Runs after the history branch, so a future-dated open hides the right container even in
		// history mode.
		String showFuture = formShowParameter.getCustomParam("showfuture");
		if (StringUtils.equals("true", showFuture)) {
			this.getView().setVisible(true, "future_modify");
			this.getView().setVisible(false, "flexpanelrightcontainer");
		}

		// The anchor list depends on the form status name; only ADDNEW gets the full seven
		// sections.
		AnchorControl anchorCtl = getControl(anchor_controlap);
		initAnchor(anchorCtl, operationStatus.name());
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		// A number is allocated only when a rule exists and nothing is cached yet, so rebinding
		// does not allocate twice; setPositionNumber also returns at once unless operationStatus
		// is "new".
		if (codeRuleExist() && getRecycleCache() == null) {
			setPositionNumber();
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// 初始化
		JobLevelGradeRangeUtil.getInstance().afterBindData(model, this.getView());
		IFormView view = this.getView();
		FormShowParameter formShowParameter = view.getFormShowParameter();
		String operation = formShowParameter.getCustomParam("operationStatus");
		// 如果是查看历史版本组装历史版本数据
		if (HRStringUtils.equals("showHistory", operation)) {
			// Comma-free field list handed to positionHisFieldFill, which fills those fields as of
			// the chosen date.
			String fields = formShowParameter.getCustomParam("historyField");
			// 查询是否从未来生效页面打开
			String showFuture = this.getView().getParentView().getFormShowParameter().getCustomParam("showfuture");
			Date date;
			// 从未来生效打开，查询时间为生效时间
			if (HRStringUtils.equals(showFuture, "true")) {
				date = this.getModel().getDataEntity().getDate("bsed");
			} else {
				String dateStr = formShowParameter.getCustomParam("historyDate");
				date = HRStringUtils.isEmpty(dateStr) ? null : PositionUtils.formatDate(dateStr);
			}
			PositionHisQueryPageUtil.positionHisFieldFill(fields, this.getModel(), date);
		}
		// 上级岗位名称拼接管理组织：管理组织/岗位名称
		DynamicObject parent = model.getDataEntity().getDynamicObject("parent");
		// The parent's name is rewritten in memory as "Org/Name" for display only; buildParentName
		// keeps an existing prefix from being added twice.
		if (!ObjectUtils.isEmpty(parent)) {
			parent.set("name", buildParentName(parent));
			this.getView().updateView("parent");
		}
		// 需要隐藏敏感信息时，敏感信息不可见
		String hideInfo = formShowParameter.getCustomParam("position_chart_hideInfo");
		// Only the exact value "1" hides the sensitive flag and the attachments.
		if (HRStringUtils.isNotEmpty(hideInfo) && HRStringUtils.equals("1", hideInfo)) {
			this.getView().setVisible(false, "issensitive", "attachmentpanel");
		}

		// Everything set during binding is marked clean, so the save check "no change" passes only
		// after a real user edit.
		this.getModel().setDataChanged(Boolean.FALSE);
		setVisbleBaseOrigin(formShowParameter);
	}

	/**
	 * 根据打开来源隐藏右侧按钮面板、修订、属性变更和汇报关系变更
	 * @param formShowParameter
	 */
	private void setVisbleBaseOrigin(FormShowParameter formShowParameter) {
		// Opens from these three origins are view-only: the right panel, modify, property-change
		// and report-change controls are hidden. Any other or empty origin leaves them as they
		// are.
		String skiporigin = formShowParameter.getCustomParam("skiporigin");
		if (HRStringUtils.isEmpty(skiporigin)) {
			return;
		}
		if ((skiporigin.equals("homs_positionchangerecord") || skiporigin.equals("homs_positionhis") || skiporigin.equals("hbpm_positionlist"))) {
			this.getView().setVisible(false, "flexpanelrightcontainer");
			this.getView().setVisible(false, "bar_modify");
			this.getView().setVisible(false, "propertychange");
			this.getView().setVisible(false, "reportchange");
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		// When the parent page is a list, the permission check uses the list's bill form and app
		// instead of this form. The parent view is looked up by page id, and only when a parent
		// form id exists.
		super.beforeDoOperation(beforeDoOperationEventArgs);
		AbstractOperate operate = (AbstractOperate) beforeDoOperationEventArgs.getSource();
		String parentFormId = getView().getFormShowParameter().getParentFormId();
		String parentPageId = getView().getFormShowParameter().getParentPageId();
		IFormView parentFormView = StringUtils.isBlank(parentFormId) ? null : getView().getViewNoPlugin(parentPageId);
		OperateOption option = operate.getOption();
		if (parentFormView instanceof ListView) {
			// 从列表打开时，按父列表的实体和应用做权限检测
			option.setVariableValue("perm_entity", ((ListView) parentFormView).getBillFormId());
			option.setVariableValue("perm_app", parentFormView.getFormShowParameter().getAppId());
		}
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
		case "save":
		case "dochange":
			// 生效日期非空判断
			if(getModel().getValue("bsed") == null){
				this.getView().showTipNotification(
						ResManager.loadKDString("生效日期不能为空。", "PositionBillEdit_11", "odc-homs-formplugin"));
				beforeDoOperationEventArgs.setCancel(true);
				return ;
			}
			// Each mode switch resets the dirty flag, so this passes only if the user edited a
			// field after entering the mode.
			if (!this.getModel().getDataChanged()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("无信息变更，请确认。", "PositionBillEdit_8", "odc-homs-formplugin"));
				beforeDoOperationEventArgs.setCancel(true);
				return;
			}
			String changeType = getPageCache().get("changetype");
			if (HRStringUtils.isEmpty(changeType)) {
				operate.getOption().setVariableValue("changetype", "save");
			} else {
				operate.getOption().setVariableValue("changetype", getPageCache().get("changetype"));
			}
			// 记录修改人
			changeDataModifier();
			// Bill number mirrors the position number and is cut to 30 characters when longer.
			this.getModel().setValue("billno", getSubStringNumber());// 变动单
			break;
		case "modify":
			// 如果做互斥操作成功
			if (doMutex(beforeDoOperationEventArgs)) {
				beforeDoOperationForModify();
				this.getView().cacheFormShowParameter();
			}
			break;
		case "propertychange":
		case "reportchange":
			// Property and report changes only need the lock here; their layout switch happens in
			// afterDoOperation once the operation succeeds.
			doMutex(beforeDoOperationEventArgs);
			break;
		case "future_save":
		case "revisesave":
			// 编号过长时截取后作为单据编号
			this.getModel().setValue("billno", getSubStringNumber());// 变动单
			break;
		default:
			break;
		}
	}

	/**
	 * 获取单据编号：岗位编码超过30个字符时，截取前27个字符并追加"..."
	 *
	 * @return
	 */
	private String getSubStringNumber() {
		// Null or empty numbers and numbers of at most 30 characters are returned unchanged. A
		// 35-character number becomes its first 27 characters plus "...", which is exactly 30
		// characters.
		String number = getModel().getDataEntity().getString("number");
		if (HRStringUtils.isEmpty(number)) {
			return number;
		}
		if (number.length() <= 30) {
			return number;
		}
		// 为超出的长度前添...
		return number.substring(0, 27) + "...";
	}

	/**
	 * 属性变更操作后界面处理
	 */
	private void afterDoOperationForPropertyChange(String operateKey) {
		// 根据岗位模板设置字段可编辑性
		setPositionTplFiledEnalbe(true);
		// 界面变为编辑状态
		this.getView().setStatus(OperationStatus.EDIT);
		// Shared by propertychange, reviseedit and future_modify. Passing true to
		// setPositionTplFiledEnalbe makes it return when the template-control flag was never
		// cached, and then the field locks are left as they are.
		this.getView().setVisible(true, "confirm", CHANGEINFO_FLEXPANELAP);
		this.getView().setVisible(false, "bar_save", BAR_PRINT);
		// With a code rule the number is generated, so users cannot edit it in this mode.
		if (codeRuleExist()) {
			this.getView().setEnable(false, "number");
		}
		// Admin org and establishment date stay locked; only the future-dated branch below can
		// unlock them.
		this.getView().setEnable(false, "adminorg", "establishmentdate");
		this.getView().setVisible(false, "roleflexpanelap", "attachmentpanel", "flexpanelrightcontainer");
		this.getView().setVisible(false, "propertychange", "reportchange");
		// Only propertychange defaults bsed to today and sets changetype 1020; reviseedit and
		// future_modify keep their loaded values.
		if (HRStringUtils.equals(operateKey, "propertychange")) {
			this.getModel().setValue("bsed", PositionUtils.getCurrentDate());
			this.getModel().setValue("changetype", 1020L);
		}
		AnchorControl anchorCtl = getControl(anchor_controlap);
		// changeProperty anchors drop the roles and attachments sections, which are hidden in this
		// mode.
		initAnchor(anchorCtl, "changeProperty");
		// 缓存当前操作状态
		getPageCache().put("changetype", "propertychange");

		// 设置属性变更的权限项
		this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "2DNXSYJWDART");
		// Persists the custom permission item set just above, so later requests from this page see
		// it.
		this.getView().cacheFormShowParameter();

		// 如果是未来生效界面跳转到变动单界面，则只显示保存按钮，当前岗位状态为0时adminorg、设立日期两个字段可以编辑
		String showFuture = this.getView().getFormShowParameter().getCustomParam("showfuture");
		// A future-dated open shows only future_save. Admin org and establishment date unlock only
		// when the position's datastatus is "0"; any other status, or no single match, keeps them
		// locked.
		if (StringUtils.equals("true", showFuture)) {
			this.getView().setVisible(false, "future_modify", "confirm");
			this.getView().setVisible(true, "future_save");
			if (HRStringUtils.equals(getCurrentBoDatastatus(), "0")) {
				this.getView().setEnable(true, "adminorg", "establishmentdate");
			}
		} else {
			showFutureTips();
		}
		// 岗位模板不可编辑
		this.getView().setEnable(false, "positiontpl");
		// Clears the dirty flag set by the bsed and changetype defaults, so saving needs a real
		// edit; this runs after the template lock.
		this.getModel().setDataChanged(Boolean.FALSE);
	}

	/**
	 * 获取当前岗位的状态
	 *
	 * @return
	 */
	private String getCurrentBoDatastatus() {
		// Looks up datastatus for currentObjectPKId, which must hold a numeric id; it returns ""
		// when the query finds anything other than exactly one row.
		String positionId = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		Set<Long> positionIds = new HashSet<>();
		positionIds.add(Long.valueOf(positionId));
		DynamicObject[] positions = PositionQueryRepository.getInstance().queryPositionsPropsByIds("datastatus", positionIds);
		if (positions != null && positions.length == 1) {
			return positions[0].getString("datastatus");
		}
		return "";
	}

	/**
	 * 岗位变动未来生效提示
	 */
	private void showFutureTips() {
		// Skips when no position id was passed. Otherwise a tip shows for five seconds if any
		// future version returned has a boid equal to the passed id; an empty result returns
		// early.
		String positionIdStr = getView().getFormShowParameter().getCustomParam("position");
		if (HRStringUtils.isNotEmpty(positionIdStr)) {
			Long positionId = Long.parseLong(positionIdStr);
			DynamicObject[] positions = PositionQueryRepository.getInstance()
					.queryPositionFutureVersion(Collections.singletonList(positionId));
			if (positions.length == 0) {
				return;
			}
			List<Long> hasFutureVersionList = Arrays.stream(positions).map(dyn -> dyn.getLong("boid"))
					.collect(Collectors.toList());
			if (hasFutureVersionList.contains(positionId))
				getView().showTipNotification(
						ResManager.loadKDString("此岗位存在待生效版本。", "PositionBillEdit_15", "odc-homs-formplugin"), 5000);
		}
	}

	/**
	 * 岗位汇报方式修改操作后界面处理
	 */
	private void afterDoOperationForReportChange() {
		// 界面变为编辑状态
		this.getView().setStatus(OperationStatus.EDIT);
		// Report-change mode keeps only the change info and reporting entries: the info panels are
		// hidden and so is the whole anchor bar, since it would have nothing to navigate.
		this.getView().setVisible(true, "confirm", CHANGEINFO_FLEXPANELAP);
		this.getView().setVisible(false, "bar_save", BAR_PRINT);
		this.getView().setVisible(false, "propertychange", "reportchange");
		this.getView().setVisible(false, "baseinfoflexpanelap", "attachmentpanel", "jobinfoflexpanelap",
				"dutyinfoflexpanelap", "qualinfoflexpanelap", "flexpanelrightcontainer");
		this.getModel().setValue("bsed", PositionUtils.getCurrentDate());
		this.getView().setVisible(false, anchor_controlap);
		// 缓存当前操作状态
		getPageCache().put("changetype", "reportchange");
		// 设置汇报关系变动的权限项
		this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "2DNXU/27ZSXL");
		this.getView().cacheFormShowParameter();

		// changetype 1030 and today's bsed are set before the dirty flag is cleared, so these
		// defaults alone do not let save pass.
		this.getModel().setValue("changetype", 1030L);
		this.getModel().setDataChanged(Boolean.FALSE);
	}

	/**
	 * 点击修订前，设置视图状态
	 */
	private void beforeDoOperationForModify() {
		// 界面变为编辑状态
		this.getView().setStatus(OperationStatus.EDIT);
		// Runs inside beforeDoOperation, before modify executes, unlike the other modes. It locks
		// a rule-generated number and the establishment date, defaults bsed to today and caches
		// "modify" as the change type that a later save sends.
		if (codeRuleExist()) {
			this.getView().setEnable(Boolean.FALSE, "number");
		}
		this.getView().setEnable(false, "establishmentdate");
		this.getView().setVisible(false, "bar_modify", "flexpanelrightcontainer");
		this.getModel().setValue("bsed", PositionUtils.getCurrentDate());
		this.getModel().setDataChanged(Boolean.FALSE);
		getPageCache().put("changetype", "modify");

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// A null result counts as success. On failure the modifier is restored and no mode switch
		// or parent refresh happens.
		if (afterDoOperationEventArgs.getOperationResult() != null
				&& !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			// 如果操作失败，还原modifier字段的初始值
			recoverDataModifier();
			return;
		}
		// 属性变更、修订、未来生效界面处理
		if (HRStringUtils.equals(operateKey, "propertychange") || HRStringUtils.equals(operateKey, "reviseedit")
				|| HRStringUtils.equals(operateKey, "future_modify")) {
			// Each mode switch below resets the dirty flag itself, so the next save requires a
			// user edit.
			afterDoOperationForPropertyChange(operateKey);
		}

		if (HRStringUtils.equals(operateKey, "reportchange")) {
			afterDoOperationForReportChange();
		}
		// dochange clears the dirty flag, reports success on the parent and refreshes it.
		// sendFormAction pushes the parent's queued UI commands in this response, which save and
		// future_save do as well.
		if (HRStringUtils.equals(operateKey, "dochange")) {
			this.getModel().setDataChanged(Boolean.FALSE);
			this.getView().getParentView().showSuccessNotification(
					ResManager.loadKDString("变更成功。", "PositionBillEdit_9", "odc-homs-formplugin"));
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
		} else if (HRStringUtils.equals(operateKey, "save")) {
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
		} else if (HRStringUtils.equals(operateKey, "printbill")) {
			// Printing takes the position id from the custom parameters, not the bill.
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String positionId = formShowParameter.getCustomParam("position");

			DynamicObject data = this.getModel().getDataEntity();
			Object id = data.get("id");
			// The bill id is swapped for the position id only while printpreview is invoked, then
			// restored, so the preview prints the position record and the model keeps its own id
			// afterwards.
			data.set("id", positionId);
			this.getView().invokeOperation("printpreview");
			data.set("id", id);
		} else if (HRStringUtils.equals(operateKey, "future_save")) {
			this.getModel().setDataChanged(Boolean.FALSE);
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Every click is passed on; the range utility acts only on the range fields registered in
		// registerListener.
		Control source = (Control) evt.getSource();
		String controlKey = source.getKey();
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		JobLevelGradeRangeUtil.getInstance().click(model, view, controlKey, this);

	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		String fieldKey = propertyChangedArgs.getProperty().getName();
		DynamicObject dataEntity = this.getModel().getDataEntity();
		IDataModel model = this.getModel();
		// The range utility sees every property change first; the switch then handles the fields
		// specific to this bill.
		JobLevelGradeRangeUtil.getInstance().propertyChanged(model, this.getView(), fieldKey);
		switch (fieldKey) {
		case "adminorg":
			// Recycles the number allocated before and, when a code rule exists, allocates a new
			// one.
			changeNumber();
			// Inside beginInit/endInit these setValue calls raise no propertyChanged, so setting
			// city here does not start handleCity and country does not clear city.
			this.getModel().beginInit();
			DynamicObject adminorg = dataEntity.getDynamicObject("adminorg");
			if (adminorg != null) {
				this.getModel().setValue("countryregion", adminorg.getDynamicObject("companyarea"));
				this.getModel().setValue("city", adminorg.getDynamicObject("city"));
				this.getModel().setValue("workplace", adminorg.getDynamicObject("workplace"));
				// 编制单位 org赋值
				this.getModel().setValue("org", adminorg.getDynamicObject("org"));
			} else {
				//管理组织为空时，模板字段可编辑
				setAllTplFieldEnable();
				// With no admin org the template fields are unlocked and the derived org is
				// cleared.
				this.getModel().setValue("org", null);
			}
			this.getModel().endInit();
			// 清空岗位模板
			this.getModel().setValue("positiontpl", null);
			// The template is cleared outside init, so its own propertyChanged runs
			// changePositionTpl with null, which clears and unlocks the template fields before
			// visibility is recomputed.
			this.getView().updateView("positiontpl");
			if (adminorg != null) {
				setPositionTplVisable(adminorg.getLong("id"), adminorg.getLong("org.id"));
			} else {
				this.getView().setVisible(false, "positiontpl");
			}
			break;
		case "city":
			// 当所在城市改变，国家/地区与所在城市应对应
			handleCity(dataEntity);
			break;
		case "countryregion":
			// A new country clears the city; that city change then reaches handleCity with a null
			// city, which does nothing.
			this.getModel().setValue("city", null);
			break;
		case "parent":
			// Same "Org/Name" display rewrite as in afterBindData.
			DynamicObject parent = dataEntity.getDynamicObject("parent");
			if (!ObjectUtils.isEmpty(parent)) {
				parent.set("name", buildParentName(parent));
				this.getView().updateView("parent");
			}
			break;
		case "bsed":
			// 设立日期为null时，默认设成生效日期
			Date establishmentDate = dataEntity.getDate("establishmentdate");
			// Establishment date defaults to the new bsed only when it is still empty; a date
			// already there is kept.
			if (establishmentDate == null) {
				this.getModel().setValue("establishmentdate", dataEntity.getDate("bsed"));
				this.getView().updateView("establishmentdate");
			}
			break;
		case "positiontpl":
			changePositionTpl(dataEntity);
			break;
		default:
			break;
		}
	}

	/**
	 * 岗位模板变化时，根据设置带出岗位相应字段且可编辑情况随模板变化
	 *
	 * @param dataEntity
	 */
	private void changePositionTpl(DynamicObject dataEntity) {
		// With no template, every template field except the two ranges is nulled and unlocked, and
		// the method returns. Otherwise the template row is queried for the fixed keys together
		// with every configured template field.
		DynamicObject positiontpl = dataEntity.getDynamicObject("positiontpl");
		Set<String> positiontplfields = PositionTplFieldRepository.getInstance().queryAllNumber();
		if (positiontpl == null) {
			positiontplfields.stream().filter(key -> !EXINCLUDE_POSITIONTPL_FILED_KEYS.contains(key))
					.forEach(key -> {
						if (this.getModel().getDataEntity().containsProperty(key)) {
							this.getModel().setValue(key, null);
							this.getView().updateView(key);
						}
					});
			// 将所有的岗位模板字段改为enable
			setAllTplFieldEnable();
			return;
		}
		Set<String> positiontplfieldSet = new HashSet<>(POSITIONTPL_FILED_KEYS);
		positiontplfieldSet.addAll(positiontplfields);
		DynamicObject[] positiontplFromDB = PositionTplRepository.getInstance()
				.queryPositionTplPosFieldById(Collections.singletonList(positiontpl.getLong("id")), positiontplfieldSet);
		// If the template row is missing, the user is asked to choose again and the bill values
		// stay untouched.
		if (positiontplFromDB == null || positiontplFromDB.length < 1) {
			this.getView().showTipNotification(ResManager.loadKDString("岗位模板的数据未找到，请重新选择岗位模板。",
					"PositionBillEdit_13", "odc-homs-formplugin"));
			return;
		}
		// 将岗位模板带出的字段值赋值给岗位
		// 固定字段放在最后赋值
		List<String> positiontplfieldList = new ArrayList<>(positiontplfields);
		// Configured fields are applied first, then the fixed keys, with duplicates removed so
		// each key is set once. A key is copied only when both the bill and the template row have
		// it; the level and grade ranges are then rebuilt from the copied bounds, and the
		// template's editability applies.
		positiontplfieldList.removeAll(POSITIONTPL_FILED_KEYS);
		positiontplfieldList.addAll(POSITIONTPL_FILED_KEYS);
		positiontplfieldList.stream().filter(key -> !EXINCLUDE_POSITIONTPL_FILED_KEYS.contains(key))
				.forEach(key -> {
					if (this.getModel().getDataEntity().containsProperty(key)
							&& positiontplFromDB[0].containsProperty(key)) {
						this.getModel().setValue(key, positiontplFromDB[0].get(key));
						this.getView().updateView(key);
					}
				});

		// 赋值后重新设置职级范围
		JobLevelGradeRangeUtil.getInstance().setFieldRange("joblevelrange",
				this.getModel().getDataEntity(true).getDynamicObject("lowjoblevel"), "lowjoblevel",
				this.getModel().getDataEntity(true).getDynamicObject("highjoblevel"), "highjoblevel", this.getModel());

		// 赋值后重新设置职等范围
		JobLevelGradeRangeUtil.getInstance().setFieldRange("jobgraderange",
				this.getModel().getDataEntity(true).getDynamicObject("lowjobgrade"), "lowjobgrade",
				this.getModel().getDataEntity(true).getDynamicObject("highjobgrade"), "highjobgrade", this.getModel());

		// 根据岗位模板设置字段可编辑性
		setTplFieldEnable(positiontpl);

		// 岗位体系管理组织为空时给出提示
		DynamicObject orgdesignbu = getModel().getDataEntity(true).getDynamicObject("orgdesignbu");
		// The org-design unit may still be empty after copying, either because the template has
		// none or because the user lacks access to it; it is set to null explicitly and a tip
		// explains why.
		if (orgdesignbu == null) {
			this.getModel().setValue("orgdesignbu", null);
			this.getView()
					.showTipNotification(ResManager.loadKDString(
							"职位体系管理组织为空或者没有岗位模板对应的职位体系管理组织的权限。", "PositionBillEdit_14",
							"odc-homs-formplugin"));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		// Closed dialogs hand their return map and action id to the range utility, which handles
		// the pickers it opened.
		Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		IDataModel model = this.getModel();
		JobLevelGradeRangeUtil.getInstance().closedCallBack(model, returnData, actionId);
	}

	/**
	 * 初始化锚点，根据岗位变动单状态
	 *
	 * @param anchorCtl
	 * @param operationStatus
	 */
	private void initAnchor(AnchorControl anchorCtl, String operationStatus) {
		// 加载锚点数据
		List<AnchorItems> anchorItemlist = null;
		// Three anchor sets: ADDNEW shows all seven sections, changeProperty omits roles and
		// attachments, and any other status omits change info and adds attachments only for the
		// change-record origin.
		AnchorItems changeinfoAnchorItem = new AnchorItems(CHANGEINFO_FLEXPANELAP,
				ResManager.loadKDString("变动信息", "PositionBillEdit_1", "odc-homs-formplugin"), null);
		AnchorItems baseinfoAnchorItem = new AnchorItems("baseinfoflexpanelap",
				ResManager.loadKDString("基本信息", "PositionBillEdit_2", "odc-homs-formplugin"), null);
		AnchorItems jobInfoAnchorItem = new AnchorItems("jobinfoflexpanelap",
				ResManager.loadKDString("职位信息", "PositionBillEdit_3", "odc-homs-formplugin"), null);
		AnchorItems dutyinfoAnchorItem = new AnchorItems("dutyinfoflexpanelap",
				ResManager.loadKDString("职责信息", "PositionBillEdit_4", "odc-homs-formplugin"), null);
		AnchorItems qualAnchorItem = new AnchorItems("qualinfoflexpanelap",
				ResManager.loadKDString("任职要求", "PositionBillEdit_5", "odc-homs-formplugin"), null);
		AnchorItems roleAnchorItem = new AnchorItems("roleflexpanelap",
				ResManager.loadKDString("协作关系", "PositionBillEdit_6", "odc-homs-formplugin"), null);
		AnchorItems attachmentpanel = new AnchorItems("attachmentpanel",
				ResManager.loadKDString("附件", "PositionBillEdit_7", "odc-homs-formplugin"), null);
		if (HRStringUtils.equals(operationStatus, "ADDNEW")) {
			anchorItemlist = Lists.newArrayList(Arrays.asList(changeinfoAnchorItem, baseinfoAnchorItem,
					jobInfoAnchorItem, dutyinfoAnchorItem, qualAnchorItem, roleAnchorItem, attachmentpanel));
		} else if (HRStringUtils.equals(operationStatus, "changeProperty")) {
			anchorItemlist = Lists.newArrayList(Arrays.asList(changeinfoAnchorItem, baseinfoAnchorItem,
					jobInfoAnchorItem, dutyinfoAnchorItem, qualAnchorItem));
		} else {
			anchorItemlist = Lists.newArrayList(Arrays.asList(baseinfoAnchorItem, jobInfoAnchorItem, dutyinfoAnchorItem,
					qualAnchorItem, roleAnchorItem));
			// 岗位变更记录跳出的岗位变动单添加附件锚点
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String skiporigin = formShowParameter.getCustomParam("skiporigin");
			if (HRStringUtils.equals(skiporigin, "homs_positionchangerecord")) {
				anchorItemlist.add(attachmentpanel);
			}
		}
		anchorCtl.addItems(anchorItemlist);
		anchorCtl.setHighlight(true);
	}

	/**
	 * 没有岗位变动单时，用岗位数据初始化岗位变动单
	 */
	private void beforeBindDataInitData(IDataModel dataModel, FormShowParameter formShowParameter) {
		// Requires a numeric position id whose query returns at least one row, because
		// positions[0] is read without a check. The converter copies the position into the model
		// first; especialValue then fills bill-only fields.
		String hasPositionBill = formShowParameter.getCustomParam("hasPositionBill");
		if (hasPositionBill != null && hasPositionBill.equals("false")) {
			String positionId = formShowParameter.getCustomParam("position");
			List<Long> positionIds = Lists.newArrayListWithCapacity(1);
			positionIds.add(Long.parseLong(positionId));
			DynamicObject[] positions = PositionQueryRepository.getInstance().queryPositionsById(positionIds);
			// 将岗位数据赋值给岗位变动单
			PositionFieldValueConverter positionFieldValueConverter = new PositionFieldValueConverter();
			positionFieldValueConverter.assembleHistoryDynamicObjectToDataModel(dataModel, positions[0]);
			// 因为岗位变动单有些字段在岗位中没有，将这些字段补充一下
			especialValue(dataModel, positions[0]);
			// 如果形式为未来生效或者岗位修订，需要把岗位id保存到岗位变动单的hisnewversion字段中
			String fromRevise = formShowParameter.getCustomParam("fromRevise");// 岗位修订过来
			String showfuture = formShowParameter.getCustomParam("showfuture");// 未来生效过来
			// For revise or future-dated opens, hisnewversion is overwritten with the passed
			// position id, replacing the sourcevid-or-id value that especialValue set just before.
			if (HRStringUtils.equals(fromRevise, "true") || HRStringUtils.equals(showfuture, "true")) {
				dataModel.setValue("hisnewversion", positionId);
			}
		}
	}

	/**
	 * 将岗位数据处理特殊字段
	 *
	 * @param dataModel
	 * @param dynamicObject
	 */
	private void especialValue(IDataModel dataModel, DynamicObject dynamicObject) {
		// hisnewversion取岗位的sourcevid，没有则取岗位id
		dataModel.setValue("hisnewversion",
				(dynamicObject.getLong("sourcevid") > 0L ? dynamicObject.getLong("sourcevid") : dynamicObject.getLong("id")));
		// 岗位中没有billno字段，因此随机一个字段
		dataModel.setValue("billno", PositionServiceHelper.getRandomNumber(8));
		// 假如岗位没有设置岗位体系管理组织，则将岗位变动单的岗位体系管理组织设置为空
		if(dynamicObject.getLong("orgdesignbu.id") == 0L) {
			// hisnewversion takes the position's sourcevid when positive, else its id: sourcevid 0
			// and id 1001 give 1001. billno gets a random 8-character value because the position
			// has none. An org-design unit whose id is 0 is cleared explicitly.
			dataModel.setValue("orgdesignbu", null);
		}
	}

	/**
	 * 岗位打开表单是只读参数时
	 */
	private void beforeBindDataRealOnly(DynamicObject dataEntity) {
		// Only enable "1" shows the property and report change buttons, and only "10" shows
		// modify; any other value shows none. Change info is hidden in read-only mode.
		String enable = dataEntity.getString("enable");
		if (HRStringUtils.equals("1", enable)) {
			this.getView().setVisible(Boolean.TRUE, "propertychange", "reportchange");
		} else if (HRStringUtils.equals("10", enable)) {
			this.getView().setVisible(Boolean.TRUE, "bar_modify");
		}
		this.getView().setVisible(Boolean.FALSE, CHANGEINFO_FLEXPANELAP);
	}

	/**
	 * 岗位变动单新增时的处理，设置某些控件可见性，设置管理组织与岗位模板
	 *
	 * @param formShowParameter
	 */
	private void beforeBindDataNew(FormShowParameter formShowParameter) {

		// Shows change info and hides print and the right panel for a new bill. isNew is "true"
		// only while the admin org and template defaults from the show parameters are applied,
		// then set back to "false".
		this.getView().setVisible(false, "flexpanelrightcontainer", BAR_PRINT);
		this.getView().setVisible(true, CHANGEINFO_FLEXPANELAP);// 显示变动信息
		this.getPageCache().put("isNew", "true");
		// 设置默认值
		String adminorg = formShowParameter.getCustomParam("adminorg");// 管理组织
		if (StringUtils.isNotEmpty(adminorg)) {
			this.getModel().setValue("adminorg", adminorg);
		}
		String positiontplId = formShowParameter.getCustomParam("positiontpl");// 岗位模板
		if (StringUtils.isNotEmpty(positiontplId)) {
			this.getModel().setValue("positiontpl", positiontplId);
		}
		// Without a code rule, billno gets a random 8-character value, and the flag is cleared so
		// this default does not count as an edit.
		if (!codeRuleExist()) {
			this.getModel().setValue("billno", PositionServiceHelper.getRandomNumber(8));
			this.getModel().setDataChanged(Boolean.FALSE);
		}

		this.getPageCache().put("isNew", "false");// 不是新增
		this.getView().setVisible(true, "attachmentpanel");// 显示附件
		// 根据岗位模板设置字段可编辑性
		setPositionTplFiledEnalbe(false);
	}

	/**
	 * 按管理组织变更岗位编码内容，并回收原编码
	 */
	protected void changeNumber() {
		// With a rule, the old number is recycled and a new one allocated. Without a rule, a
		// number still equal to the recycled one, such as an untouched "P0005", is cleared, while
		// a number the user typed is kept. The number is unlocked and the old allocation is
		// recycled either way.
		if (codeRuleExist()) { // 存在编码规则
			recycleNumber();
			setPositionNumber();
		} else {
			Map<String, Object> recycleMap = getRecycleCache();
			// 比较岗位编码和回收的岗位编码，如果相同说明没有改过岗位编码，需要清空岗位编码
			String number = (String) this.getModel().getValue("number");
			if (recycleMap != null && HRStringUtils.equals(number, (String) recycleMap.get("number"))) {
				getModel().setValue("number", null); // 清空岗位编码
			}
			getView().setEnable(true, "number");
			recycleNumber();
		}
	}

	/**
	 * 从缓存中取出已分配的岗位编码数据并回收
	 */
	private void recycleNumber() {
		// Does nothing when no allocation is cached. Otherwise it rebuilds an empty bill from the
		// cached number and rule fields: basedata fields stored as ids are reloaded as objects,
		// other values are set as stored, and nulls are skipped. It then passes the bill to
		// recycleNumber and clears the cache entry.
		Map<String, Object> recycleMap = getRecycleCache();
		if (recycleMap == null) {
			return;
		}
		DynamicObject billEntity = new HRBaseServiceHelper("homs_positionbill").generateEmptyDynamicObject();
		recycleMap.forEach((field, value) -> {
			if (value == null) {
				return;
			}
			IDataEntityProperty prop = billEntity.getDataEntityType().getProperties().get(field);
			if (prop instanceof BasedataProp) {
				billEntity.set(field, BusinessDataServiceHelper.loadSingleFromCache(
						((BasedataProp) prop).getComplexType().getName(), new QFilter[] {new QFilter("id", "=", recycleMap.get(field))}));
			} else {
				billEntity.set(field, recycleMap.get(field));
			}
		});
		PositionServiceHelper.recycleNumber(new DynamicObject[] {billEntity});
		clearRecycleCache();
	}

	/**
	 * 分配岗位编码
	 */
	private void setPositionNumber() {
		// Allocates only in "new" mode. The org id is sent when the org is set, and null
		// otherwise.
		String operation = this.getView().getFormShowParameter().getCustomParam("operationStatus");
		if (!StringUtils.equals("new", operation)) {
			return;
		}
		DynamicObject dataEntity = getModel().getDataEntity();
		DynamicObject org = dataEntity.getDynamicObject("org");
		String orgValue = null;
		if (Objects.nonNull(org)) {
			orgValue = org.getString("id");
		}
		String number = null;
		try {
			number = CodeRuleServiceHelper.getNumber("homs_positionbill", dataEntity, orgValue);
		} catch (KDException exception) {
			// A rule error with code ErrCode_CodeRule is shown to the user; any other KDException
			// is not shown, and in both cases number stays null.
			if (exception.getErrorCode().equals("ErrCode_CodeRule")) {
				this.getView().showErrorNotification(exception.getMessage());
			}
		}
		// Written inside init so no propertyChanged runs, and the field is locked because the rule
		// owns the value.
		getModel().beginInit();
		getModel().setValue("number", number);
		getView().setEnable(false, "number");
		getModel().endInit();

		// Records the number and the rule-field values even when number is null, so a later change
		// or close knows what to give back.
		setRecycleCache();
	}

	/**
	 * 数据加载后，将源岗位中的岗位关系数据放入岗位关系分组
	 */
	private void afterLoadDataDeal() {
		// Keeps the entry dirty flag from before loading and restores it at the end, so loading
		// the entries does not make a clean bill look edited.
		boolean isChanged = this.getModel().getDataChanged();
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		Long workRoleId = model.getDataEntity().getLong("workrole.id");
		IFormView view = this.getView();
		FormShowParameter formShowParameter = view.getFormShowParameter();
		Object skiporigin = formShowParameter.getCustomParam("skiporigin");
		// 非岗位变更记录打开时清空变动原因和变动说明
		if (Objects.isNull(skiporigin) || !((String) skiporigin).equals("homs_positionchangerecord")) {
			// Reason and explanation are shown only for an open from the change record; every
			// other open starts them empty.
			this.getModel().setValue("changedesc", null);
			this.getModel().setValue("changeexplain", null);
		}
		// Reporting entries load only when the work role has a positive id.
		if (workRoleId != null && workRoleId > 0) {
			List<Long> workRoleIds = new ArrayList<>();
			workRoleIds.add(workRoleId);
			Object customParam = this.getView().getFormShowParameter().getCustomParam("historyDate");//查询岗位变更记录使用的历史视图中的时间
			List<DynamicObject> reportRelations;
			// Current relations are used when the open is neither from the change record nor
			// carries a historyDate. Otherwise history relations are used, as of historyDate when
			// given, or as of bsed.
			if (!"homs_positionchangerecord".equals(skiporigin) && !Objects.nonNull(customParam)) {
				//当前版本
				reportRelations = ReportingrelationQueryRepository.getInstance().queryReportRelationByWorkRoleIds(workRoleIds);
			} else {
				//历史版本(有历史时间时以历史时间为筛选条件，否则取生效时间)
				Date bsed = (Date) this.getModel().getValue("bsed");
				if (Objects.nonNull(customParam)) {
					try {
						// If the history date cannot be parsed, the error is logged and the query
						// falls back to the bill's bsed.
						bsed = HRDateTimeUtils.parseDate(customParam.toString());
					} catch (ParseException exception) {
						logger.error(exception.getMessage());
					}
				}
				reportRelations = ReportingrelationQueryRepository.getInstance().queryChangeRelationhis(workRoleIds, bsed);
			}
			model.beginInit();
			// Rows are added inside init so their creation raises no property events.
			model.batchCreateNewEntryRow("entryentity", insertEntryEntity(reportRelations));
			model.endInit();
			this.getView().updateView("entryentity");
		}
		// Resets only a flag that was clean before; a bill already dirty stays dirty.
		if (!isChanged) {
			this.getView().getModel().setDataChanged(Boolean.FALSE);
		}
	}

	/**
	 * 将汇报关系数据转换为分录行数据
	 *
	 * @param reportRelations
	 * @return
	 */
	private TableValueSetter insertEntryEntity(List<DynamicObject> reportRelations) {
		// Column order here must match the addRow arguments: relation id, reporting type id,
		// parent work role id. An empty list gives no rows, and each relation needs a reporting
		// type and a parent.
		TableValueSetter tableValueSetter = new TableValueSetter();
		tableValueSetter.addField("boid");// 岗位关系id
		tableValueSetter.addField("reporttype");// 汇报关系类型
		tableValueSetter.addField("targetworkrole");// 上级工作角色
		for (DynamicObject reportRelation : reportRelations) {
			tableValueSetter.addRow(reportRelation.getLong("id"),
					reportRelation.getDynamicObject("reportingtype").getLong("id"),
					reportRelation.getDynamicObject("parent").getLong("id"));
		}
		return tableValueSetter;
	}

	/**
	 * 上级岗位名称拼接管理组织：管理组织/岗位名称
	 *
	 * @param parent
	 * @return
	 */
	private String buildParentName(DynamicObject parent) {
		// With name "Cashier" and org "Finance" the result is "Finance/Cashier". A name that
		// already starts with "Finance/" is left unchanged, so repeated binds do not stack
		// prefixes; without an org only the name is returned.
		StringBuilder sb = new StringBuilder();
		String positionName = parent.getString("name");
		DynamicObject adminOrg = parent.getDynamicObject("adminorg");
		if (adminOrg != null && !positionName.startsWith(adminOrg.getString("name") + "/")) {
			String adminorgName = adminOrg.getString("name");
			sb.append(adminorgName).append("/").append(positionName);
		} else {
			sb.append(positionName);
		}
		return sb.toString();
	}

	/**
	 * 判断是否存在编码规则
	 */
	private boolean codeRuleExist() {
		// Derives the org id the same way as setPositionNumber, so the existence check and the
		// allocation look at the same rule. Each call asks the code rule service again.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObject org = dataEntity.getDynamicObject("org");
		// 如果org为空，orgValue传null
		String orgValue = null;
		if (Objects.nonNull(org)) {
			orgValue = org.getString("id");
		}
		return CodeRuleServiceHelper.isExist("homs_positionbill", dataEntity, orgValue);
	}

	/**
	 * 当所在城市改变，国家/地区与所在城市对应
	 *
	 * @param dataEntity
	 */
	private void handleCity(DynamicObject dataEntity) {
		// An empty country with a city set takes the city's country inside init, so
		// countryregion's handler does not clear the city again. When both are set the matching
		// workplace is looked up, and the current one is kept if none is found. A cleared city
		// changes nothing.
		DynamicObject countryregion = dataEntity.getDynamicObject("countryregion");
		DynamicObject city = dataEntity.getDynamicObject("city");
		if (ObjectUtils.isEmpty(countryregion) && !ObjectUtils.isEmpty(city)) {
			this.getModel().beginInit();
			this.getModel().setValue("countryregion", city.getDynamicObject("country"));
			this.getView().updateView("countryregion");
			this.getModel().endInit();
		} else if (!ObjectUtils.isEmpty(countryregion) && !ObjectUtils.isEmpty(city)) {
			// 根据国家/地区和城市的id查询对应的工作地
			DynamicObject workPlace = PositionBillQueryRepository.getInstance().
					queryWorkPlace(countryregion.getLong("id"), city.getLong("id"));
			if (workPlace != null) {
				this.getModel().setValue("workplace", workPlace);
			}
		}
	}

	/**
	 * 互斥操作
	 *
	 * @param args
	 */
	private Boolean doMutex(BeforeDoOperationEventArgs args) {
		// Takes the "modify" lock on the position in currentObjectPKId; MutexHelper fills the
		// message shown when the lock is held elsewhere. Only on success is isMutex cached, and
		// pageRelease releases the lock only when that flag is set.
		StringBuilder errMsg = new StringBuilder();
		String entityId = "homs_position";
		String positionId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		if (!MutexHelper.require(entityId, positionId, "modify", true, errMsg)) {
			args.setCancel(true);
			this.getView().showTipNotification(errMsg.toString());
			return false;
		}
		this.getView().getPageCache().put("isMutex", "true");
		return true;
	}

	/**
	 * 记录修改人
	 */
	private void changeDataModifier() {
		// The current user becomes modifier before save; recoverDataModifier undoes it when the
		// operation fails.
		this.getModel().setValue("modifier", RequestContext.get().getCurrUserId());
	}

	/**
	 * 还原modifier字段的值
	 */
	private void recoverDataModifier() {
		// Restores the modifier cached when the bill was filled from the position; if nothing was
		// cached, the model keeps the current user.
		String modifier = getPageCache().get("modifier");
		if (!HRStringUtils.isEmpty(modifier)) {
			this.getModel().setValue("modifier", Long.parseLong(modifier));
		}
	}

	/**
	 * 缓存原修改人，以便还原
	 */
	private void putDataToPageCache(IDataModel dataModel) {
		// Reads the modifier id as a string; it is written only from afterCreateNewData for bills
		// filled from the position.
		String modifier = dataModel.getDataEntity().getString("modifier.id");
		getPageCache().put("modifier", modifier);
	}

	/**
	 * 页面释放时释放互斥锁，新增时回收编码
	 *
	 * @param e
	 */
	@Override
	public void pageRelease(EventObject e) {
		// Releases the lock only if this page took it. A new bill also returns its unused
		// allocated number, just as beforeClosed does.
		String isMutex = this.getView().getPageCache().get("isMutex");
		if (StringUtils.equals("true", isMutex)) {
			String entityId = "homs_position";
			String positionId = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
			MutexHelper.release(entityId, "modify", positionId);
		}
		String operation = this.getView().getFormShowParameter().getCustomParam("operationStatus");
		if (StringUtils.equals("new", operation)) {
			recycleNumber();
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Closing a new bill gives back the number allocated but not saved.
		String operation = this.getView().getFormShowParameter().getCustomParam("operationStatus");
		if (StringUtils.equals("new", operation)) {
			recycleNumber();
		}
	}

	/**
	 * 缓存已分配的编码及编码规则依赖的字段值，用于回收编码
	 */
	private void setRecycleCache() {
		// Stores the number together with org, admin org and any extra rule fields: basedata
		// fields as their ids and other fields as plain values, for example
		// {"number":"P0005","org":100,"adminorg":200}. recycleNumber needs these values to rebuild
		// the bill it recycles.
		Set<String> numberRuleFieldList = new HashSet<>();
		numberRuleFieldList.add("org");
		numberRuleFieldList.add("adminorg");
		numberRuleFieldList.addAll(getNumberRuleExtFieldSet());
		// 采用json格式
		Map<String, Object> recycleMap = new HashMap<>();
		recycleMap.put("number", getModel().getDataEntity().getString("number"));
		for (String field : numberRuleFieldList) {
			Object fieldData = getModel().getDataEntity().get(field);
			if (fieldData instanceof DynamicObject) {
				recycleMap.put(field, ((DynamicObject) fieldData).getLong("id"));
			} else {
				recycleMap.put(field, fieldData);
			}
		}
		this.getView().getPageCache().put(CACHE_KEY_RECYCLEMAP, SerializationUtils.toJsonString(recycleMap));
	}

	/**
	 * 获取编码规则依赖的扩展字段
	 *
	 * @return
	 */
	private Set<String> getNumberRuleExtFieldSet() {
		// An empty or missing cache entry gives an empty set, so only org and admin org are
		// recorded.
		String numberRuleExtField = getPageCache().get(NUMBERRULE_EXTFIELD);
		if (HRStringUtils.isNotEmpty(numberRuleExtField)) {
			return SerializationUtils.fromJsonString(numberRuleExtField, Set.class);
		}
		return new HashSet<>();
	}

	/**
	 * 回收后清除缓存数据
	 */
	private void clearRecycleCache() {
		// Overwrites the entry with null so getRecycleCache returns null and afterBindData may
		// allocate again.
		this.getView().getPageCache().put(CACHE_KEY_RECYCLEMAP, null);
	}

	/**
	 * 从缓存中获取待回收的编码数据
	 */
	private Map<String, Object> getRecycleCache() {
		// Returns null when no allocation is cached, otherwise the map that setRecycleCache
		// stored.
		String cache = this.getView().getPageCache().get(CACHE_KEY_RECYCLEMAP);
		if (cache == null) {
			return null;
		}
		return SerializationUtils.fromJsonString(cache, Map.class);
	}

	/**
	 * 根据系统参数岗位模板管控设置岗位字段是否可编辑
	 */
	private void setPositionTplFiledEnalbe(boolean changeOperate) {
		// The flag is "1" when template control is on and "0" when off, and empty if
		// setPositionTplVisable never ran. From change operations (true) an empty flag also skips;
		// from a new bill (false) only "0" skips.
		logger.info("start setPositionTplFiledEnalbe");
		String positiontplInvisible = this.getView().getPageCache().get("positiontpl_invisible");
		// 系统参数模板管控关闭
		if ((changeOperate && HRStringUtils.isEmpty(positiontplInvisible))||HRStringUtils
				.equals(positiontplInvisible, "0")) {
			return;
		}
		// 参数打开，岗位模板管控，按照模板上的字段可编辑字段范围决定可编辑性
		// 岗位模板id为空，无需处理可编辑性
		long positiontplId = this.getModel().getDataEntity(true).getLong("positiontpl.id");
		// A missing template id or template row leaves the field locks unchanged.
		if (positiontplId != 0) {
			// 根据岗位模板设置岗位可编辑字段
			DynamicObject[] tplDys = PositionTplRepository.getInstance()
					.queryPositionTplByIds(Collections.singletonList(positiontplId));
			if (tplDys == null || tplDys.length == 0) {
				return;
			}
			DynamicObject tplDy = tplDys[0];
			setTplFieldEnable(tplDy);
		}
	}

	/**
	 * 设置岗位模板字段可编辑性
	 * @param tplDy
	 */
	private void setTplFieldEnable(DynamicObject tplDy) {
		IFormView view = this.getView();
		boolean ablemodifyfield = tplDy.getBoolean("ablemodifyfield");

		HashSet<String> allField = (HashSet<String>) PositionTplFieldRepository.getInstance().queryAllNumber();// 所有岗位模板字段
		// When the template allows no edits, every template field is locked. Otherwise fields
		// listed in the template's field range are unlocked and the rest locked, for example all
		// {job, joblevelrange, jobgraderange} with range {joblevelrange} enables joblevelrange and
		// joblevelscm and locks job, jobgraderange and jobgradescm.
		if (!ablemodifyfield) {
			view.setEnable(false, allField.toArray(new String[allField.size()]));
		} else {
			DynamicObjectCollection fieldrange = tplDy.getDynamicObjectCollection("fieldrange");
			Set<String> enableSet = fieldrange.stream().map(temp -> temp.getString("fbasedataid.number")).collect(Collectors.toSet());
			// The difference is taken before the scheme fields are added, so each scheme field
			// follows its range field only through the checks below.
			HashSet<String> disableSet = Sets.difference(allField, enableSet).copyInto(new HashSet<>());
			// 如果职等职级字段可编辑，需要另两个字段也可编辑
			if (enableSet.contains("joblevelrange")) {
				enableSet.add("joblevelscm");
			}
			if (enableSet.contains("jobgraderange")) {
				enableSet.add("jobgradescm");
			}
			// 如果职等职级字段不可编辑，需要另两个字段也不可编辑
			if (disableSet.contains("joblevelrange")) {
				disableSet.add("joblevelscm");
			}
			if (disableSet.contains("jobgraderange")) {
				disableSet.add("jobgradescm");
			}
			// 设置
			view.setEnable(true, enableSet.toArray(new String[enableSet.size()]));
			view.setEnable(false, disableSet.toArray(new String[disableSet.size()]));
		}
	}

	/**
	 * 设置岗位模板字段是否可见
	 *
	 * @param adminorgId
	 */
	private void setPositionTplVisable(Long adminorgId, Long orgId) {
		Map<String, Map<String, Object>> batchParameter = SystemParamHelper.getBatchParameter(Collections.singletonList(orgId));
		// Parameters come from the org id, and a missing entry gives an empty map with template
		// control off. The dialog test result is used only in option "2".
		Map<String, Object> parameter = batchParameter.getOrDefault(String.valueOf(orgId), Maps.newHashMap());
		IPositionValidateService positionValidateService = new PositionValidateServiceImpl();
		boolean isOpenDailog = positionValidateService.openDialogOrPositionBill(adminorgId).test(parameter);

		// Control off: the template is hidden and optional, the flag is "0" and all template
		// fields unlock. Control on: the flag is "1" and the template is visible and required.
		// Option "2" hides it, makes it optional and sets "0" unless the dialog test passes, while
		// option "3" keeps it visible but optional.
		boolean openpositiontpl = (boolean) parameter.getOrDefault("openpositiontpl", false);
		BasedataEdit positiontpl = getView().getControl("positiontpl");
		if (openpositiontpl) {
			getView().getPageCache().put("positiontpl_invisible", "1");
			String radiogroupfield = (String) parameter.get("radiogroupfield");
			getView().setVisible(Boolean.TRUE, "positiontpl");
			positiontpl.setMustInput(Boolean.TRUE);
			if ("2".equals(radiogroupfield)) {
				if (!isOpenDailog){
					getView().setVisible(Boolean.FALSE, "positiontpl");
					getView().getPageCache().put("positiontpl_invisible", "0");
					positiontpl.setMustInput(Boolean.FALSE);
				}
			} else if ("3".equals(radiogroupfield)) {
				getView().setVisible(Boolean.TRUE, "positiontpl");
				positiontpl.setMustInput(Boolean.FALSE);
			}

		} else {
			getView().setVisible(Boolean.FALSE, "positiontpl");
			getView().getPageCache().put("positiontpl_invisible", "0");
			positiontpl.setMustInput(Boolean.FALSE);
			// 所有岗位模板字段可编辑
			setAllTplFieldEnable();
		}
	}

	/**
	 * 所有岗位模板字段设置为enable
	 */
	private void setAllTplFieldEnable() {
		// Converts the repository's field list into a String array for setEnable; an empty list
		// unlocks nothing.
		List<String> fieldNumbers = PositionTplFieldRepository.getInstance().queryAllNumberList();
		Object[] objects = fieldNumbers.toArray();
		String[] tplFieldKeys = Arrays.copyOf(objects, objects.length, String[].class);
		this.getView().setEnable(Boolean.TRUE, tplFieldKeys);
	}

	private void setTips(){
		// Asks the hrcs service for prompts about this entity's parent field and shows the first
		// one as a hover tip with an icon on the parent control; when no prompt is returned, no
		// tip is added.
		Tips tips = new Tips();
		List<String> tipsStr = (List)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
				"queryPromptForString", new Object[]{this.getModel().getDataEntityType().getName(),
						"parent", this.getModel().getDataEntity()});
		if (!CollectionUtils.isEmpty(tipsStr)) {
			tips.setContent(new LocaleString(tipsStr.get(0)));
			tips.setType("text");
			tips.setTriggerType("hover");
			tips.setIsConfirm(false);
			tips.setShowIcon(true);
			TipsSupport control = getControl("parent");
			control.addTips(tips);
		}
	}
}
