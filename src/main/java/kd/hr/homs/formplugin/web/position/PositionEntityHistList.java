/*
 * Extends the position list into a history view as of a search date. The list filter adds a
 * history filter for that date, plus equality filters built from a JSON query held in the page
 * cache. Each page of rows gets its first effective date and adminorg history filled in before
 * display. The search date comes from the page cache, or today when none is cached, and opened
 * records receive it along with the history mode and fields. On first bind the page id is cached
 * and a refresh is triggered, so the list reloads with these filters.
 */
package kd.hr.homs.formplugin.web.position;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.PositionQueryRepository;
import kd.hrmp.hbpm.business.utils.PositionHisQueryPageUtil;
import kd.hrmp.hbpm.business.utils.PositionUtils;
import kd.hrmp.hbpm.common.constants.PositionHisEnum;

/**
 * 岗位变动履历复用岗位列表
 */
public class PositionEntityHistList extends PositionEntityList {
    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        // 履历版本见聚合底行要关闭；
        args.setEnableCustomSum(false);
        // The flag is set before delegating, so the parent implementation may still change it.
        super.setEnableCustomSum(args);
    }

    @Override
    protected void subBindShowParameter(BillShowParameter showParameter, IListView listview) {
        // Opened bills get the history mode, the same search date used by the list filter, and the
        // fields whose history is shown.
        showParameter.setCustomParam("operationStatus", "showHistory");
        showParameter.setCustomParam("historyDate", getSearchDate());
        // 设置需要查询履历的字段
        showParameter.setCustomParam("historyField", "adminorg,parent");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter historyFilter = PositionUtils.getHisFilter(PositionUtils.formatDate(getSearchDate()));
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(historyFilter);
        // queryData is a JSON object held in the page cache; when it is absent, only the date
        // history filter applies.
        String queryData = getView().getPageCache().get("queryData");
        bindFilterByQueryFlex(qFilters, queryData);
    }

    private void bindFilterByQueryFlex(List<QFilter> qFilters, String queryData) {
        if (HRStringUtils.isEmpty(queryData)) {
            return;
        }
        JSONObject data = (JSONObject) JSONObject.parse(queryData);
        if (Objects.isNull(data)) {
            return;
        }
        // isleader is read as a string and skipped when empty; every other key is read as a Long
        // and skipped when null or 0. Example: {"jobclass": 5} adds the filter job.jobclass = 5,
        // because job class, sequence and family are reached through job.
        for (PositionHisEnum en : PositionHisEnum.values()) {
            String key = en.getOperateName();
            Object value;
            if (Collections.singletonList("isleader").contains(key)) {
                value = data.getString(key);
                if (HRStringUtils.isEmpty((String)value)) {
                    continue;
                }
            }
            else {
                value = data.getLong(key);
                if (Objects.isNull(value) || ((Long) value) == 0) {
                    continue;
                }
            }
            if (Arrays.asList(new String[]{"jobclass", "jobseq", "jobfamily"}).contains(key)) {
                key = "job." + key;
            }
            qFilters.add(new QFilter(key, "=", value));
        }
    }
    /**
     * 若pageCache无值，缓存当前pageId并刷新列表
     */
    @Override
    public void beforeBindData(EventObject e) {
        // A cached value means this page has already refreshed once; without this check every bind
        // would trigger another refresh.
        String cache = getPageCache().get("positionHisQueryCache");
        if (HRStringUtils.isEmpty(cache)) {
            getPageCache().put("positionHisQueryCache", this.getView().getPageId());
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        // 组装岗位履历数据
        // 当前版数据ID
        DynamicObjectCollection pageData = event.getPageData();
        // Each row's boid is matched to the id of the queried positions, so a row whose position
        // is not found gets a null firstbsed.
        List<Long> boIds = pageData.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        // 查询首次生效日期
        DynamicObject[] positions = PositionQueryRepository.getInstance().queryPositionInfo(boIds);

        // 使用map缓存BoId和首次生效日期的映射关系
        Map<Long, Date> boToFirstBsedMap = Maps.newHashMapWithExpectedSize(positions.length);

        for (DynamicObject position : positions) {
            boToFirstBsedMap.put(position.getLong("id"), position.getDate("firstbsed"));
        }

        // 使用映射关系对dynamicObject进行赋值
        pageData.forEach(dy -> dy.set("firstbsed", boToFirstBsedMap.get(dy.getLong("boid"))));
        String date = getSearchDate();
        // Runs after firstbsed is set and fills in adminorg history for the page rows as of the
        // search date.
        PositionHisQueryPageUtil.batchPositionHisList("adminorg", pageData, PositionUtils.formatDate(date));
    }


    /**
     * 1）正常情况下，取页面缓存的查询日期，
     * 2）缓存被清除或未初始化：则查询日期为当天
     *
     * @return 查询日期
     */
    private String getSearchDate() {
        // The cache holds a JSON date. Both branches use the same format, so the list filter and
        // opened bills share one date format.
        String searchDateStr = getPageCache().get("searchdate");
        if (searchDateStr == null) {
            return HRDateTimeUtils.format(HRDateTimeUtils.getNowDate());
        }
        Date date = JSON.parseObject(searchDateStr, Date.class);
        return HRDateTimeUtils.format(date);
    }
}
