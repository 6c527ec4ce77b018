/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a local folder stands
 * for the cloud account, no network. This class holds the settings and maps ids to local paths.
 */
package com.box.androidsdk.content;

import java.io.File;
import java.nio.charset.Charset;

public class BoxConfig {

    /** Set to keep preview windows out of screenshots and non-secure displays. */
    public static boolean IS_FLAG_SECURE = false;

    /** System property naming the local folder that stands for the account; default {@code ~/Box}. */
    public static final String ROOT_PROPERTY = "box.content.root";

    /** Id of the root folder. */
    public static final String ROOT_ID = "0";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static File getRootFolder() {
        return new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("user.home", ""), "Box").getPath())).getAbsoluteFile();
    }

    /** The id of a file or folder under the root: "0" for the root, else the hex of its relative path. */
    public static String getId(File file) {
        String root = getRootFolder().getPath();
        String path = file.getAbsoluteFile().getPath();
        if (path.equals(root)) {
            return ROOT_ID;
        }
        byte[] rel = path.substring(root.length() + 1).replace(File.separatorChar, '/').getBytes(UTF8);
        StringBuilder id = new StringBuilder(rel.length * 2);
        for (byte b : rel) {
            id.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return id.toString();
    }

    /** The local file an id stands for (it may not exist), or null for an id no path gives. */
    public static File getFile(String id) {
        if (ROOT_ID.equals(id)) {
            return getRootFolder();
        }
        if (id == null || id.isEmpty() || id.length() % 2 != 0) {
            return null;
        }
        byte[] rel = new byte[id.length() / 2];
        for (int i = 0; i < rel.length; i++) {
            int hi = Character.digit(id.charAt(2 * i), 16);
            int lo = Character.digit(id.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            rel[i] = (byte) ((hi << 4) | lo);
        }
        return new File(getRootFolder(), new String(rel, UTF8));
    }
}
