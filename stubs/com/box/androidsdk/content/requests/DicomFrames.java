/*
 * Local-folder replacement of the client library (com.box.androidsdk.content): reads the frames of
 * a DICOM Part 10 file as the preview service would render them. Uncompressed pixel data only
 * (implicit or explicit VR little endian); 8- or 16-bit MONOCHROME1/MONOCHROME2, or 8-bit RGB.
 */
package com.box.androidsdk.content.requests;

import android.graphics.Bitmap;

import com.box.androidsdk.content.BoxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DicomFrames {

    private static final String IMPLICIT_LITTLE = "1.2.840.10008.1.2";
    private static final String EXPLICIT_LITTLE = "1.2.840.10008.1.2.1";
    private static final int TRANSFER_SYNTAX = 0x00020010, SAMPLES = 0x00280002, PHOTOMETRIC = 0x00280004,
            PLANAR = 0x00280006, FRAMES = 0x00280008, ROWS = 0x00280010, COLUMNS = 0x00280011,
            BITS_ALLOCATED = 0x00280100, PIXEL_SIGNED = 0x00280103, WINDOW_CENTER = 0x00281050,
            WINDOW_WIDTH = 0x00281051, INTERCEPT = 0x00281052, SLOPE = 0x00281053, PIXEL_DATA = 0x7FE00010;
    private static final int ITEM_END = 0xFFFEE00D, SEQUENCE_END = 0xFFFEE0DD, UNDEFINED = -1;
    /** Value representations whose length takes four bytes, after two reserved ones. */
    private static final List<String> LONG_VRS = Arrays.asList("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");

    private final ByteBuffer mData;
    private boolean mExplicit = true;
    /** Top-level elements: tag to the position and length of the value. */
    private final Map<Integer, int[]> mElements = new HashMap<Integer, int[]>();

    private DicomFrames(ByteBuffer data) {
        mData = data;
    }

    /** Whether the file is DICOM Part 10 (the marker "DICM" after its 128-byte preamble). */
    static boolean isDicom(File file) throws IOException {
        byte[] head = new byte[132];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == head.length && new String(head, 128, 4, StandardCharsets.US_ASCII).equals("DICM");
        }
    }

    /**
     * Frame {@code frame} (from 1) of a DICOM Part 10 file, or null when its pixel data is
     * compressed, cut short or of a kind not read; a frame past the last gives a 404 BoxException.
     */
    static Bitmap frame(File file, int frame) throws IOException, BoxException {
        DicomFrames dicom = new DicomFrames(ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN));
        dicom.mData.position(132);
        try {
            dicom.readElements(true);
        } catch (BufferUnderflowException e) {
            return null;
        }
        String syntax = dicom.string(TRANSFER_SYNTAX, "");
        int[] pixels = dicom.mElements.get(PIXEL_DATA);
        if (!syntax.equals(IMPLICIT_LITTLE) && !syntax.equals(EXPLICIT_LITTLE) || pixels == null || pixels[1] == UNDEFINED) {
            return null;
        }
        return dicom.toBitmap(frame, pixels[0]);
    }

    /**
     * Reads elements to the end of the data, to the end of the item or sequence they are in, or
     * to encapsulated pixel data; only the top level's are kept.
     */
    private void readElements(boolean top) {
        while (mData.remaining() >= 8) {
            int tag = (mData.getShort() & 0xFFFF) << 16 | mData.getShort() & 0xFFFF;
            if (tag == ITEM_END || tag == SEQUENCE_END) {
                mData.getInt();
                return;
            }
            if (top && tag >>> 16 != 0x0002) {
                mExplicit = !string(TRANSFER_SYNTAX, "").equals(IMPLICIT_LITTLE);
            }
            String vr = null;
            int length;
            if (tag >>> 16 == 0xFFFE || !mExplicit && tag >>> 16 != 0x0002) {
                length = mData.getInt();
            } else {
                vr = new String(new byte[]{mData.get(), mData.get()}, StandardCharsets.US_ASCII);
                if (LONG_VRS.contains(vr)) {
                    mData.getShort();
                    length = mData.getInt();
                } else {
                    length = mData.getShort() & 0xFFFF;
                }
            }
            if (top) {
                mElements.put(tag, new int[]{mData.position(), length});
            }
            if (length == UNDEFINED && tag == PIXEL_DATA) {
                return;
            } else if (length == UNDEFINED) {
                // A sequence or one of its items: read through what it holds. A sequence of
                // unknown VR holds implicit VR elements.
                boolean explicit = mExplicit;
                mExplicit = explicit && !"UN".equals(vr);
                readElements(false);
                mExplicit = explicit;
            } else {
                mData.position(Math.min(mData.limit(), mData.position() + (length & 0x7FFFFFFF)));
            }
        }
    }

    private String string(int tag, String fallback) {
        int[] at = mElements.get(tag);
        if (at == null || at[1] <= 0) {
            return fallback;
        }
        String value = new String(mData.array(), at[0], Math.min(at[1], mData.limit() - at[0]), StandardCharsets.US_ASCII).trim();
        // Several values are separated by '\'; the first is taken.
        int split = value.indexOf('\\');
        return (split < 0 ? value : value.substring(0, split)).replace("\0", "").trim();
    }

    private int unsigned(int tag, int fallback) {
        int[] at = mElements.get(tag);
        return at == null || at[1] < 2 ? fallback : mData.getShort(at[0]) & 0xFFFF;
    }

    private double number(int tag, double fallback) {
        try {
            return Double.parseDouble(string(tag, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Bitmap toBitmap(int frame, int pixelStart) throws BoxException {
        int rows = unsigned(ROWS, 0), columns = unsigned(COLUMNS, 0), samples = unsigned(SAMPLES, 1);
        int bits = unsigned(BITS_ALLOCATED, 8);
        String photometric = string(PHOTOMETRIC, "MONOCHROME2");
        boolean rgb = samples == 3 && bits == 8 && photometric.equals("RGB");
        boolean mono = samples == 1 && (bits == 8 || bits == 16) && photometric.startsWith("MONOCHROME");
        if (rows == 0 || columns == 0 || !rgb && !mono) {
            return null;
        }
        int count = rows * columns;
        int frameBytes = count * samples * bits / 8;
        int frames = (int) number(FRAMES, 1);
        if (frame < 1 || frame > frames || pixelStart + frame * frameBytes > mData.limit()) {
            throw new BoxException("No frame " + frame, HttpURLConnection.HTTP_NOT_FOUND);
        }
        int start = pixelStart + (frame - 1) * frameBytes;
        int[] colors = new int[count];
        if (rgb) {
            boolean planar = unsigned(PLANAR, 0) == 1;
            for (int i = 0; i < count; i++) {
                int r = planar ? i : 3 * i, step = planar ? count : 1;
                colors[i] = 0xFF000000 | (mData.get(start + r) & 0xFF) << 16
                        | (mData.get(start + r + step) & 0xFF) << 8 | mData.get(start + r + 2 * step) & 0xFF;
            }
        } else {
            double[] values = new double[count];
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            boolean signed = unsigned(PIXEL_SIGNED, 0) == 1;
            double slope = number(SLOPE, 1), intercept = number(INTERCEPT, 0);
            for (int i = 0; i < count; i++) {
                int raw = bits == 8 ? mData.get(start + i) & 0xFF
                        : signed ? mData.getShort(start + 2 * i) : mData.getShort(start + 2 * i) & 0xFFFF;
                values[i] = bits == 8 ? raw : raw * slope + intercept;
                min = Math.min(min, values[i]);
                max = Math.max(max, values[i]);
            }
            double center = number(WINDOW_CENTER, Double.NaN), width = number(WINDOW_WIDTH, Double.NaN);
            boolean window = bits == 16 && !Double.isNaN(center) && width >= 1;
            for (int i = 0; i < count; i++) {
                double gray = bits == 8 ? values[i]
                        : window ? ((values[i] - (center - 0.5)) / Math.max(1, width - 1) + 0.5) * 255
                        : max > min ? (values[i] - min) * 255 / (max - min) : 0;
                int g = (int) Math.round(Math.max(0, Math.min(255, gray)));
                if (photometric.equals("MONOCHROME1")) {
                    g = 255 - g;
                }
                colors[i] = 0xFF000000 | g << 16 | g << 8 | g;
            }
        }
        return Bitmap.createBitmap(colors, columns, rows, Bitmap.Config.ARGB_8888);
    }
}
