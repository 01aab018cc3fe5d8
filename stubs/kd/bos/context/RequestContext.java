// Stand-in for the host platform's RequestContext: the current user, from the scenario's "user".
package kd.bos.context;

import standin.Host;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Host.scenario().getLongValue("user");
    }
}
