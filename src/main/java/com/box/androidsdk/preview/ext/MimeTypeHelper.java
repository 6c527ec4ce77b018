package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.models.BoxFile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Sorts files into preview types by their extension.
 * <p>
 * The is...Extension methods take a bare extension ("jpg", as {@link BoxPreviewUtils#getExtension}
 * gives it) and compare it whole, ignoring case: a full file name such as "photo.jpg" is not an
 * image extension. The static cache helpers of the image, GIF and video pages rely on that when
 * they test the file name. The audio helper tests the file name the other way round (it needs an
 * audio name), so {@link #isAudioExtension} also takes a full file name and tests what follows its
 * last dot.
 */
public class MimeTypeHelper {

    /**
     * Every set holds lowercase entries, because matches lowercases its input.
     */
    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "bmp", "tif", "tiff", "webp");

    private static final Set<String> WEB_IMAGE = set("gif", "svg");

    private static final Set<String> VIDEO = set("mp4", "m4v", "mov", "3gp", "3g2", "webm", "mkv", "avi",
            "wmv", "flv", "mpg", "mpeg", "ts", "ogv");

    /** Video containers Android plays from a content URL without conversion. */
    private static final Set<String> ANDROID_PLAYABLE_VIDEO = set("mp4", "m4v", "3gp", "webm", "mkv");

    private static final Set<String> AUDIO = set("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma",
            "aif", "aiff", "amr", "mid", "midi");

    private static final Set<String> CODE = set("txt", "as", "as3", "asm", "bat", "c", "cc", "cmake", "cpp",
            "cs", "css", "csv", "cxx", "diff", "erb", "groovy", "h", "haml", "hh", "htm", "html", "java",
            "js", "json", "less", "log", "m", "make", "md", "ml", "mm", "php", "pl", "plist", "properties",
            "py", "rb", "rst", "sass", "scala", "scm", "scss", "sh", "sml", "sql", "swift", "tex", "tsv",
            "vi", "vim", "xhtml", "xml", "xsd", "xsl", "yaml", "yml");

    private static final Set<String> DOCUMENT = set("pdf", "doc", "docx", "dot", "dotx", "odt", "rtf",
            "wpd", "ppt", "pptx", "pps", "ppsx", "odp", "key", "xls", "xlsx", "xlsm", "xlsb", "ods",
            "numbers", "pages");

    private static final Set<String> DICOM = set("dcm", "dicm", "dicom");

    public static boolean isImageExtension(String extension) {
        return matches(IMAGE, extension);
    }

    public static boolean isWebImageExtension(String extension) {
        return matches(WEB_IMAGE, extension);
    }

    public static boolean isVideoExtension(String extension) {
        return matches(VIDEO, extension);
    }

    public static boolean isAndroidPlayableVideo(String extension) {
        return matches(ANDROID_PLAYABLE_VIDEO, extension);
    }

    /**
     * @param extensionOrName a bare extension or a whole file name
     */
    public static boolean isAudioExtension(String extensionOrName) {
        if (extensionOrName == null) {
            return false;
        }
        // For "song.MP3" the tested part is "MP3", and for "mp3" it is the whole string. A name
        // ending in a dot yields "", which is not audio.
        return matches(AUDIO, extensionOrName.substring(extensionOrName.lastIndexOf('.') + 1));
    }

    public static boolean isCodeExtension(String extension) {
        return matches(CODE, extension);
    }

    public static boolean isDocumentExtension(String extension) {
        return matches(DOCUMENT, extension);
    }

    public static boolean isDicomExtension(String extension) {
        return matches(DICOM, extension);
    }

    /**
     * Documents: their preview has pages, each fetched as an image.
     */
    public static boolean isMultiPagePreviewableExtension(String extension) {
        // This is the same set as isDocumentExtension, so every document counts as multi-page.
        return matches(DOCUMENT, extension);
    }

    public static boolean isAudioFile(BoxFile file) {
        // A null file is never audio.
        return file != null && isAudioExtension(BoxPreviewUtils.getExtension(file));
    }

    public static boolean isVideoFile(BoxFile file) {
        return file != null && isVideoExtension(BoxPreviewUtils.getExtension(file));
    }

    private static boolean matches(Set<String> extensions, String extension) {
        // Null is never a match. Locale.US keeps the lowercasing the same whatever the device
        // locale is.
        return extension != null && extensions.contains(extension.toLowerCase(Locale.US));
    }

    private static Set<String> set(String... extensions) {
        // Duplicate entries collapse into one.
        return new HashSet<String>(Arrays.asList(extensions));
    }
}
