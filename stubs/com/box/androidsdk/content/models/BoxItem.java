/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a file or folder.
 */
package com.box.androidsdk.content.models;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

public class BoxItem extends BoxObject {

    /** ISO 8601, the format of the date fields. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public BoxItem() {
    }

    public BoxItem(JsonObject jsonObject) {
        super(jsonObject);
    }

    public String getId() {
        return getPropertyAsString("id");
    }

    public String getName() {
        return getPropertyAsString("name");
    }

    public Date getModifiedAt() {
        String date = getPropertyAsString("modified_at");
        try {
            return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The permissions granted, or null when the item carries none. */
    public EnumSet<Permission> getPermissions() {
        JsonObject permissions = getPropertyAsJsonObject("permissions");
        if (permissions == null) {
            return null;
        }
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (Permission p : Permission.values()) {
            JsonValue value = permissions.get(p.name().toLowerCase(Locale.US));
            if (value != null && value.isTrue()) {
                set.add(p);
            }
        }
        return set;
    }

    public enum Permission {
        /**
         * Only five permissions exist here, while the library's enum has more, such as CAN_SHARE,
         * so getPermissions never reports those.
         */
        CAN_PREVIEW, CAN_DOWNLOAD, CAN_UPLOAD, CAN_RENAME, CAN_DELETE
    }
}
