package kd.hr.homs.formplugin.web.impo.impvalidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.common.model.CoopInfoModel;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.homs.common.model.OrgNameBean;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * What the checks of one multi-sheet import share: the import's managing org and effective date, the
 * stored data loaded for the rows (current, in-flight and future versions of orgs, names, numbers,
 * types) and the caches of the rows of the file. It is filled by the import's validator on one thread
 * and read by up to four threads; the data nothing fills up front is loaded on first use, once.
 */
public class ImportValidationModel {

    /**
     * The row being checked on this thread.
     */
    public static ThreadLocal<MultiSheetRowData> rowData = new ThreadLocal<>();

    /**
     * The org texts of the row being checked on this thread.
     */
    ThreadLocal<ImportValidationOrgBO> importValidationOrgBO = new ThreadLocal<>();

    final Object lock = new Object();

    /**
     * Counts the batches of the import.
     */
    int curBatchNo;

    private long org;

    private String orgName;

    private Date effDate;

    /**
     * haos_orgchangetype id -> record.
     */
    Map<Long, DynamicObject> changeTypeInfo = new HashMap<>();

    // In-flight bills: new numbers, names per parent and language, org ids per change type, org ids
    // per bill number, and their entries by org id and by org boid.
    Set<String> applyingOrgNumbers = new HashSet<>();
    Map<Long, Map<String, Set<String>>> applyingOrgNameUnderParent = new HashMap<>();
    Map<Long, Set<Long>> applyingChgTypeOrgMap = new HashMap<>();
    Map<String, Set<Long>> billNoOrgMap = new HashMap<>();
    Map<Long, OrgInfoVO> applyingChgOrgMap = new HashMap<>();
    Map<Long, OrgInfoVO> inWayOrgBoIdMap = new HashMap<>();

    // Future versions (datastatus 0): by org id, names per parent and language, numbers, by number.
    Map<Long, DynamicObject> futureChgOrgMap = new HashMap<>();
    Map<Long, Map<String, Map<String, OrgNameBean>>> futureOrgNames = new HashMap<>();
    Set<String> futureOrgNumbers = new HashSet<>();
    Map<String, DynamicObject> futureNumber2ChgOrgMap = new HashMap<>();

    /**
     * Sheet entity -> its change type id.
     */
    private final Map<String, Long> entryNumberChgTypeMap = new HashMap<>();

    /**
     * Admin-org type id -> its standard id, and standard id -> names of the types that carry it.
     */
    Map<Long, Long> orgTypeAndTypeStdMap = new HashMap<>();
    Map<Long, List<String>> orgTypeStdIdAndTypeNameMap = new HashMap<>();

    // Stored data of the current batch: versions of new numbers, names per parent and language, the
    // current records and children of the orgs, city -> country, platform org numbers, parents by boid.
    Map<String, List<DynamicObject>> curBatchNewNumberExistInDb = new HashMap<>();
    Map<Long, Map<String, Set<OrgNameBean>>> curBatchUnderParentOrgNameSetMap = new HashMap<>();
    Map<Long, DynamicObject> curBatchChgOrgInfoInDB = new HashMap<>();
    Map<Long, List<DynamicObject>> curBatchOrgChildrenMap = new HashMap<>();
    Map<Long, Long> cityCompanyareaMapDB = new HashMap<>();
    Set<String> bosOrgNumbers = new HashSet<>();
    Map<Long, DynamicObject> parentBoIdToDyn = new HashMap<>();

    /**
     * Base-data entity -> ids the managing org may use.
     */
    private Map<String, Set<Long>> entity2BaseData = new HashMap<>();

    /**
     * Sheet entity -> entry number -> saved entry of the bill being imported into.
     */
    private Map<String, Map<String, DynamicObject>> currentBillEntryData = new HashMap<>();

    // Rows of the file: new orgs by (number, name), rows by org number, disabled org ids, orgs flagged
    // to be disabled, org ids per change type, new numbers, names per parent number and language,
    // relations to parents by org number, child numbers by parent number, disable rows.
    Map<Pair<String, String>, MultiSheetRowData> newAddOrgNumberNamePairMap = new HashMap<>();
    Map<String, MultiSheetRowData> curExcelOrgCache = new HashMap<>();
    Set<Long> stopUseOrgInCurExcel = new HashSet<>();
    Set<Long> inCurCellTobeDiSabledOrg = new HashSet<>();
    Map<Long, Set<Long>> curExcelChgTypeOrgMap = new HashMap<>();
    private final Set<String> curExcelNewNumbers = new HashSet<>();
    private final Map<String, Map<String, Set<String>>> curExcelUnderParentOrgNameSetMap = new HashMap<>();
    Map<String, List<CoopInfoModel<String>>> curExcelAffiliationRelInfos = new HashMap<>();
    private final Map<String, Set<String>> parentNumberAndChildrenNumberMapInExcel = new HashMap<>();
    private List<MultiSheetRowData> cachedStopUseRowData = new ArrayList<>();

