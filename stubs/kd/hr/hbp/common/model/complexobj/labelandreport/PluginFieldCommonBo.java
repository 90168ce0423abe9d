// Stand-in for the HR base platform's plugin field of a complex object (its value comes from a service).
package kd.hr.hbp.common.model.complexobj.labelandreport;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class PluginFieldCommonBo {

    private String fieldAlias;
    private boolean mService;
    private String cloud;
    private String app;
    private String servicePath;
    private DataTypeEnum dataType;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public void setMService(boolean mService) {
        this.mService = mService;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }
}
