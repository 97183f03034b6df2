/*
 * Sends update analytics events through AiolosAnalytics. Each event carries a label for the update
 * type held in UpdateState and a version tag. Every record method first maps the type through
 * describeUpdateType and sends nothing unless the type is 0 or 1. recordUpdateResult also drops
 * any status that has no event id.
 */
package com.jalnoren.plugin.googleupdate.common;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;

/**
 * Records update-related analytics events.
 */
public final class UpdateAnalytics {

    public static final UpdateAnalytics INSTANCE = new UpdateAnalytics();

    private UpdateAnalytics() {
    }

    /**
     * The prompt, start and cancel methods follow the same steps and differ only in the event id
     * they send.
     */
    public final void recordPromptShown() {
        int updateType = UpdateState.INSTANCE.getUpdateType();
        String typeName = describeUpdateType(updateType);
        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        String versionInfo = buildVersionTag(UpdateState.INSTANCE.getUpdateVersion());
        AiolosAnalytics.get().recordEvent(PROMPT_SHOWN_EVENT_ID, typeName, versionInfo);
    }

    public final void recordUpdateStarted() {
        int updateType = UpdateState.INSTANCE.getUpdateType();
        String typeName = describeUpdateType(updateType);
        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        String versionInfo = buildVersionTag(UpdateState.INSTANCE.getUpdateVersion());
        AiolosAnalytics.get().recordEvent(UPDATE_STARTED_EVENT_ID, typeName, versionInfo);
    }

    public final void recordUpdateCancelled() {
        int updateType = UpdateState.INSTANCE.getUpdateType();
        String typeName = describeUpdateType(updateType);
        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        String versionInfo = buildVersionTag(UpdateState.INSTANCE.getUpdateVersion());
        AiolosAnalytics.get().recordEvent(UPDATE_CANCELLED_EVENT_ID, typeName, versionInfo);
    }

    /**
     * Joins the app's versionCode and the offered update version; for example, versionCode 120 and
     * update version 125 give "120_125".
     */
    private String buildVersionTag(int updateVersion) {
        return App.get().versionCode + "_" + updateVersion;
    }

    public final void recordUpdateResult(int status) {
        int updateType = UpdateState.INSTANCE.getUpdateType();
        String versionInfo;
        String typeName = describeUpdateType(updateType);
        if (TextUtils.isEmpty(typeName)) {
            return;
        }
        // Only statuses 11, 6, 4, 3 and 2 have events, and status 6 reuses the prompt-shown id.
        // Any other status leaves the id empty, so the method returns without recording.
        final String eventId;
        switch (status) {
            case 11:
                eventId = RESULT_11_EVENT_ID;
                break;
            case 6:
                eventId = PROMPT_SHOWN_EVENT_ID;
                break;
            case 4:
                eventId = RESULT_4_EVENT_ID;
                break;
            case 3:
                eventId = RESULT_3_EVENT_ID;
                break;
            case 2:
                eventId = RESULT_2_EVENT_ID;
                break;
            default:
                eventId = "";
                break;
        }

        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // The version tag is built only after the status is known to have an event.
        versionInfo = buildVersionTag(UpdateState.INSTANCE.getUpdateVersion());
        AiolosAnalytics.get().recordEvent(eventId, typeName, versionInfo);
    }

    /**
     * Types 0 and 1 get their labels. Any other value returns an empty string, which every caller
     * treats as a reason to record nothing.
     */
    private String describeUpdateType(int updateType) {
        String typeName;
        switch (updateType) {
            case 0:
                typeName = "灵活升级";
                break;
            case 1:
                typeName = "强制升级";
                break;
            default:
                return "";
        }
        return typeName;
    }

    /**
     * Fixed event ids passed as the first argument of recordEvent; each constant is named after
     * the action or result status it is sent for.
     */
    private static final String PROMPT_SHOWN_EVENT_ID = "dbf2bd44-f7dc-4cae-b832-c8c42f092306";
    private static final String UPDATE_STARTED_EVENT_ID = "d946deee-04da-457a-b7e9-00e9a2d2ca5c";
    private static final String UPDATE_CANCELLED_EVENT_ID = "3fa770d4-80a1-474e-a668-9d9154156426";
    private static final String RESULT_2_EVENT_ID = "5b8fdd84-36a2-4d85-96ac-65618fc424de";
    private static final String RESULT_3_EVENT_ID = "5daee2ca-1291-4b93-add4-b411df614e49";
    private static final String RESULT_4_EVENT_ID = "3ad7c1fa-9364-49e6-8992-c96b29e58fd5";
    private static final String RESULT_11_EVENT_ID = "f48abbba-c004-429c-9144-226f92b8daa3";
}
