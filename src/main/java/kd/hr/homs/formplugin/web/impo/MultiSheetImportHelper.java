package kd.hr.homs.formplugin.web.impo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.formplugin.web.impo.importdata.MultiSheetRowData;

/**
 * Helpers of the multi-sheet import of the batch org-change bill.
 */
public class MultiSheetImportHelper {

    /**
     * Base-data field key on the sheets -> the base-data entity whose records the managing org must be
     * allowed to use.
     */
    public static final Map<String, String> type2EntityType = Map.of(
        "adminorgtype", "haos_adminorgtype",
        "changescene", "haos_changescene",
        "changereason", "haos_orgchangereason");

    /**
     * The base-data entities of type2EntityType.
     */
    public static final Set<String> baseDataEntityType = new HashSet<>(type2EntityType.values());

    /**
     * Per base-data entity, the ids of its records the managing org may use: those shared by every org
     * (no useorg) and those of that org.
     */
    public static Map<String, Set<Long>> getBaseDataIdsByHrOrgBuID(Collection<String> entityTypes, Long org) {
        Map<String, Set<Long>> result = new HashMap<>(entityTypes.size());
        for (String entityType : entityTypes) {
            QFilter useOrg = new QFilter("useorg", "is null").or("useorg", "=", org);
            result.put(entityType, Stream.of(new HRBaseServiceHelper(entityType).queryOriginalArray("id", new QFilter[]{useOrg}))
                .map(row -> row.getLong("id")).collect(Collectors.toSet()));
        }
        return result;
    }

    /** Removes the given keys from the app cache of the app. */
    public static void clearCache(List<String> keys, String appKey) {
        IAppCache appCache = AppCache.get(appKey);
        keys.forEach(appCache::remove);
    }

    /** Logs the title, with the detail when there is one, on the row of each of the rows in its sheet's logger. */
    public static void logOpFailedInfo(String title, String detail, Map<String, ImportLogger> importLoggerMap, List<MultiSheetRowData> rowDataList) {
        String message = detail == null ? title : title + "：" + detail;
        rowDataList.forEach(row -> importLoggerMap.get(row.getMainEntity()).log(row.getRownum(), message));
    }
}
