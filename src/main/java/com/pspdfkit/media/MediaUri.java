package com.pspdfkit.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.media.playback.PlaybackOptions;

import java.util.Locale;

/**
 * The target of a link, parsed to tell media that the viewer shows itself apart from plain links.
 * <p>
 * A link is media when its fragment starts with {@code media}, optionally followed by
 * {@code &autoplay} and {@code &start=<seconds>}, for example
 * {@code https://www.youtube.com/watch?v=XXXX#media&autoplay&start=30} or
 * {@code file:///sdcard/clip.mp4#media}. The target (the link without that fragment) tells the
 * kind of media: a YouTube watch page is a YouTube video, a file with a video extension a video,
 * a local file with an image extension an image, anything else a web page shown in the media
 * dialog.
 * Any other link is {@link UriType#OTHER}, to be opened by the system.
 */
public final class MediaUri implements Parcelable {

    /** The kinds of link targets. */
    public enum UriType {
        /** An image. */
        GALLERY,
        /** A video file or stream. */
        VIDEO_MEDIA,
        /** A YouTube video. */
        VIDEO_YOUTUBE,
        /** A web page shown in the media dialog. */
        WEB,
        /** A plain link, not media. */
        OTHER
    }

    private static final String MEDIA_MARK = "media";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".webm", ".mkv"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    @NonNull private final String uriString;
    @NonNull private final String content;
    @NonNull private final UriType uriType;
    @NonNull private final PlaybackOptions playbackOptions;

    private MediaUri(@NonNull String uriString, @NonNull String content, @NonNull UriType uriType,
                     @NonNull PlaybackOptions playbackOptions) {
        this.uriString = uriString;
        this.content = content;
        this.uriType = uriType;
        this.playbackOptions = playbackOptions;
    }

    /** Parses a link target; null gives null. */
    @Nullable
    public static MediaUri parse(@Nullable String uri) {
        if (uri == null) {
            return null;
        }
        final int hash = uri.indexOf('#');
        final String[] options = hash >= 0 ? uri.substring(hash + 1).split("&") : new String[0];
        // The mark must be the first option and match exactly; "#Media" and "#x&media" are plain
        // links.
        if (options.length == 0 || !MEDIA_MARK.equals(options[0])) {
            return new MediaUri(uri, uri, UriType.OTHER, new PlaybackOptions(false, 0));
        }
        boolean autoPlay = false;
        int startTime = 0;
        // The mark itself and unknown options are skipped; a later start= overrides an earlier
        // one.
        for (String option : options) {
            if (option.equals("autoplay")) {
                autoPlay = true;
            } else if (option.startsWith("start=")) {
                try {
                    startTime = Integer.parseInt(option.substring("start=".length()));
                } catch (NumberFormatException ignored) {
                    // A start that is no number plays from the beginning.
                }
            }
        }
        // hash is not negative here, since without '#' the link was returned as a plain link
        // above.
        final String content = uri.substring(0, hash);
        return new MediaUri(uri, content, typeOf(Uri.parse(content)), new PlaybackOptions(autoPlay, startTime));
    }

    @NonNull
    private static UriType typeOf(@NonNull Uri target) {
        final String host = target.getHost() == null ? "" : target.getHost().toLowerCase(Locale.US);
        if ((host.equals("youtube.com") || host.endsWith(".youtube.com")) && target.getQueryParameter("v") != null) {
            return UriType.VIDEO_YOUTUBE;
        }
        final String path = target.getPath() == null ? "" : target.getPath().toLowerCase(Locale.US);
        // Only the lowercased path is checked, so "/clip.MP4?x=1" is a video. Videos are checked
        // before images, and for any scheme.
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) return UriType.VIDEO_MEDIA;
        }
        // Images on the web are shown by the web view; the image view reads local ones.
        final boolean web = "http".equalsIgnoreCase(target.getScheme()) || "https".equalsIgnoreCase(target.getScheme());
        // An image on http or https matches no case here and becomes WEB.
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension) && !web) return UriType.GALLERY;
        }
        return UriType.WEB;
    }

    /** The link as written. */
    @NonNull
    public String getUriString() {
        return uriString;
    }

    /** The link as written, as a Uri. */
    @NonNull
    public Uri getParsedUri() {
        // Includes the media fragment, unlike getUri.
        return Uri.parse(uriString);
    }

    /** The media's location: the link without its media fragment. */
    @NonNull
    public String getContent() {
        return content;
    }

    /** The media's location as a Uri. */
    @NonNull
    public Uri getUri() {
        return Uri.parse(content);
    }

    @NonNull
    public UriType getUriType() {
        return uriType;
    }

    @NonNull
    public PlaybackOptions getPlaybackOptions() {
        return playbackOptions;
    }

    /** Whether the target is media that the viewer shows itself. */
    public boolean isValid() {
        return uriType != UriType.OTHER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the link is written; createFromParcel parses it again to rebuild the content, the
        // type and the playback options.
        dest.writeString(uriString);
    }

    public static final Creator<MediaUri> CREATOR = new Creator<MediaUri>() {
        @Override
        public MediaUri createFromParcel(Parcel source) {
            // A null string read back gives null.
            return parse(source.readString());
        }

        @Override
        public MediaUri[] newArray(int size) {
            return new MediaUri[size];
        }
    };
}
