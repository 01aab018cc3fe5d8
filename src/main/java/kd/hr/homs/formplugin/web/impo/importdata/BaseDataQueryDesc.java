/*
 * Collects what one base-data lookup during import needs: the base-data property being imported,
 * the field to match on, the imported values to match, extra equality conditions and the fields to
 * select. Callers fill the values through setImportValues and the conditions through putWhere,
 * then call getQFilters to turn everything into a filter array for the query. The map from each
 * value to its row numbers is carried alongside so that lookup errors can be traced back to rows.
 */
package kd.hr.homs.formplugin.web.impo.importdata;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础资料查询条件构造
 */
public class BaseDataQueryDesc {

    /**
     * Typed as IBasedataField so that both the single-select and the multi-select constructor can
     * store their property here. getBaseEntityId on it decides which extra filters apply and whose
     * metadata hasProp loads.
     */
    private IBasedataField prop;
    //查询where条件
    private Map<String,Object> whereMap;
    //导入数据中的值，即查询的in条件
    private Set<String> importValues;
    //导入字段，即查询的in条件字段
    private String importKey;
    //查询的字段
    private Set<String> selectProp;
    //导入值所在的行映射（用于存放获取基础资料的错误信息）
    private Map<String,List<Integer>> importValueRowNumRecord;
    /**
     * 查询字段默认为“ID：id，名称：name，编码：number，状态：status，启用：enable”
     * @param prop 导入的基础资料属性
     * @param importKey 导入字段
     */
    public BaseDataQueryDesc(BasedataProp prop,String importKey){
        // Splitting the literal gives five select fields in a mutable HashSet.
        this(prop,importKey, Sets.newHashSet("id,name,number,status,enable".split(",")));
    }

    /**
     * @param prop 导入的基础资料属性
     * @param importKey 导入字段
     * @param selectProp 查询字段
     */
    public BaseDataQueryDesc(BasedataProp prop,String importKey,Set<String> selectProp){
        this.prop = prop;
        this.importKey = importKey;
        this.selectProp = selectProp;
        this.whereMap = Maps.newHashMap();
        // importValues starts empty, so getQFilters returns null until values are set.
        // importValueRowNumRecord is not set by any constructor and stays null until
        // setImportValueRowNumRecord is called.
        this.importValues = Sets.newHashSet();
    }

    /**
     * @param prop 导入的多选基础资料属性
     * @param importKey 导入字段
     * @param selectProp 查询字段
     */
    public BaseDataQueryDesc(MulBasedataProp prop,String importKey,Set<String> selectProp){
        this.prop = prop;
        this.importKey = importKey;
        this.selectProp = selectProp;
        this.whereMap = Maps.newHashMap();
        this.importValues = Sets.newHashSet();
    }

    /**
     * 构造可直接传给基础资料查询接口的过滤条件
     * @return QFilter[]类型，无导入值时返回null
     */
    public QFilter[] getQFilters(){
        if(importValues.size() == 0){
            return null;
        }
        // Each whereMap entry becomes one equality filter. The order follows HashMap iteration, so
        // the order of the filters is not fixed.
        List<QFilter> filters = whereMap.entrySet().stream().map(entry -> new QFilter(entry.getKey(),"=",entry.getValue())).collect(Collectors.toList());

        //数据状态条件替换为可用状态范围
        if(whereMap.containsKey("datastatus")){
            // Whatever value was stored for datastatus is dropped and replaced by an in-filter
            // over "0" and "1". A putWhere("datastatus", x) call therefore only switches this
            // filter on, whatever x is.
            filters.removeIf(filter -> filter.getProperty().equals("datastatus"));
            filters.add(new QFilter("datastatus", "in", Arrays.asList("0","1")));
        }

        // The in-condition is always added. For example, importKey "number" with values
        // {"A01","A02"} gives number in (A01, A02).
        filters.add(new QFilter(importKey,"in",importValues));

        //默认只查询启用的状态
        if(hasProp("enable")){
            // Added only when the base entity really has an enable property, so entities without
            // one are not given a filter on a field they lack.
            filters.add(new QFilter("enable","=","1"));
        }
        if(HRStringUtils.equals(prop.getBaseEntityId(),"hbss_lawentity")){
            // This extra oprsts = "1" condition applies only when the base entity is
            // hbss_lawentity.
            filters.add(new QFilter("oprsts", "=", "1"));
        }

        return filters.toArray(new QFilter[0]);
    }

    /**
     * Loads the base entity's metadata on every call and checks for an exact, case-sensitive match
     * on the name of a top-level property.
     */
    private boolean hasProp(String propName){
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(this.prop.getBaseEntityId());
        return mainType.getProperties().stream().map(IMetadata::getName).anyMatch(pro -> pro.equals(propName));
    }

    /**
     * A repeated key overwrites the earlier value, so each field holds only one equality
     * condition.
     */
    public void putWhere(String queryField,Object value){
        this.whereMap.put(queryField, value);
    }

    public IBasedataField getProp() {
        return prop;
    }

    public Map<String, Object> getWhereMap() {
        return whereMap;
    }

    public Set<String> getSelectProp() {
        return selectProp;
    }

    public String getImportKey() {
        return importKey;
    }

    public void setImportKey(String importKey) {
        this.importKey = importKey;
    }

    public Set<String> getImportValues() {
        return importValues;
    }

    public void setImportValues(Set<String> importValues) {
        // Stores the given set itself, so later changes the caller makes to it show up in
        // getQFilters.
        this.importValues = importValues;
    }

    public Map<String, List<Integer>> getImportValueRowNumRecord() {
        return importValueRowNumRecord;
    }

    public void setImportValueRowNumRecord(Map<String, List<Integer>> importValueRowNumRecord) {
        this.importValueRowNumRecord = importValueRowNumRecord;
    }
}
