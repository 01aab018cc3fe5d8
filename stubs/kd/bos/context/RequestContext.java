// Stand-in for the host platform's RequestContext: the current user from the scenario.
package kd.bos.context;

import standin.Host;

public final class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Host.scenario().getLongValue("user");
    }
}
