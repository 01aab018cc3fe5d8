/*
 * Fills a filter dialog from values passed by its parent view and hands confirmation back to that
 * parent. On creation, every model field whose name matches a custom show parameter is set from
 * that parameter, which is read as a JSON array string. The parent's page cache then gets an
 * "initFilter" flag that lasts until this page is released. Confirming runs the parent's
 * "fiterconfirm" operation.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;

/**
 * 新架构组织图 过滤插件
 *
 */
public class NewChartFilterPlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the confirm operation is forwarded, and sendFormAction pushes the actions queued on
        // the parent view so the parent's operation takes effect on the client.
        if ("confirm".equals(operateKey)) {
            getView().getParentView().invokeOperation("fiterconfirm");
            getView().sendFormAction(getView().getParentView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
        properties.forEach(item -> {
            String fieldName = item.getName();
            String value = parameter.getCustomParam(fieldName);
            // Fields with no matching parameter keep their default values.
            if (StringUtils.isEmpty(value)) {
                return;
            }
            // Single-valued fields take only the first array element: for example, "[\"1024\"]"
            // sets a base data field to the Long 1024, "[\"true\"]" sets a boolean to true, and
            // any other field type gets the string itself.
            if (item instanceof BasedataProp) {
                getModel().setValue(item.getName(), Long.valueOf(JSONArray.parseArray(value).getString(0)));
            } else if (item instanceof MulBasedataProp) {
                this.initMulBaseDataProp(fieldName, fieldName);
            } else if (item instanceof BooleanProp) {
                getModel().setValue(item.getName(), Boolean.valueOf(JSONArray.parseArray(value).getString(0)));
            } else {
                getModel().setValue(item.getName(), JSONArray.parseArray(value).getString(0));
            }
        });
        this.getView().getParentView().getPageCache().put("initFilter", "1");
    }

    private void initMulBaseDataProp(String cacheKey, String prop) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String param = parameter.getCustomParam(cacheKey);
        if (StringUtils.isEmpty(param)) {
            return;
        }
        // Every element is converted, so "[1,2]" sets the multi-select field to the ids 1 and 2.
        Object[] ids = JSONArray.parseArray(param).stream().map((value) -> {
            return Long.valueOf(String.valueOf(value));
        }).toArray();
        this.getModel().setValue(prop, ids);
    }

    /**
     * Removes the flag written in afterCreateNewData, so the parent's cache entry exists only
     * while this dialog is alive.
     */
    public void pageRelease(EventObject e) {
        getView().getParentView().getPageCache().remove("initFilter");
    }

}
