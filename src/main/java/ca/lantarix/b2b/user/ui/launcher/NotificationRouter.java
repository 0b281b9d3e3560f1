/*
 * Picks the screen to open from a tapped notification's intent extras and starts it. It returns
 * true when it handled the intent, so the caller finishes instead of continuing to its default
 * start. Location notifications are left to the caller, and a "subject" extra wins over every
 * other extra. Otherwise "type" chooses the screen, and chat notifications are sorted further by
 * "chat_type" and the sender details JSON. Unknown types return false.
 */
package ca.lantarix.b2b.user.ui.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import ca.lantarix.b2b.user.log.Logger;
import ca.lantarix.b2b.user.data.common.PanicInfo;
import ca.lantarix.b2b.user.chat.GuardChatFragment;
import ca.lantarix.b2b.user.chat.ChatFragment;
import ca.lantarix.b2b.user.model.TimestampHolder;
import ca.lantarix.b2b.user.ui.hailo.HailoActivity;
import ca.lantarix.b2b.user.ui.home.HomeActivity;
import ca.lantarix.b2b.user.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

final class NotificationRouter {

    private static final String TAG = NotificationRouter.class.getSimpleName();

    /**
     * Reads group_id from the group_detail JSON extra. Any exception, such as a missing extra or
     * malformed JSON, yields null, which is passed on in the bundle.
     */
    private static String getGroupId(Intent intent) {
        try {
            JSONObject object = new JSONObject(intent.getStringExtra("group_detail"));
            return object.getString("group_id");
        } catch (Exception ignored) {
            return null;
        }
    }

    static boolean route(Activity activity, Intent intent) {
        if (intent.getBooleanExtra("is_location_notification", false))
            return false;

        if (null != intent.getStringExtra("subject")) {
            HomeActivity.start(activity, 3);
            return true;
        }

        String type = StringUtils.nullToEmpty(intent.getStringExtra("type"));
        // A missing or unparseable id falls back to the default 0 passed here.
        long id = StringUtils.parseIntOrDefault(intent.getStringExtra("gps_device_id"), 0);
        switch (type) {
            case "general_alert":
            case "general_hailo":
            case "battery_status":
                // Posts the device id on the event bus before starting HailoActivity;
                // "general_alert" opens destination 5 and the other two types open 3.
                EventBus.getDefault().post(new TimestampHolder(id));
                HailoActivity.start(activity, type.equals("general_alert") ? 5 : 3);
                return true;
            case "chat":
                return routeChat(activity, intent);
            case "general":
                HomeActivity.start(activity, 0);
                return true;
            case "remove_member":
                HomeActivity.start(activity, 7);
                return true;
            case "add_member": {
                Bundle bundle = new Bundle();
                bundle.putString("group_id", getGroupId(intent));
                HomeActivity.start(activity, 8, bundle);
                return true;
            }
        }
        return false;
    }

    /**
     * A sender_detail that fails to parse falls back to an empty PanicInfo. Control room chats
     * open destination 1 with no arguments, while panic, guard and community chats build arguments
     * from the sender. Community chats use the sender id as group id and open 6 when the panic id
     * is blank, or 7 with that panic id otherwise. Any other chat type returns false.
     */
    private static boolean routeChat(Activity activity, Intent intent) {
        String chatType = StringUtils.nullToEmpty(intent.getStringExtra("chat_type"));
        PanicInfo senderInfo;
        try {
            String senderDetails = intent.getStringExtra("sender_detail");
            senderInfo = new Gson().fromJson(senderDetails, PanicInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            senderInfo = new PanicInfo();
            Logger.logException(TAG, e);
        }
        // A missing sender_detail parses to null rather than throwing.
        if (senderInfo == null) senderInfo = new PanicInfo();

        int destinationId;
        Bundle args;
        switch (chatType) {
            case "controlroom":
                HomeActivity.start(activity, 1);
                return true;
            case "panic":
                destinationId = 5;
                args = ChatFragment.createArguments(senderInfo.getSenderId());
                break;
            case "guard":
                destinationId = 4;
                args = GuardChatFragment.createArguments(senderInfo.getSenderId(), senderInfo.getFullName(),
                        senderInfo.getMobile(), senderInfo.getPicture(), -1);
                break;
            case "community":
                args = new Bundle();
                args.putString("group_id", senderInfo.getSenderId());
                if (senderInfo.getPanicId().trim().isEmpty()) {
                    destinationId = 6;
                } else {
                    destinationId = 7;
                    args.putString("panic_id", senderInfo.getPanicId());
                }

                break;
            default:
                return false;
        }
        HomeActivity.start(activity, destinationId, args);
        return true;
    }
}
