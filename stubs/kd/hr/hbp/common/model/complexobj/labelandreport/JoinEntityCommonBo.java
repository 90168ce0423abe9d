// Stand-in for the HR base platform's join entity of a complex object (type "main" marks the main entity).
package kd.hr.hbp.common.model.complexobj.labelandreport;

public class JoinEntityCommonBo {

    private String id;
    private String entityNumber;
    private String entityAlias;
    private String longNumber;
    private String parentLongNumber;
    private int level;
    private String type;
    private boolean core;
    private String displayName;
    private String source;
    private String sourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getParentLongNumber() {
        return parentLongNumber;
    }

    public void setParentLongNumber(String parentLongNumber) {
        this.parentLongNumber = parentLongNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCore(boolean core) {
        this.core = core;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        return entityNumber + " " + entityAlias + "(" + type + ")";
    }
}
