// Stand-in for the host scheduler's task base class: the scheduler creates it by class name and calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.MessageHandler;

public abstract class AbstractTask {

    public MessageHandler getMessageHandle() {
        return null;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public boolean isSupportReSchedule() {
        return false;
    }
}
