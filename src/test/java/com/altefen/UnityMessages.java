package com.altefen;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What Unity received in this test: the stand-in UnityPlayer logs "<object>.<method>: <message>". */
public class UnityMessages {
    /**
     * Returns every message logged since the shadow log was last cleared, in the order they were
     * sent.
     */
    public static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
            messages.add(item.msg);
        return messages;
    }
}
