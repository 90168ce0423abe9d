// Stand-in for the host platform's message centre: keeps and prints the messages it is sent.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterServiceHelper {

    private static final List<Map<String, Object>> SENT = new ArrayList<>();
    private static long lastMsgId;

    /**
     * Sends a batch: all messages or, when one lacks receivers or a title, none of them.
     * Answers {success, description, data: {successMsgIds}}.
     */
    public static Map<String, Object> batchSendMessages(List<Map<String, Object>> messages) {
        for (int i = 0; i < messages.size(); i++) {
            Map<String, Object> msg = messages.get(i);
            if (((Collection<?>) msg.get("receiverUserIds")).isEmpty()) {
                return answer(false, "message " + (i + 1) + " of " + messages.size() + " has no receivers", new ArrayList<>());
            }
            Object title = msg.get("title");
            if (title == null || String.valueOf(title).isBlank()) {
                return answer(false, "message " + (i + 1) + " of " + messages.size() + " has no title", new ArrayList<>());
            }
        }
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> msg : messages) {
            SENT.add(msg);
            ids.add(++lastMsgId);
            System.out.println("[message centre] #" + lastMsgId + " channel=" + msg.get("channel")
                + " receivers=" + msg.get("receiverUserIds") + System.lineSeparator()
                + "  title: " + msg.get("title") + System.lineSeparator()
                + "  content: " + msg.get("plainTextContent"));
        }
        return answer(true, ids.size() + " message(s) sent", ids);
    }

    /** The kept messages, in the order they were sent. */
    public static List<Map<String, Object>> getSentMessages() {
        return SENT;
    }

    public static void clear() {
        SENT.clear();
    }

    private static Map<String, Object> answer(boolean success, String description, List<Long> ids) {
        Map<String, Object> data = new HashMap<>();
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("description", description);
        result.put("data", data);
        return result;
    }
}
