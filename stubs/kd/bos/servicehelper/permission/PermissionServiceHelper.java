// Stand-in for the host platform's permission service: role members from perm_userrole rows.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class PermissionServiceHelper {

    /** The user ids of the role's perm_userrole rows, in store order. */
    public static List<Long> getUsersByRoleID(String roleId) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject row : Store.get().query("perm_userrole", new QFilter("role", "=", roleId))) {
            users.add(row.getLong("user.id"));
        }
        return users;
    }
}
