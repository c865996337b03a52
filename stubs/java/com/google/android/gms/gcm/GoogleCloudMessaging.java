// Stand-in for GoogleCloudMessaging of Google Cloud Messaging (play-services-gcm), which no
// registry serves to this build. A push reaches the app as a broadcast whose extras are the
// payload; "message_type" tells its kind (missing = a regular message, as with GCM).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Id di registrazione: stabile per pacchetto e mittenti, come quello del servizio. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("INVALID_SENDER");
        String key = context.getPackageName() + "|" + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
