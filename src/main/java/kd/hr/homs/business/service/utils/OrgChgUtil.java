package kd.hr.homs.business.service.utils;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgChgUtil {

    /** Deletes the admin org records (haos_adminorgdetail) with these ids. */
    public static void deleteOrgAndRelateInfo(List<Long> orgIds) {
        new HRBaseServiceHelper("haos_adminorgdetail").deleteByFilter(new QFilter[]{new QFilter("id", "in", orgIds)});
    }
}
