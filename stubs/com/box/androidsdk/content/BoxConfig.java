/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): a local folder stands
 * for the cloud account, no network. This class holds the settings and maps ids to local paths.
 */
package com.box.androidsdk.content;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    /** Relative paths (with '/') of the ids given out, by id. */
    private static final Map<String, String> PATHS = new ConcurrentHashMap<String, String>();

    /**
     * The id of a file or folder under the root: "0" for the root, else a positive number made from
     * its relative path (the service's ids are numbers, and callers may read them as such).
     */
    public static String getId(File file) {
        String root = getRootFolder().getPath();
        String path = file.getAbsoluteFile().getPath();
        if (path.equals(root)) {
            return ROOT_ID;
        }
        String rel = path.substring(root.length() + 1).replace(File.separatorChar, '/');
        byte[] digest;
        try {
            // Unlike the service, which assigns ids itself, this derives one from the relative
            // path's SHA-1. The first 8 bytes are read as a long, the sign bit is cleared, and 0
            // is raised to 1.
            digest = MessageDigest.getInstance("SHA-1").digest(rel.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long number = 0;
        for (int i = 0; i < 8; i++) {
            number = (number << 8) | (digest[i] & 0xff);
        }
        String id = Long.toString(Math.max(1, number & Long.MAX_VALUE));
        PATHS.put(id, rel);
        return id;
    }

    /**
     * The local file an id stands for (it may not exist), or null for an id no path under the root
     * gives.
     */
    public static File getFile(String id) {
        if (ROOT_ID.equals(id)) {
            return getRootFolder();
        }
        if (id == null || id.isEmpty()) {
            return null;
        }
        if (!PATHS.containsKey(id)) {
            giveIds(getRootFolder());
        }
        String rel = PATHS.get(id);
        return rel == null ? null : new File(getRootFolder(), rel.replace('/', File.separatorChar));
    }

    /** Gives an id to each file and folder under the folder. */
    private static void giveIds(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                getId(file);
                if (file.isDirectory()) {
                    giveIds(file);
                }
            }
        }
    }
}
