/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a DASH manifest, keeping what the stand-in uses: whether it is live, its duration, its
 * UTCTiming element, and per period the kind and protection of each adaptation set.
 */
public final class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

    /**
     * Only days, hours, minutes and seconds match here, so a duration with years, months or a
     * leading minus sign gives UNKNOWN_TIME, unlike ExoPlayer, whose parser also reads those
     * parts.
     */
    private static final Pattern DURATION =
            Pattern.compile("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(inputStream, null);
            boolean dynamic = false;
            long duration = ExoPlayer.UNKNOWN_TIME;
            UtcTimingElement utcTiming = null;
            List<Period> periods = new ArrayList<Period>();
            List<AdaptationSet> adaptationSets = null;
            int setType = AdaptationSet.TYPE_UNKNOWN;
            boolean setProtected = false;
            boolean inSet = false;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                String name = xpp.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("MPD".equals(name)) {
                        dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
                        duration = parseDuration(xpp.getAttributeValue(null, "mediaPresentationDuration"));
                    } else if ("UTCTiming".equals(name)) {
                        utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"),
                                xpp.getAttributeValue(null, "value"));
                    } else if ("Period".equals(name)) {
                        adaptationSets = new ArrayList<AdaptationSet>();
                    } else if ("AdaptationSet".equals(name)) {
                        inSet = true;
                        setProtected = false;
                        setType = typeOf(xpp.getAttributeValue(null, "contentType"),
                                xpp.getAttributeValue(null, "mimeType"));
                    } else if (inSet && "ContentProtection".equals(name)) {
                        setProtected = true;
                    } else if (inSet && setType == AdaptationSet.TYPE_UNKNOWN
                            && ("Representation".equals(name) || "ContentComponent".equals(name))) {
                        setType = typeOf(xpp.getAttributeValue(null, "contentType"),
                                xpp.getAttributeValue(null, "mimeType"));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("AdaptationSet".equals(name) && adaptationSets != null) {
                        adaptationSets.add(new AdaptationSet(setType, setProtected));
                        inSet = false;
                    } else if ("Period".equals(name) && adaptationSets != null) {
                        periods.add(new Period(adaptationSets));
                        adaptationSets = null;
                    }
                }
            }
            if (periods.isEmpty()) {
                throw new IOException("No period in manifest " + connectionUrl);
            }
            return new MediaPresentationDescription(dynamic, duration, utcTiming, periods);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static int typeOf(String contentType, String mimeType) {
        String type = contentType != null ? contentType : mimeType;
        if (type == null) {
            return AdaptationSet.TYPE_UNKNOWN;
        }
        if (type.startsWith("video")) {
            return AdaptationSet.TYPE_VIDEO;
        }
        if (type.startsWith("audio")) {
            return AdaptationSet.TYPE_AUDIO;
        }
        if (type.startsWith("text") || type.equals("application/ttml+xml")) {
            return AdaptationSet.TYPE_TEXT;
        }
        return AdaptationSet.TYPE_UNKNOWN;
    }

    /** An xs:duration such as "PT1M30.5S", in milliseconds. */
    private static long parseDuration(String value) {
        Matcher matcher = value == null ? null : DURATION.matcher(value);
        if (matcher == null || !matcher.matches()) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        double seconds = toDouble(matcher.group(1)) * 86400 + toDouble(matcher.group(2)) * 3600
                + toDouble(matcher.group(3)) * 60 + toDouble(matcher.group(4));
        return (long) (seconds * 1000);
    }

    private static double toDouble(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }
}
