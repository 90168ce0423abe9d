// Stand-in for the host platform's permission service: role members from perm_userrole rows.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

public class PermissionServiceHelper {

    /** The distinct user ids of the role, in store order; never null. */
    public static List<Long> getUsersByRoleID(String roleId) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject row : Store.get().query("perm_userrole", new QFilter("role", "=", roleId))) {
            long userId = row.getLong("user.id");
            if (userId != 0 && !users.contains(userId)) {
                users.add(userId);
            }
        }
        return users;
    }
}
