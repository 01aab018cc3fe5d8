/*
 * Checks one imported row of an organisation-disable change and returns CalibratorBean messages,
 * which are empty when the row passes. It runs the shared checks in ImportCommonValidator, then
 * the disable checks: enabled sub-organisations not covered by the import, pending change bills
 * for child organisations, and employees or enabled positions under the organisation, each of the
 * last two allowed by a system parameter. Extension validators run last. The row is read through
 * ImportValidationModel.rowData.get(), so that must return the current row when validate is
 * called. Lookups use maps prebuilt on the model, such as the set of organisations being disabled
 * in the current Excel.
 */
package kd.hr.homs.formplugin.web.impo.impvalidator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.helper.SystemParamHelper;
import kd.hr.homs.common.constants.impo.ImportConstants;
import kd.hr.homs.common.model.CalibratorBean;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;
import kd.hr.homs.formplugin.web.impo.impvalidator.ext.BatchExtendValidator;

/**
 * 停用变动单导入校验实现
 *
 */
public class DisableChgImportValidator implements IValidator<ImportValidationModel> {
	private ImportCommonValidator importCommonValidator;
	private List<BatchExtendValidator>batchExtendValidators;

	public DisableChgImportValidator(ImportCommonValidator importCommonValidator ,List<BatchExtendValidator>batchExtendValidators){
		this.importCommonValidator = importCommonValidator;
		this.batchExtendValidators = batchExtendValidators;
	}

	@Override
	public List<CalibratorBean> validate(ImportValidationModel importValidationModel, Object... args) {
		// Every check runs and appends to this list with no early return, so one row can collect
		// several messages.
		List<CalibratorBean> allList = new ArrayList<>(20);

		allList.addAll(importCommonValidator.futureCheck(importValidationModel));
		allList.addAll(importCommonValidator.baseDataWithBuCheck(importValidationModel));
		allList.addAll(importCommonValidator.validateFiledTextLength(Lists.newArrayList("changedescription")));
		// adminorg is the only field required here, because every disable check below keys off it.
		allList.addAll(importCommonValidator.validateNotNullableProp(ImportValidationModel.rowData.get(), Collections.singletonList("adminorg")));

		allList.addAll(importCommonValidator.validateOrg(importValidationModel, ImportConstants.CHANGE_TYPE_DISABLE));

		allList.addAll(importCommonValidator.validateChangeInfo(importValidationModel, ImportConstants.CHANGE_TYPE_DISABLE));

		if (validateEnabledChildren(importValidationModel)) {
			allList.add(new CalibratorBean("DisableChgImportValidator_0", ResManager.loadKDString("停用失败，存在启用中的下级组织", "DisableChgImportValidator_0", "odc-homs-formplugin", new Object[0]), new Object[0]));
		}

		List<String> personList = getOrgIdPersonList(importValidationModel);

        // 校验是否当前组织编制名下是否存在在职人员
		boolean isAllowed = SystemParamHelper.getAllowPersonOnPosDisableParameter(importValidationModel.getOrg());
		// Blocks the row only when the parameter for the model's org disallows it. The message is
		// filled with the number of employees found.
		if (!CollectionUtils.isEmpty(personList) && !isAllowed) {
			allList.add(new CalibratorBean("DisableChgImportValidator_1", ResManager.loadKDString("存在在职人员人数：%s，不允许停用", "DisableChgImportValidator_1", "odc-homs-formplugin", new Object[0]), new Object[]{personList.size()}));
		}

		// 停用、撤销 停用单据 校验当前组织存在下级组织正在申请变动单的提示
		 String billNo = getApplyingSubBillNo(importValidationModel);
			if (HRStringUtils.isNotEmpty(billNo)) {
				allList.add(new CalibratorBean("DisableChgImportValidator_2", ResManager.loadKDString("单据“%s”存在启用的下级组织，不允许停用", "DisableChgImportValidator_2", "odc-homs-formplugin", new Object[0]), new Object[]{billNo}));
			}

		int enablePositionNumber = getOrgIdPositionNumber(importValidationModel);
		// Fails only when enabled positions exist and the parameter for the model's org does not
		// allow them.
		if(!SystemParamHelper.getAllowEnabledPosition(importValidationModel.getOrg()) && enablePositionNumber>0){
			allList.add(
					new CalibratorBean("DisableChgImportValidator_3", ResManager.loadKDString("停用失败，存在启用中的岗位", "DisableChgImportValidator_3", "odc-homs-formplugin", new Object[0]), new Object[0]));
		}
		//执行扩展校验器
		executeExtendValidator(importValidationModel,batchExtendValidators,allList, BatchExtendValidator.DISABLE_SCENE);
		return allList;
	}

