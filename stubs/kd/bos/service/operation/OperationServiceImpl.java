// Stand-in for the host platform's OperationServiceImpl: runs an operation on data entities; "save" writes them to
// the store.
package kd.bos.service.operation;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Host;
import standin.Meta;
import standin.Store;

public class OperationServiceImpl {

    /**
     * Saves each entity, with a new pk when it has none, into the table of its entity (the "entity" of its
     * metadata, else its own); other operations succeed with no effect.
     */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            return result;
        }
        for (DynamicObject entity : dataEntities) {
            if (entity.getLong("id") == 0L) {
                entity.set("id", Store.newId());
            }
            String table = Meta.entityOf(entity.getDynamicObjectType().getName());
            DynamicObject row = new DynamicObject(Meta.type(table));
            row.getValues().putAll(entity.getValues());
            Store.put(table, row);
            result.getSuccessPkIds().add(entity.getPkValue());
            Host.print("saved " + table + " " + entity.getPkValue() + ": " + row.getValues().entrySet().stream()
                .filter(value -> !"id".equals(value.getKey()) && !Host.text(value.getValue()).isEmpty())
                .map(value -> value.getKey() + "=" + Host.text(value.getValue())).collect(Collectors.joining(", ")));
        }
        return result;
    }
}
