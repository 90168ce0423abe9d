// Stand-in for the HR base platform's field-tree builder: the join entities' properties from the store's metadata.
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.store.Store;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

public class FieldDefineService {

    /**
     * One node per join entity (alias = entity alias, path = entity number); its children are the entity's properties
     * (alias {@code <entityAlias>.<prop>}, path {@code <entityNumber>.<prop>}, field = true; an entry is a field = false
     * node over its rows' properties; a reference carries the base-data number; a combo
     * carries the owning entity number as enumEntityNum). selected = TRUE where a query field has the node's alias.
     */
    public List<FieldTreeNode> getEntityAllFields(List<JoinEntityCommonBo> joinEntities, List<QueryFieldCommonBo> queryFields) {
        Set<String> selected = new HashSet<>();
        queryFields.forEach(field -> selected.add(field.getFieldAlias()));
        List<FieldTreeNode> tree = new ArrayList<>();
        for (JoinEntityCommonBo join : joinEntities) {
            String name = join.getDisplayName() == null ? join.getEntityNumber() : join.getDisplayName();
            FieldTreeNode node = node(name, join.getEntityAlias(), join.getEntityNumber(), null, false, selected);
            EntityType type = Store.get().type(join.getEntityNumber());
            if (type != null) {
                node.setChildren(children(type, join.getEntityNumber(), join.getEntityAlias(), join.getEntityNumber(), selected));
            }
            tree.add(node);
        }
        return tree;
    }

    private List<FieldTreeNode> children(EntityType type, String entityNumber, String alias, String path, Set<String> selected) {
        List<FieldTreeNode> nodes = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            String childAlias = alias + "." + name;
            String childPath = path + "." + name;
            if (property instanceof EntryProp) {
                FieldTreeNode entry = node(name, childAlias, childPath, null, false, selected);
                entry.setChildren(children(((EntryProp) property).getItemType(), entityNumber, childAlias, childPath, selected));
                nodes.add(entry);
                continue;
            }
            String valueType = AnalyseObjectUtil.valueType((DynamicProperty) property);
            FieldTreeNode node = node(name, childAlias, childPath, valueType, true, selected);
            if (property instanceof BasedataProp) {
                EntityType refType = ((BasedataProp) property).getComplexType();
                node.setBaseDataNum(refType == null ? null : refType.getName());
            } else if (property instanceof ComboProp) {
                node.setEnumEntityNum(entityNumber);
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static FieldTreeNode node(String name, String alias, String path, String valueType, boolean field, Set<String> selected) {
        FieldTreeNode node = new FieldTreeNode();
        node.setName(name);
        node.setFieldAlias(alias);
        node.setFieldPath(path);
        node.setValueType(valueType);
        node.setField(field);
        node.setSelected(selected.contains(alias));
        return node;
    }
}
