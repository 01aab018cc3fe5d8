// Stand-in for the host platform's MutexHelper: locks per object and operation, held by a user, kept in the store
// (bos_mutex: entity, objid, op, user) so that a scenario can start with another user's lock.
package kd.bos.form.operate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Meta;
import standin.Store;
import standin.Values;

public final class MutexHelper {

    private MutexHelper() {
    }

    /** Takes the lock for the current user; false, with the reason in err, when another user holds it. */
    public static boolean require(String entity, Object id, String opKey, boolean strict, StringBuilder err) {
        long user = RequestContext.get().getCurrUserId();
        DynamicObject lock = find(entity, id, opKey);
        if (lock != null && lock.getLong("user") != user) {
            err.append("数据正被用户").append(lock.getString("user")).append("锁定（").append(opKey).append("），请稍后再试。");
            return false;
        }
        if (lock == null) {
            DynamicObject row = new DynamicObject(Meta.type("bos_mutex"));
            row.set("entity", entity);
            row.set("objid", id);
            row.set("op", opKey);
            row.set("user", user);
            Store.put("bos_mutex", row);
            Host.print("lock " + entity + " " + id + " " + opKey + " by user " + user);
        }
        return true;
    }

    public static void release(String entity, String opKey, String id) {
        DynamicObject lock = find(entity, id, opKey);
        if (lock != null && lock.getLong("user") == RequestContext.get().getCurrUserId()) {
            Store.delete("bos_mutex", lock.getPkValue());
            Host.print("unlock " + entity + " " + id + " " + opKey);
        }
    }

    private static DynamicObject find(String entity, Object id, String opKey) {
        return Store.rows("bos_mutex").stream().filter(r -> entity.equals(r.getString("entity"))
            && opKey.equals(r.getString("op")) && Values.compare(r.get("objid"), id) == 0).findFirst().orElse(null);
    }
}
