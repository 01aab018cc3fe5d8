package kd.hr.homs.formplugin.web.adminorg;

import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Plug-in of the quick admin-org change bill; here it holds the four-layer model rule the other forms share.
 */
public class AdminorgFastChgBillPlugin extends AbstractFormPlugin {

    /**
     * Type standard of a parent org (1010 group, 1020 company, 1030 region, 1040 department) -> the standards its
     * children may have: a group may sit under a group or a region, a company under a group, a company or a region;
     * below a company come companies, regions and departments, below a department regions and departments.
     */
    public static final Map<Long, Set<Long>> ADMIN_ORG_TYPE_MAP = ImmutableMap.of(
            1010L, ImmutableSet.of(1010L, 1020L, 1030L, 1040L),
            1020L, ImmutableSet.of(1020L, 1030L, 1040L),
            1030L, ImmutableSet.of(1010L, 1020L, 1030L, 1040L),
            1040L, ImmutableSet.of(1030L, 1040L));
}
