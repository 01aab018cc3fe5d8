// Stand-in for the host platform's ListDataProvider: queries the store by the list's entity, filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class ListDataProvider {

    private QueryBuilder queryBuilder = new QueryBuilder();

    /** The list's own base filter, from its metadata's "filter"; 1 = 1 when it has none. */
    private QFilter listFilter = new QFilter("1", "=", 1);

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    /** The rows from start, at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        QueryBuilder builder = getQueryBuilder();
        List<DynamicObject> rows = Store.query(builder.getEntityName(), getQFilters().toArray(new QFilter[0]), builder.getOrderBys());
        rows = joinEntry(builder, rows);
        List<DynamicObject> page = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        return new DynamicObjectCollection(Meta.type(builder.getEntityName()), null, page);
    }

    /**
     * Ordering by an entry's field joins that entry, as the database does: one row per entry row, carrying the
     * header's fields and the entry's fields named "entry.field", ordered again.
     */
    private static List<DynamicObject> joinEntry(QueryBuilder builder, List<DynamicObject> rows) {
        DynamicObjectType type = Meta.type(builder.getEntityName());
        String order = builder.getOrderBys() == null ? "" : builder.getOrderBys().toLowerCase(Locale.ROOT);
        IDataEntityProperty entry = type.getProperties().stream()
            .filter(p -> p instanceof EntryProp && order.contains(p.getName().toLowerCase(Locale.ROOT) + "."))
            .findFirst().orElse(null);
        if (entry == null) {
            return rows;
        }
        String name = entry.getName().toLowerCase(Locale.ROOT);
        DynamicObjectType joinedType = new DynamicObjectType(type.getName());
        type.getProperties().stream().filter(p -> p != entry).forEach(joinedType::addProperty);
        for (IDataEntityProperty field : entry.getComplexType().getProperties()) {
            DynamicProperty joinedField = new DynamicProperty();
            joinedField.setName(name + "." + field.getName());
            joinedType.addProperty(joinedField);
        }
        List<DynamicObject> joined = new ArrayList<>();
        for (DynamicObject row : rows) {
            for (DynamicObject entryRow : row.getDynamicObjectCollection(name)) {
                DynamicObject one = new DynamicObject(joinedType);
                row.getValues().forEach((k, v) -> {
                    if (!k.equals(name)) {
                        one.getValues().put(k, v);
                    }
                });
                entryRow.getValues().forEach((k, v) -> one.getValues().put(name + "." + k, v));
                joined.add(one);
            }
        }
        Store.sort(joined, order);
        return joined;
    }

    public QueryResult getQueryResult() {
        return new QueryResult();
    }

    public void setListFilter(QFilter listFilter) {
        this.listFilter = listFilter;
    }

    /** The filters as the host hands them over: the list's own base filter first, then the query's. */
    public List<QFilter> getQFilters() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(listFilter);
        filters.addAll(Arrays.asList(getQueryBuilder().getFilters()));
        return filters;
    }

    public String getOrderByExpr() {
        return getQueryBuilder().getOrderBys();
    }
}
