// Stand-in for the host platform's QueryBuilder: the entity, filters and order a list queries with.
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {

    private String entityName;

    private QFilter[] filters = new QFilter[0];

    private String orderBys;

    private String selectFields = "*";

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }
}
