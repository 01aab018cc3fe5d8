/*
 * Builds an organization change detail list whose rows are made in memory instead of read by the
 * list's own query. When the list asks for data, the replacement provider keeps only the row type
 * from the standard result and adds text columns for the full name, merge/split view and
 * before/after values. It then fills rows either from one saved batch bill entry
 * (getSingleOrgDetail with rowSetData) or from a serialized change map (analysisDetail), chosen by
 * the custom parameters isDefault and billstatus. The list's filters are then applied to these
 * rows in Java by filterRecursive.
 */
package kd.hr.homs.formplugin.web.changedetail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.common.model.ChangeDetailPreviewVO;

public class OrgChgDetailQueryListPlugin extends HRDataBaseList {
    @Override
    public void listRowFilter(ListRowFilterEvent args) {
        super.listRowFilter(args);
    }



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("setRowSort");
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The list selects rows at the subentryentity level, which matches the
        // one-row-per-subentry layout the provider below builds.
        ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
        showParam.setSelectedEntity("subentryentity");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setFilterEvent.getQFilters();
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the list's data provider with one that builds every row itself; each helper
        // below is bound to one entity number and only loads or queries records of that entity.
        args.setListDataProvider(new ListDataProvider() {
            HRBaseServiceHelper adminorgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            HRBaseServiceHelper adminorgf7Helper = new HRBaseServiceHelper("haos_adminorgf7");
            HRBaseServiceHelper batchOrgEntityDao = new HRBaseServiceHelper("homs_batchorgentity");
            HRBaseServiceHelper orgChgEntryDao = new HRBaseServiceHelper("homs_orgchgentry");
            HRBaseServiceHelper subEntryEntityDao = new HRBaseServiceHelper("homs_subentryentity");
            HRBaseServiceHelper changeSceneDao = new HRBaseServiceHelper("haos_changescene");
            HRBaseServiceHelper orgChangeReasonDao = new HRBaseServiceHelper("haos_orgchangereason");
            HRBaseServiceHelper orgChangeTypeDao = new HRBaseServiceHelper("haos_orgchangetype");
            HRBaseServiceHelper teamCoopleTypeDao = new HRBaseServiceHelper("haos_teamcoopreltype");
            HRBaseServiceHelper adminOrgTeamDao = new HRBaseServiceHelper("haos_adminorgteam");
            HRBaseServiceHelper structProjectDao = new HRBaseServiceHelper("haos_structproject");
            HRBaseServiceHelper virtualOrgDao = new HRBaseServiceHelper("haos_virtualorg_f7");
            HRBaseServiceHelper adminOrgCompanyDao = new HRBaseServiceHelper("haos_adminorgcompany");
            HRBaseServiceHelper adminOrgDepartemntDao = new HRBaseServiceHelper("haos_adminorgdepartment");
            HRBaseServiceHelper adminOrgGroupDao = new HRBaseServiceHelper("haos_adminorggroup");
            // Maps the three org-type entity numbers to their helpers, so rowSetData can take the
            // helper straight from a subentry's chgentitynumber; the instance initializer below
            // fills it when the provider is created.
            Map<String ,HRBaseServiceHelper> adminOrgTypeChangeMap = new HashMap<String ,HRBaseServiceHelper>(16);
            {
                adminOrgTypeChangeMap.put("haos_adminorgcompany",adminOrgCompanyDao);
                adminOrgTypeChangeMap.put("haos_adminorgdepartment",adminOrgDepartemntDao);
                adminOrgTypeChangeMap.put("haos_adminorggroup", adminOrgGroupDao);
            }


            // An empty haos_adminorgdetail object is made only for its type: dataEntityType
            // supplies the field display names used as change field labels for company, department
            // and group changes.
            DynamicObject dynamicObject = this.adminorgHelper.generateEmptyDynamicObject();
            MainEntityType dataEntityType = (MainEntityType) dynamicObject.getDataEntityType();
            // Row type of the collection being filled; getData sets it before either fill method
            // runs, and every column write checks it so columns the type lacks are skipped instead
            // of set.
            DynamicObjectType rowType;
            // Fields whose values are shown as they stand; any other change field is treated as a
            // reference and shown by its name, or by name and number in full-width parentheses.
            private final Set<String> baseInfo = Collections.unmodifiableSet(Sets.newHashSet("number","name","simplename","tobedisableflag","enable","tobedisabledate","detailaddress","index","description","positioning","mainduty","safedescription","groupvision","groupmission","groupleader"));
            // Text columns added to the row type on each getData call, so built rows can hold the
            // full name, merge/split view and before/after values.
            private final List<String> colList= new ArrayList(Arrays.asList("orglongname","orgchgentry.mergesplitview","orgchgentry.subentryentity.changefield", "orgchgentry.subentryentity.beforevalue",
                    "orgchgentry.subentryentity.beforenamenumber", "orgchgentry.subentryentity.aftervalue", "orgchgentry.subentryentity.afternamenumber"));
            @Override
            public QueryResult getQueryResult() {
                return super.getQueryResult();
            }
            @Override
            public DynamicObjectCollection getData(int start, int limit) {

                JSONObject.parseObject(OrgChgDetailQueryListPlugin.this.getView().getPageCache().get("controlstates"));

                // The standard query is used only to get a collection with the list's row type;
                // its rows are cleared, so start and limit do not page the rows built below.
                DynamicObjectCollection rows = super.getData(start, limit);
                rows.clear();

                this.rowType = rows.getDynamicObjectType();
                // The columns go onto the collection's type, which is the object rowType points
                // at, so the later getProperty checks find them.
                for(String colName : colList){
                    rows.getDynamicObjectType().addProperty(new DynamicSimpleProperty(colName,String.class,null));
                }
                // With isDefault set to true the list shows its columns but no rows. The parameter
                // must be present, since equals is called on the value read.
                if(OrgChgDetailQueryListPlugin.this.getView().getFormShowParameter().getCustomParam("isDefault").equals(true)){
                    return rows;
                }
                // A billstatus equal to the string ABDEFG reads one stored change entry by
                // batchentityid; any other value rebuilds rows from the serialized changemap
                // parameter.
                if(OrgChgDetailQueryListPlugin.this.getView().getFormShowParameter().getCustomParam("billstatus").equals("ABDEFG")){
                    getSingleOrgDetail(rows);
                }
                else{
                    analysisDetail(rows);
                }
                // Filters are tested against rows while removals go to this clone, so the loop
                // never changes the collection it walks.
                DynamicObjectCollection returnRows = (DynamicObjectCollection)rows.clone();
                getOrderByExpr();
                List<QFilter> filters = getQFilters();
                // The first filter in the list is dropped and only the next one is applied, its
                // nested filters being reached through filterRecursive. When nothing is left after
                // the drop, the unfiltered rows are returned.
                filters.remove(0);
                if(filters.size()==0){
                    return rows;
                }
                for(DynamicObject row:rows){
                    filterRecursive(returnRows,row,filters.get(0));
                }

                return returnRows;
            }

            // Removes the row from returnRows when it fails the filter, then applies the nested filters.
            public void filterRecursive(DynamicObjectCollection returnRows,DynamicObject row,QFilter filter){

                // The filter's property names the column to test; the filter value and origin
                // value are compared as text, and a null one becomes an empty string.
                String changeField = filter.getProperty();
                String cp = filter.getCP();
                String value = filter.getValue()!=null?filter.getValue().toString():"";
                String originalValue = filter.getOriginValue()!=null?filter.getOriginValue().toString():"";
                String rowValue = "";
                // These four columns hold whole referenced objects, so their .name filters are
                // matched against the referenced object's name, a missing reference reading as an
                // empty string; any other property is read from the row as a string.
                if(changeField.equals("orgchgentry.changescene.name")){

                    rowValue = row.get("orgchgentry.changescene")==null?"":row.getDynamicObject("orgchgentry.changescene").getString("name");
                }
                else if(changeField.equals("orgchgentry.changetype.name")){
                    rowValue = row.get("orgchgentry.changetype")==null?"":row.getDynamicObject("orgchgentry.changetype").getString("name");
                }
                else if(changeField.equals("orgchgentry.changereason.name")){
                    rowValue = row.get("orgchgentry.changereason")==null?"":row.getDynamicObject("orgchgentry.changereason").getString("name");
                }
                else if(changeField.equals("orgchgentry.operator.name")){
                    rowValue = row.get("orgchgentry.operator")==null?"":row.getDynamicObject("orgchgentry.operator").getString("name");
                }
                else{
                    rowValue = row.get(changeField) != null ? row.getString(changeField):"";
                }
                // Where the row stands, so that an or-joined filter can put it back in its place.
                int rowIndex = returnRows.indexOf(row);
                // A comparator other than the five below leaves the row in place.
                switch (cp){
                    // like first needs rowValue to contain the origin value; the origin value's
                    // position inside the filter value then picks a stricter test. For value %ab
                    // and origin ab, indexOf gives 1, which equals 3 minus 2, so the row must end
                    // with ab; for ab% the index is 0, so it must start with ab; for %ab% the
                    // index 1 differs from 4 minus 2, so containment alone decides. A value equal
                    // to the origin value also gives index 0 and needs a prefix match.
                    case "like":
                        StringBuilder sb = new StringBuilder(value);
                        if(!rowValue.contains(originalValue)){
                            returnRows.remove(row);
                        }
                        else if(sb.indexOf(originalValue)==0){
                            if(!rowValue.startsWith(originalValue)){
                                returnRows.remove(row);
                            }
                        }
                        else if(sb.indexOf(originalValue)==sb.length()-originalValue.length()){
                            if(!rowValue.endsWith(originalValue)){
                                returnRows.remove(row);
                            }
                        }
                        break;
                    // not like drops any row whose text contains the origin value.
                    case "not like":
                        if(rowValue.contains(originalValue)){
                            returnRows.remove(row);
                        }
                        break;
                    // The literal value EMPTY matches only rows whose text is empty; any other
                    // value needs exact, case-sensitive equality.
                    case "=":
                        if((value.equals("EMPTY") && !rowValue.equals("")) || (!value.equals("EMPTY") && !rowValue.equals(value)) ){
                            returnRows.remove(row);
                        }
                        break;
                    case "!=":
                        if(rowValue.equals(value)){
                            returnRows.remove(row);
                        }
                        break;
                    // is not null keeps a row only when its text is non-empty; a null column
                    // counts as empty because rowValue was read as an empty string.
                    case "is not null":
                        if(rowValue.equals("")){
                            returnRows.remove(row);
                        }
                        break;
                }
                // Nested filters are followed, from left to right, only when the outer test was
                // neither EMPTY nor is not null. An and-joined filter can only remove a kept row;
                // an or-joined one, as several values picked in one column give, puts a removed
                // row back and keeps it if the row passes that filter.
                if(filter.getNests(true).size() !=0){
                    if(!value.equals("EMPTY") && !cp.equals("is not null")){
                        for(QFilter.QFilterNest ft:filter.getNests(false)){
                            boolean or = "OR".equals(ft.getOp());
                            if(returnRows.contains(row) != or){
                                if(or){
                                    returnRows.add(rowIndex,row);
                                }
                                filterRecursive(returnRows,row,ft.getFilter());
                            }
                        }
                    }
                }

            }

            // Rebuilds rows from the changemap parameter, a Base64-serialized map from an org id
            // to its change detail items, making one row per item.
            public void analysisDetail(DynamicObjectCollection rows){
                String changemapStr = OrgChgDetailQueryListPlugin.this.getView().getFormShowParameter().getCustomParam("changemap");
                Map<Long, List<ChangeDetailPreviewVO>> changemap = (Map<Long, List<ChangeDetailPreviewVO>>)SerializationUtils.deSerializeFromBase64(changemapStr);

                // orgChgEntryIndex counts map entries from 0 and subEntryEntityIndex counts items
                // across all entries from 1000. For two orgs with 2 and 3 items, rows get
                // orgchgentry.id 0,0,1,1,1 and subentry ids 1000 to 1004.
                Integer orgChgEntryIndex = 0;
                Integer subEntryEntityIndex = 1000;
                for(Map.Entry<Long, List<ChangeDetailPreviewVO>> e : changemap.entrySet()){
                    for(ChangeDetailPreviewVO vo : e.getValue()){
                        DynamicObject row = new DynamicObject(rows.getDynamicObjectType())  ;
                        // The map key becomes the row id, so every row of one org shares it.
                        if(this.rowType.getProperty("id") != null){
                            row.set("id",e.getKey());
                        }
                        if(this.rowType.getProperty("name")!= null){
                            row.set("name",vo.getOrgName());
                        }
                        if(this.rowType.getProperty("number")!= null){
                            row.set("number",vo.getOrgNumber());
                        }
                        if(this.rowType.getProperty("adminorgtype")!= null){
                            row.set("adminorgtype",vo.getOrgType());
                        }
                        if(this.rowType.getProperty("adminorglayer")!= null){
                            row.set("adminorglayer",vo.getOrgLevel());
                        }
                        if(this.rowType.getProperty("belongcompany")!= null){
                            row.set("belongcompany",vo.getBelongCompany());
                        }
                        if(this.rowType.getProperty("orglongname")!= null){
                            row.set("orglongname",vo.getOrgFullName());
                        }
                        if(this.rowType.getProperty("establishmentdate")!= null){
                            row.set("establishmentdate",vo.getEstablishmentdate());
                        }
                        // Scene, type and reason are loaded from the VO's keys into full objects,
                        // which is what filterRecursive reads their names from.
                        if(vo.getChangeScene() != null && this.rowType.getProperty("orgchgentry.changescene")!= null){
                            row.set("orgchgentry.changescene",changeSceneDao.loadSingle(vo.getChangeScene()));
                        }
                        if(vo.getChangeType() != null && this.rowType.getProperty("orgchgentry.changetype")!= null){
                            row.set("orgchgentry.changetype",orgChangeTypeDao.loadSingle(vo.getChangeType()));
                        }
                        if(vo.getChangeReason() != null && this.rowType.getProperty("orgchgentry.changereason")!= null){
                            row.set("orgchgentry.changereason",orgChangeReasonDao.loadSingle(vo.getChangeReason()));
                        }
                        if(this.rowType.getProperty("orgchgentry.changedescription")!= null){
                            row.set("orgchgentry.changedescription",vo.getChangeDescription());
                        }
                        if(this.rowType.getProperty("orgchgentry.operator")!= null){
                            row.set("orgchgentry.operator",vo.getModifier());
                        }
                        if(this.rowType.getProperty("orgchgentry.mergesplitview")!= null){
                            row.set("orgchgentry.mergesplitview",vo.getSplitmerge());
                        }
                        if(this.rowType.getProperty("orgchgentry.id")!= null){
                            row.set("orgchgentry.id",orgChgEntryIndex);
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                            row.set("orgchgentry.subentryentity.changefield",vo.getDisplayName());
                        }
                        // Before and after values and their name-number forms are stored as text
                        // through toString, and stay unset when the VO holds null.
                        if(vo.getBefore() != null && this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                            row.set("orgchgentry.subentryentity.beforevalue",vo.getBefore().toString());
                        }
                        if(vo.getBeforeValue() != null && this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                            row.set("orgchgentry.subentryentity.beforenamenumber",vo.getBeforeValue().toString());
                        }
                        if(vo.getAfter() != null && this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                            row.set("orgchgentry.subentryentity.aftervalue",vo.getAfter().toString());
                        }
                        if(vo.getAfterValue() != null && this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                            row.set("orgchgentry.subentryentity.afternamenumber",vo.getAfterValue().toString());
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.id")!= null){
                            row.set("orgchgentry.subentryentity.id",subEntryEntityIndex++);
                        }

                        rows.add(row);
                    }
                    orgChgEntryIndex++;

                }
            }
            // Builds rows for one saved batch bill entry: the batch entry, then its change entry
            // by orgentry, then that change entry's subentries by entryid. Each lookup feeds the
            // next, so batchentityid must name an existing record.
            public void getSingleOrgDetail(DynamicObjectCollection rows){

                Long batchEntityId = OrgChgDetailQueryListPlugin.this.getView().getFormShowParameter().getCustomParam("batchentityid");

                DynamicObject batchOrgChgBillEntry = batchOrgEntityDao.loadDynamicObject(new QFilter("id","=",batchEntityId));
                DynamicObject orgChgEntry = orgChgEntryDao.loadDynamicObject(new QFilter("orgentry","=",batchOrgChgBillEntry.get("id")));

                // Only these subentry fields are fetched, and they are all rowSetData reads from a
                // subentry.
                DynamicObject[] subEntry = subEntryEntityDao.query(
                        "beforechgentity,afterchgentity,coopreltype,chgpageelement,id,chgentitynumber",
                        new QFilter[]{
                                new QFilter("entryid", "=", orgChgEntry.get("id"))
                        });
                // The org after the change supplies the org columns of every row built here.
                DynamicObject afterOrg = this.adminorgHelper.loadSingle(orgChgEntry.get("afterchgorg"));
                // Without subentries one row still shows the org and its change entry; otherwise
                // each subentry becomes its own row repeating those columns.
                if(subEntry.length==0){
                    DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                    rowSetData(row,afterOrg,orgChgEntry,null,batchOrgChgBillEntry);
                    rows.add(row);
                }else{
                    for(DynamicObject entry : subEntry){
                        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                        rowSetData(row,afterOrg,orgChgEntry,entry,batchOrgChgBillEntry);
                        rows.add(row);
                    }
                }

            }

            // Fills one row: org columns from afterOrg, change entry columns from orgChgEntry,
            // then, when a subentry is given, the change field and its before and after values,
            // chosen by the subentry's chgentitynumber.
            private void rowSetData(DynamicObject row,DynamicObject afterOrg,DynamicObject orgChgEntry,DynamicObject entry,DynamicObject batchEntry){
                if(this.rowType.getProperty("id") != null){
                    row.set("id",Long.valueOf(afterOrg.getLong("id")));
                }
                if(this.rowType.getProperty("name")!= null){
                    row.set("name",afterOrg.getString("name"));
                }
                if(this.rowType.getProperty("number")!= null){
                    row.set("number",afterOrg.getString("number"));
                }
                if(this.rowType.getProperty("adminorgtype")!= null){
                    row.set("adminorgtype",afterOrg.get("adminorgtype"));
                }
                if(this.rowType.getProperty("adminorglayer")!= null){
                    row.set("adminorglayer",afterOrg.get("adminorglayer"));
                }
                if(this.rowType.getProperty("belongcompany")!= null){
                    row.set("belongcompany",afterOrg.get("belongcompany"));
                }
                // The full name joins the parent's long name, looked up as of now, to the org's
                // own name with a vertical bar; parent long name P and name D give P|D.
                String orgparentfullname = OrgBatchBillHelper.getOrgLongName(Long.valueOf(afterOrg.getLong("parentorg.id")), new Date(), null);
                if(this.rowType.getProperty("orglongname")!= null){
                    row.set("orglongname",orgparentfullname+"|"+afterOrg.getString("name"));
                }
                if(this.rowType.getProperty("establishmentdate")!= null){
                    row.set("establishmentdate",afterOrg.get("establishmentdate"));
                }
                if(this.rowType.getProperty("orgchgentry.changescene")!= null){
                    row.set("orgchgentry.changescene",orgChgEntry.get("changescene"));
                }
                if(this.rowType.getProperty("orgchgentry.changetype")!= null){
                    row.set("orgchgentry.changetype",orgChgEntry.get("changetype"));
                }
                if(this.rowType.getProperty("orgchgentry.changereason")!= null){
                    row.set("orgchgentry.changereason",orgChgEntry.get("changereason"));
                }
                if(this.rowType.getProperty("orgchgentry.changedescription")!= null){
                    row.set("orgchgentry.changedescription",orgChgEntry.get("changedescription"));
                }
                if(this.rowType.getProperty("orgchgentry.operator")!= null){
                    row.set("orgchgentry.operator",orgChgEntry.get("operator"));
                }
                if(this.rowType.getProperty("orgchgentry.id")!= null){
                    row.set("orgchgentry.id",orgChgEntry.get("id"));
                }
                // A null entry means the change entry had no subentries, so the subentry columns
                // stay unset.
                if(entry==null){
                    return;
                }
                // chgentitynumber must be set; an entity number not handled below leaves the
                // subentry columns unset.
                String chgEntityNumber = entry.getString("chgentitynumber");
                // Team cooperation changes: the label is the name of the cooperation type in
                // coopreltype, and the before and after values are admin org teams loaded by the
                // two entity ids, shown as name or name（number）, or empty when not found.
                if(chgEntityNumber.equals("haos_orgteamcooprel")){
                    if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                        row.set("orgchgentry.subentryentity.changefield",teamCoopleTypeDao.queryOne(Long.valueOf(entry.getLong("coopreltype"))).getString("name"));
                    }
                    DynamicObject beforeChgEntity = adminOrgTeamDao.loadDynamicObject(new QFilter("id", "=", Long.valueOf(entry.getLong("beforechgentity"))));
                    DynamicObject afterChgEntity = adminOrgTeamDao.loadDynamicObject(new QFilter("id", "=", Long.valueOf(entry.getLong("afterchgentity"))));

                    if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                        row.set("orgchgentry.subentryentity.beforevalue",beforeChgEntity==null?"":beforeChgEntity.getString("name"));
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                        row.set("orgchgentry.subentryentity.beforenamenumber",beforeChgEntity==null?"":beforeChgEntity.getString("name")+"（"+beforeChgEntity.getString("number")+"）");
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                        row.set("orgchgentry.subentryentity.aftervalue",afterChgEntity==null?"":afterChgEntity.getString("name"));
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                        row.set("orgchgentry.subentryentity.afternamenumber",afterChgEntity==null?"":afterChgEntity.getString("name")+"（"+afterChgEntity.getString("number")+"）");
                    }
                    if(row.getDynamicObjectType().getProperty("orgchgentry.subentryentity.id")!= null){
                        row.set("orgchgentry.subentryentity.id",entry.get("id"));
                    }

                }
                else if(chgEntityNumber.equals("haos_adminorgstruct")){
                    // Structure changes use coopreltype as the key of a structure project for the
                    // label, and read before and after values from virtual orgs loaded by the two
                    // entity ids.
                    if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                        row.set("orgchgentry.subentryentity.changefield",structProjectDao.queryOne(Long.valueOf(entry.getLong("coopreltype"))).getString("name"));
                    }
                    DynamicObject beforeStructOrg = virtualOrgDao.loadDynamicObject(new QFilter("id","=",entry.getLong("beforechgentity")));
                    DynamicObject afterStructOrg = virtualOrgDao.loadDynamicObject(new QFilter("id","=",entry.getLong("afterchgentity")));
                    if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                        row.set("orgchgentry.subentryentity.beforevalue",beforeStructOrg==null?"":beforeStructOrg.getString("name"));
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                        row.set("orgchgentry.subentryentity.beforenamenumber",beforeStructOrg==null?"":beforeStructOrg.getString("name")+"（"+beforeStructOrg.getString("number")+"）");
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                        row.set("orgchgentry.subentryentity.aftervalue",afterStructOrg==null?"":afterStructOrg.getString("name"));
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                        row.set("orgchgentry.subentryentity.afternamenumber",afterStructOrg==null?"":afterStructOrg.getString("name")+"（"+afterStructOrg.getString("number")+"）");
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.id")!= null){
                        row.set("orgchgentry.subentryentity.id",entry.get("id"));
                    }
                }
                else if(chgEntityNumber.equals("haos_adminorgdetail")){
                    // Detail changes load only the before org from its entity id; the after values
                    // come from afterOrg, the change entry's after org, not from afterchgentity.
                    DynamicObject beforeOrg = this.adminorgHelper.loadSingle(entry.getLong("beforechgentity"));
                    // The label is the current-locale display name of chgpageelement on the before
                    // org's type, so that field must exist there.
                    DynamicObjectType orgType = beforeOrg.getDynamicObjectType();
                    String changeField = entry.getString("chgpageelement");
                    if(this.baseInfo.contains(changeField)){
                        if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                            row.set("orgchgentry.subentryentity.changefield",orgType.getProperty(changeField).getDisplayName().getLocaleValue());
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                            row.set("orgchgentry.subentryentity.beforevalue",beforeOrg.get(changeField)==null?"":beforeOrg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                            row.set("orgchgentry.subentryentity.beforenamenumber",beforeOrg.get(changeField)==null?"":beforeOrg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                            row.set("orgchgentry.subentryentity.aftervalue",afterOrg.get(changeField)==null?"":afterOrg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                            row.set("orgchgentry.subentryentity.afternamenumber",afterOrg.get(changeField)==null?"":afterOrg.getString(changeField));
                        }
                    }else{
                        if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                            row.set("orgchgentry.subentryentity.changefield",orgType.getProperty(changeField).getDisplayName().getLocaleValue());
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                            // A reference field shows the referenced name, and the name-number
                            // form only when the reference itself is set.
                            row.set("orgchgentry.subentryentity.beforevalue",beforeOrg.get(changeField+".name")==null?"":beforeOrg.getString(changeField+".name"));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                            row.set("orgchgentry.subentryentity.beforenamenumber",beforeOrg.get(changeField)==null?"":beforeOrg.getString(changeField+".name")+"（"+beforeOrg.getString(changeField+".number")+"）");
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                            row.set("orgchgentry.subentryentity.aftervalue",afterOrg.get(changeField)==null?"":afterOrg.getString(changeField+".name"));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                            row.set("orgchgentry.subentryentity.afternamenumber",afterOrg.get(changeField)==null?"":afterOrg.getString(changeField+".name")+"（"+afterOrg.getString(changeField+".number")+"）");
                        }
                    }
                    if(this.rowType.getProperty("orgchgentry.subentryentity.id")!= null){
                        row.set("orgchgentry.subentryentity.id",entry.get("id"));
                    }
                }
                else if(chgEntityNumber.equals("haos_adminorgcompany")||chgEntityNumber.equals("haos_adminorgdepartment")
                        ||chgEntityNumber.equals("haos_adminorggroup")
                ){
                    // Company, department and group changes load before and after records through
                    // the matching helper, but take the label from the haos_adminorgdetail type,
                    // so chgpageelement must also be a field of that entity.
                    HRBaseServiceHelper orgTypeChgDao = this.adminOrgTypeChangeMap.get(chgEntityNumber);
                    DynamicObject beforeChg = orgTypeChgDao.loadDynamicObject(new QFilter("id","=",entry.getLong("beforechgentity")));
                    DynamicObject afterChg = orgTypeChgDao.loadDynamicObject(new QFilter("id","=",entry.getLong("afterchgentity")));
                    String changeField = entry.getString("chgpageelement");
                    if(this.baseInfo.contains(changeField)) {
                        if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                            row.set("orgchgentry.subentryentity.changefield", this.dataEntityType.getProperty(changeField).getDisplayName().getLocaleValue());
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                            row.set("orgchgentry.subentryentity.beforevalue", beforeChg == null ? "" : beforeChg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                            row.set("orgchgentry.subentryentity.beforenamenumber", beforeChg == null ? "" : beforeChg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                            row.set("orgchgentry.subentryentity.aftervalue", afterChg == null ? "" : afterChg.getString(changeField));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                            row.set("orgchgentry.subentryentity.afternamenumber", afterChg == null ? "" : afterChg.getString(changeField));
                        }
                    }else{
                        if(this.rowType.getProperty("orgchgentry.subentryentity.changefield")!= null){
                            row.set("orgchgentry.subentryentity.changefield", this.dataEntityType.getProperty(changeField).getDisplayName().getLocaleValue());
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforevalue")!= null){
                            // Each value checks the record first and then the reference, giving an
                            // empty string when either is missing.
                            row.set("orgchgentry.subentryentity.beforevalue", beforeChg == null ? "" : beforeChg.get(changeField) == null?"":beforeChg.getString(changeField+".name"));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.beforenamenumber")!= null){
                            row.set("orgchgentry.subentryentity.beforenamenumber", beforeChg == null ? "" : beforeChg.get(changeField) == null?"":beforeChg.getString(changeField+".name")+"（"+beforeChg.getString(changeField+".number")+"）");
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.aftervalue")!= null){
                            row.set("orgchgentry.subentryentity.aftervalue", afterChg == null ? "" : afterChg.get(changeField) == null?"":afterChg.getString(changeField+".name"));
                        }
                        if(this.rowType.getProperty("orgchgentry.subentryentity.afternamenumber")!= null){
                            row.set("orgchgentry.subentryentity.afternamenumber", afterChg == null ? "" : afterChg.get(changeField) == null?"":afterChg.getString(changeField+".name")+"（"+afterChg.getString(changeField+".number")+"）");
                        }
                    }
                    // The subentry id ties each row back to the stored subentry it was built from.
                    if(row.getDynamicObjectType().getProperty("orgchgentry.subentryentity.id")!= null){
                        row.set("orgchgentry.subentryentity.id",entry.get("id"));
                    }
                }

            }
        });
        super.beforeCreateListDataProvider(args);
    }
}