	/**
	 * 获取以当前组织为上级组织、正在申请中的变动单据编号
	 */
	private String getApplyingSubBillNo(ImportValidationModel importValidationModel) {
		// Returns null when the row has no organisation or when no pending change matches.
		String billNo = null;
		DynamicObject dy = importValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
		if (dy == null) {
			return billNo;
		}
		Collection<OrgInfoVO> applyingOrgInfos = importValidationModel.getApplyingChgOrgMap().values();
		long orgId = dy.getLong("id");
		StringBuilder sb = new StringBuilder();
		DynamicObject subDy = null;
		String subBillNo = null;
		for (OrgInfoVO orgInfo : applyingOrgInfos) {
			subDy = orgInfo.getDy();
			Long changeTypeId = subDy.getLong("changetype.id");
			if (!(ImportConstants.CHANGE_TYPE_DISABLE.equals(changeTypeId)
					|| ImportConstants.CHANGE_TYPE_INFO.equals(changeTypeId)) && subDy.getLong("parentorg.boid") == orgId) {
				subBillNo = orgInfo.getBillNo();
				// Bill numbers are deduplicated as whole numbers and joined with "、".
				if (!("、" + sb).contains("、" + subBillNo + "、")) {
					sb.append(subBillNo).append('、');
				}
			}
		}
		if (sb.length() > 0) {
			// Drops the trailing separator, so bills B1 and B2 give "B1、B2".
			billNo = sb.substring(0, sb.length() - 1);
		}
		return billNo;
	}

	private List<String> getOrgIdPersonList(ImportValidationModel importValidationModel) {
		List<String> personList = Lists.newArrayList();
		DynamicObject orgDy = importValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
		if (orgDy == null) {
			return personList;
		}

		Long orgId = orgDy.getLong("id");
		Map<Long, List<String>> personMap = importValidationModel.getOrgIdPersonMap(importValidationModel.stopUseOrgInCurExcel, importValidationModel.getOrg());
		// An empty person map yields an empty list. Otherwise, the list for this org id is
		// returned as it is.
		return CollectionUtils.isEmpty(personMap) ? personList : personMap.get(orgId);
	}

	/**
	 * 查询组织当前岗位数量
	 */
	private int getOrgIdPositionNumber(ImportValidationModel importValidationModel) {
		DynamicObject orgDy = importValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
		if (orgDy == null) {
			return 0;
		}

		Long orgId = orgDy.getLong("id");
		Map<Long, Long> positionMap = importValidationModel.getOrgIdPositionMap(importValidationModel.stopUseOrgInCurExcel);
		// A missing org id or an empty map counts as zero positions.
		return CollectionUtils.isEmpty(positionMap) ? 0 : (positionMap.get(orgId)==null?0:positionMap.get(orgId).intValue());
	}

	/**
	 * 校验当前选中组织的下级组织是否被停用
	 */
	private boolean validateEnabledChildren(ImportValidationModel importValidationModel) {
		boolean flag = false;// true 表示当前组织下存在启用中的下级
		DynamicObject orgDyn = importValidationModel.rowData.get().getOpEntity().getDynamicObject("adminorg");
		if (orgDyn == null) {
			return flag;
		}
		Set<Long> excelSet = importValidationModel.stopUseOrgInCurExcel;
		List<MultiSheetRowData> cachedStopUseRowData = importValidationModel.getCachedStopUseRowData();
		Map<Integer, List<ImportLogger.ImportLog>> log = importValidationModel.rowData.get().getImportLogger().getLogCache();
		// Organisations from cached disable rows that already have log entries. Their disable does
		// not count as covering a child organisation.
		Set<Long> errorOrgSet = new HashSet<>(log.size());
		for (MultiSheetRowData multiSheetRowData : cachedStopUseRowData) {
			if (log.get(multiSheetRowData.getRownum()) != null) {
				errorOrgSet.add(multiSheetRowData.getOpEntity().getLong("adminorg.id"));
			}
		}
		Set<Long> entryDisSet = null;
		Map<String, DynamicObject> disMap = importValidationModel.getCurrentBillEntryData().get("homs_batchorgentitydisab");
		if (disMap != null) {
			// Organisations already present in this bill's disable entry.
			entryDisSet = disMap.values().stream().map(val -> val.getLong("adminorg.boid")).collect(Collectors.toSet());
		}
		long orgId = orgDyn.getLong("id");
		// 将当前组织的所有下级，是否都存在于Excel中
		Set<Long> enabledSet = importValidationModel.getDisableAllSubOrgMap(excelSet).get(orgId);
		if (!CollectionUtils.isEmpty(enabledSet)) {
			int i = 0;
			for (Long id : enabledSet) {
				if (excelSet.contains(id) && !errorOrgSet.contains(id)) {
					i++;
					continue;
				}
				if (entryDisSet != null && entryDisSet.contains(id)) {
					i++;
				}
			}
			if (enabledSet.size() != i) {
				flag = true;
				return flag;
			}
		}
		// Also true when the Excel lists children under this organisation's number.
		Set<String> set = importValidationModel.getParentNumberAndChildrenNumberMapInExcel().get(orgDyn.getString("number"));
		if (!CollectionUtils.isEmpty(set)) {
			flag = true;
			return flag;
		}

		// True when the bill's add entry or parent-change entry names this organisation as a
		// parent.
		if(!checkCurrentEntry(importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityadd"))){
			return true;
		}

		if(!checkCurrentEntry(importValidationModel.getCurrentBillEntryData().get("homs_batchorgentityparent"))){
			return true;
		}
		return flag;
	}

	private boolean checkCurrentEntry(Map<String, DynamicObject> entryMap){
		// Returns false as soon as any entry's parentorg.boid equals the row's adminorg.id. A null
		// map returns true.
		long orgId = ImportValidationModel.rowData.get().getOpEntity().getLong("adminorg.id");
		if(entryMap != null) {
			for (DynamicObject dy : entryMap.values()) {
				if (dy.getLong("parentorg.boid") == orgId) {
					return false;
				}
			}
		}
		return true;
	}

}