    // Loaded on first use.
    private AuthorizedOrgResult permResult;
    private HasPermOrgResult hrPermResult;
    private Map<Long, Set<Long>> disableAllSubOrgMap;
    private Map<Long, List<String>> orgIdPersonMap;
    private Map<Long, Long> orgIdPositionMap;

    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public Map<Long, DynamicObject> getChangeTypeInfo() {
        return changeTypeInfo;
    }

    public void setChangeTypeInfo(Map<Long, DynamicObject> changeTypeInfo) {
        this.changeTypeInfo = changeTypeInfo;
    }

    public Map<Long, OrgInfoVO> getApplyingChgOrgMap() {
        return applyingChgOrgMap;
    }

    /**
     * The future versions of orgs, by org id.
     */
    public Map<Long, DynamicObject> getApplyingFutureChgOrgMap() {
        return futureChgOrgMap;
    }

    public Map<String, Long> getEntryNumberChgTypeMap() {
        return entryNumberChgTypeMap;
    }

    public Map<Long, Long> getOrgTypeAndTypeStdMap() {
        return orgTypeAndTypeStdMap;
    }

    public Map<Long, List<String>> getOrgTypeStdIdAndTypeNameMap() {
        return orgTypeStdIdAndTypeNameMap;
    }

    public Map<String, List<DynamicObject>> getCurBatchNewNumberExistInDb() {
        return curBatchNewNumberExistInDb;
    }

    public Map<Long, List<DynamicObject>> getCurBatchOrgChildrenMap() {
        return curBatchOrgChildrenMap;
    }

    public Map<String, Set<Long>> getEntity2BaseData() {
        return entity2BaseData;
    }

    public void setEntity2BaseData(Map<String, Set<Long>> entity2BaseData) {
        this.entity2BaseData = entity2BaseData;
    }

    public Map<String, Map<String, DynamicObject>> getCurrentBillEntryData() {
        return currentBillEntryData;
    }

    public void setCurrentBillEntryData(Map<String, Map<String, DynamicObject>> currentBillEntryData) {
        this.currentBillEntryData = currentBillEntryData;
    }

    public Map<String, MultiSheetRowData> getCurExcelOrgCache() {
        return curExcelOrgCache;
    }

    public Map<Long, Set<Long>> getCurExcelChgTypeOrgMap() {
        return curExcelChgTypeOrgMap;
    }

    public Set<String> getCurExcelNewNumbers() {
        return curExcelNewNumbers;
    }

    public Map<String, Map<String, Set<String>>> getCurExcelUnderParentOrgNameSetMap() {
        return curExcelUnderParentOrgNameSetMap;
    }

    public Map<String, Set<String>> getParentNumberAndChildrenNumberMapInExcel() {
        return parentNumberAndChildrenNumberMapInExcel;
    }

    public List<MultiSheetRowData> getCachedStopUseRowData() {
        return cachedStopUseRowData;
    }

    public void setCachedStopUseRowData(List<MultiSheetRowData> cachedStopUseRowData) {
        this.cachedStopUseRowData = cachedStopUseRowData;
    }

    /**
     * The current user's data range of admin orgs.
     */
    public synchronized AuthorizedOrgResult getPermResult() {
        if (permResult == null) {
            permResult = ImportValidationHelper.queryPermResult();
        }
        return permResult;
    }

    /**
     * The business units of the current user's HR roles.
     */
    public synchronized HasPermOrgResult getHrPermResult() {
        if (hrPermResult == null) {
            hrPermResult = ImportValidationHelper.queryHrPermResult();
        }
        return hrPermResult;
    }

    /**
     * Org id -> ids of its enabled sub-orgs at every level, for the orgs of the first call.
     */
    public synchronized Map<Long, Set<Long>> getDisableAllSubOrgMap(Set<Long> orgIds) {
        if (disableAllSubOrgMap == null) {
            disableAllSubOrgMap = ImportValidationHelper.queryEnabledSubOrgs(orgIds);
        }
        return disableAllSubOrgMap;
    }

    /**
     * Org id -> its on-duty people, for the orgs of the first call.
     */
    public synchronized Map<Long, List<String>> getOrgIdPersonMap(Set<Long> orgIds, long hrOrg) {
        if (orgIdPersonMap == null) {
            orgIdPersonMap = ImportValidationHelper.queryOnDutyPersons(orgIds);
        }
        return orgIdPersonMap;
    }

    /**
     * Org id -> its number of enabled positions, for the orgs of the first call.
     */
    public synchronized Map<Long, Long> getOrgIdPositionMap(Set<Long> orgIds) {
        if (orgIdPositionMap == null) {
            orgIdPositionMap = ImportValidationHelper.queryEnabledPositionCount(orgIds);
        }
        return orgIdPositionMap;
    }
}
