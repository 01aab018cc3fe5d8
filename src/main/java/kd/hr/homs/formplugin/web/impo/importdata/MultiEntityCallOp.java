/*
 * Saves a batch of imported multi-sheet rows through a caller-supplied operation and writes the
 * outcome for each row back into that sheet's ImportLogger. callOpSave first drops rows already
 * logged with errors. It then gives the remaining entities sequence numbers that continue after
 * the highest stored one for the same bill, and runs the supplied function against a new
 * OperationServiceImpl. Errors are logged per row by matching each failed pk to the entity id of a
 * row; an error that matches no row is logged on every row. If any failed result carries no
 * detail, one combined message is logged for the rows instead. Otherwise, the row ranges of saved
 * rows are added to their logger's delete-row list.
 */
package kd.hr.homs.formplugin.web.impo.importdata;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.formplugin.web.impo.MultiSheetImportHelper;

public class MultiEntityCallOp {
    private static final Log LOG = LogFactory.getLog(MultiEntityCallOp.class);

    /**
     * importLoggerMap is keyed by the main entity of each row. rowDataList is modified in place
     * and is then used to map results back to rows.
     */
    public static void callOpSave(Map<String, ImportLogger> importLoggerMap,
                                  Function<OperationServiceImpl, List<OperationResult>> func,
                                  List<MultiSheetRowData> rowDataList){
        if(!CollectionUtils.isEmpty(rowDataList)){
            // 最后再次检验
            rowDataList.removeIf(multiSheetRowData -> {
                ImportLogger logger = importLoggerMap.get(multiSheetRowData.getMainEntity());
                return logger != null && logger.getLogCache() != null && logger.getLogCache().containsKey(multiSheetRowData.getRownum());
            });
        }
        DynamicObject[] opEntityArr = convertDy(rowDataList);
        // If nothing is left to save, the method returns without calling the service or writing
        // any log.
        if(opEntityArr.length == 0){
            return;
        }

        List<Object> pkList = Lists.newArrayList();
        String saveExceptionMsg = ResManager.loadKDString("数据库保存数据异常", "MultiEntityCallOp_0", "odc-homs-formplugin", new Object[0]);
        try {
            OperationServiceImpl opImpl = new OperationServiceImpl();
            // func receives only the service instance, so it must reach the entities itself. The
            // sequence and status set by convertDy are on the same objects that rowDataList holds.
            List<OperationResult> operationResultList = func.apply(opImpl);
            operationResultList.forEach(operationResult -> {
                // Successful pks are collected across all results before the method decides
                // between logging success and logging a combined failure.
                pkList.addAll(operationResult.getSuccessPkIds());
                logOpFaileInfo(operationResult, importLoggerMap, rowDataList);
            });
            // 如果操作失败，但是难以获取具体错误信息，只抛出失败信息
            List<String> failedMessages = operationResultList.stream().filter(operationResult -> !operationResult.isSuccess())
                    .filter(operationResult -> CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo()))
                    .map(AbstractOperationResult::getMessage).collect(Collectors.toList());
            // 如果是集合不为空，再次抛出失败日志
            if (CollectionUtil.isNotEmpty(failedMessages)) {
                // The messages are joined with ";" and logged against the rows. In this branch,
                // logOpSuccessInfo is not called, even for pks that were saved.
                String messages = String.join(";", failedMessages);
                MultiSheetImportHelper.logOpFailedInfo(saveExceptionMsg, messages, importLoggerMap, rowDataList);
            } else {
                // 记录操作成功的行
                logOpSuccessInfo(pkList, importLoggerMap, rowDataList);
            }
        } catch (Exception exception) {
            // Any exception, whether from func or from the logging above, logs the failure title
            // together with the exception message for all remaining rows.
            LOG.error("MultiEntityCallOp.callOpSave() exception: ", exception);
            LOG.error(exception);
            MultiSheetImportHelper.logOpFailedInfo(saveExceptionMsg, exception.getMessage(), importLoggerMap, rowDataList);
        }
    }

    private static DynamicObject[] convertDy(List<MultiSheetRowData> rowDataList) {
        // Rows without an operation entity are skipped, so the array can be shorter than
        // rowDataList.
        DynamicObject[] dynamicObjects = rowDataList.stream()
                .filter(rowData -> Objects.nonNull(rowData.getOpEntity()))
                .map(MultiSheetRowData::getOpEntity).toArray(DynamicObject[]::new);
        int sequence = 0;
        if (dynamicObjects.length > 0) {
            HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
            // The highest existing sequence is fetched using only the first entity's billid,
            // ordered descending with a limit of 1.
            QFilter billIdFilter = new QFilter("billid", "=", dynamicObjects[0].get("billid"));
            DynamicObject[] dys = batchOrgEntityHelper.query("sequence", new QFilter[]{billIdFilter}, "sequence DESC", 1);
            if (dys != null && dys.length > 0) {
                sequence = dys[0].getInt("sequence");
            }
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The value is incremented before it is set. If the stored maximum is 5, three
            // entities get 6, 7 and 8; if nothing is stored, they get 1, 2 and 3.
            dynamicObject.set("sequence", ++sequence);
            // The status is set only on entity types that have this property.
            if (dynamicObject.containsProperty("mergesplitstatus")) {
                dynamicObject.set("mergesplitstatus", "2");
            }
        }
        return dynamicObjects;
    }

    private static void logOpFaileInfo(OperationResult op, Map<String, ImportLogger> importLoggerMap, List<MultiSheetRowData> rowDataList){
        List<IOperateInfo> operateInfos = op.getAllErrorOrValidateInfo();
        for (IOperateInfo info : operateInfos) {
            String pkId = String.valueOf(info.getPkValue());
            // Each error is matched to a row by comparing the error's pk, as a string, with the id
            // of the row's entity; rows without an entity match no error. The error's messages are
            // joined with ";" into one log entry on that row.
            MultiSheetRowData mulRowData = rowDataList.stream()
                    .filter(rowData -> rowData.getOpEntity() != null && HRStringUtils.equals(rowData.getOpEntity().getString("id"), pkId))
                    .findFirst().orElse(null);
            if (mulRowData == null) {
                // An error that names no row (no pk, or the pk of no row's entity) is logged on
                // every row, as a failure without detail is.
                MultiSheetImportHelper.logOpFailedInfo(String.join(";", info.getMessage()), null, importLoggerMap, rowDataList);
                continue;
            }
            ImportLogger importLogger = importLoggerMap.get(mulRowData.getMainEntity());
            importLogger.log(mulRowData.getRownum(), String.join(";", info.getMessage()));
        }
    }

    private static void logOpSuccessInfo(List<Object> pkList, Map<String, ImportLogger> importLoggerMap, List<MultiSheetRowData> rowDataList) {
        if (CollectionUtil.isNotEmpty(pkList)) {
            int size = pkList.size();
            for(int i = 0; i < size; ++i) {
                // The pk is parsed to a long and turned back into a string, so "1001" is compared
                // with the entity id "1001"; rows without an entity were not saved.
                long pkId = Long.parseLong(pkList.get(i).toString());
                rowDataList.stream().filter((rowData) -> {
                    return rowData.getOpEntity() != null && HRStringUtils.equals(rowData.getOpEntity().getString("id"),String.valueOf(pkId));
                }).findAny().ifPresent((rowData) -> {
                    ImportBillData row = rowData.getBillData();
                    int startindex = row.getStartIndex();
                    int endindex = row.getEndIndex();
                    ImportLogger importLogger = importLoggerMap.get(rowData.getMainEntity());
                    // A range counts as present only when both the start and end index match, so
                    // each row range is added to the delete-row list once.
                    long count = importLogger.getDelRows().stream().filter((ints) -> {
                        return ints[0] == startindex && ints[1] == endindex;
                    }).count();
                    if (count == 0L) {
                        importLogger.getDelRows().add(new int[]{startindex, endindex});
                    }

                });
            }
        }
    }
}
