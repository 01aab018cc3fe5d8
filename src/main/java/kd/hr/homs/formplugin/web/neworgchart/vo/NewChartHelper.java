/*
 * Reads what the org-chart detail panel shows of one org at a query date: the companies and departments below it in
 * a structure project, and its direct staff. The org arrives as the id of one of its versions (the chart's node id);
 * structure rows (haos_adminorgstruct) and staff assignments (hrpi_empposorgrel) name orgs by their boid.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.IdCreator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class NewChartHelper {

    /** Org type standards of a company and a department. */
    private static final long COMPANY_TYPE_STD = 1020L;

    private static final long DEPARTMENT_TYPE_STD = 1040L;

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    private NewChartHelper() {
    }

    /**
     * Counts the companies and departments at every level below the org in the structure project at the date,
     * permitted orgs only.
     *
     * @return "companyCount" and "departmentCount"
     */
    public static Map<String, Integer> getDownCompany(String structProjectId, String orgId, Date date,
        List<Long> permOrgIds) {
        DynamicObject[] structRows = new HRBaseServiceHelper("haos_adminorgstruct").queryOriginalArray(
            "adminorg,parentorg", new QFilter[] {new QFilter("structproject", QCP.equals, Long.valueOf(structProjectId)),
                validAt(date)});
        Map<Long, List<Long>> children = Arrays.stream(structRows).collect(Collectors.groupingBy(
            row -> row.getLong("parentorg"), Collectors.mapping(row -> row.getLong("adminorg"), Collectors.toList())));
        Set<Long> below = new HashSet<>();
        Deque<Long> toVisit = new ArrayDeque<>(boids(Collections.singletonList(Long.valueOf(orgId))));
        while (!toVisit.isEmpty()) {
            for (Long child : children.getOrDefault(toVisit.pop(), Collections.emptyList())) {
                if (below.add(child)) {
                    toVisit.push(child);
                }
            }
        }
        below.retainAll(permOrgIds);
        DynamicObject[] orgs = ORG_HELPER.queryOriginalArray("boid,adminorgtype.adminorgtypestd.id",
            new QFilter[] {new QFilter("boid", QCP.in, below), validAt(date)});
        Map<String, Integer> counts = new HashMap<>(2);
        counts.put("companyCount", countOfTypeStd(orgs, COMPANY_TYPE_STD));
        counts.put("departmentCount", countOfTypeStd(orgs, DEPARTMENT_TYPE_STD));
        return counts;
    }

    /**
     * The people assigned to the orgs themselves (not to orgs below them) at the date, each once, with the position
     * type of the first assignment found. The entries carry the person's own id, so the id creator is not drawn on.
     */
    public static List<OrgChartDetailData.InfoList> getPersonalData(List<Long> orgIds, IdCreator idCreator, Date date) {
        DynamicObject[] assignments = new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalArray(
            "person.id,person.name,person.headsculpture,postype",
            new QFilter[] {new QFilter("adminorg", QCP.in, boids(orgIds)), validAt(date)});
        Map<Long, OrgChartDetailData.InfoList> staff = new LinkedHashMap<>();
        for (DynamicObject assignment : assignments) {
            staff.putIfAbsent(assignment.getLong("person.id"), new OrgChartDetailData.InfoList(
                assignment.getLong("person.id"), assignment.getString("person.name"),
                assignment.getString("person.headsculpture"), assignment.getLong("postype")));
        }
        return new ArrayList<>(staff.values());
    }

    /** The boids of the orgs that the version ids belong to. */
    private static List<Long> boids(List<Long> versionIds) {
        return Arrays.stream(ORG_HELPER.queryOriginalArray("boid", new QFilter[] {new QFilter("id", QCP.in, versionIds)}))
            .map(row -> row.getLong("boid")).collect(Collectors.toList());
    }

    /** Rows whose validity period (bsed to bsled) holds the date. */
    private static QFilter validAt(Date date) {
        return new QFilter("bsed", QCP.less_equals, date).and("bsled", QCP.large_equals, date);
    }

    /** Orgs of the type standard, each once: an org's current row and its version in force both hold the date. */
    private static int countOfTypeStd(DynamicObject[] orgs, long typeStd) {
        return (int) Arrays.stream(orgs).filter(org -> org.getLong("adminorgtype.adminorgtypestd.id") == typeStd)
            .map(org -> org.getLong("boid")).distinct().count();
    }
}
