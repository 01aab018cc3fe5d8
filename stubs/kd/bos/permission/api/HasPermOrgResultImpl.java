// Stand-in for the host platform's HasPermOrgResultImpl: a permitted-org result.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HasPermOrgResultImpl implements HasPermOrgResult {

    private final boolean allOrgPerm;

    private final List<Long> hasPermOrgs;

    public HasPermOrgResultImpl(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    @Override
    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    @Override
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public String toSerializeStr() {
        JSONObject json = new JSONObject();
        json.put("all", allOrgPerm);
        json.put("orgs", hasPermOrgs);
        return json.toJSONString();
    }

    public static HasPermOrgResultImpl fromSerializeStr(String text) {
        JSONObject json = JSON.parseObject(text);
        return new HasPermOrgResultImpl(json.getBooleanValue("all"), json.getJSONArray("orgs").toJavaList(Long.class));
    }
}
