package com.home.tvod.player.subtitle_support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses numbered SubRip (SRT) subtitles, and WebVTT files, whose cues are the same shape: an
 * optional number or id line, a timing line "start --> end", then text lines up to a blank line.
 * Times may use "," or "." before the milliseconds and may leave out the hours
 * ("01:02.500"); anything after the end time (VTT cue settings) is ignored. Lines outside cues
 * (the WEBVTT header, NOTE, STYLE and REGION blocks) are skipped. A byte-order mark and CRLF line
 * ends are accepted.
 */
public class FormatSRT {

    private static final Pattern VTT_TIMESTAMP_TAG = Pattern.compile("<\\d[^>]*>");
    private static final Pattern VTT_SPAN_TAG = Pattern.compile("</?(c|v|lang|ruby|rt)([.\\s][^>]*)?>");

    /**
     * True when a number line directly above a timing line is that cue's number, even with no
     * blank line before it. Without cue numbers such a line is the previous cue's text.
     */
    protected boolean numberedCues = true;

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject timedTextObject = new TimedTextObject();
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } finally {
            reader.close();
        }
        if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
            lines.set(0, lines.get(0).substring(1).trim());
        }

        int index = 0;
        while (index < lines.size()) {
            Time[] times = parseTimingLine(lines.get(index));
            index++;
            if (times == null) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (index < lines.size()) {
                String textLine = lines.get(index);
                if (textLine.isEmpty() || parseTimingLine(textLine) != null) {
                    break;
                }
                if (numberedCues && isNumber(textLine) && index + 1 < lines.size()
                        && parseTimingLine(lines.get(index + 1)) != null) {
                    break;
                }
                if (text.length() > 0) {
                    text.append("<br />");
                }
                text.append(cleanText(textLine));
                index++;
            }
            if (text.length() > 0) {
                addCaption(timedTextObject, times[0], times[1], text.toString());
            }
        }
        return timedTextObject;
    }

    /**
     * Two cues starting at the same moment are shown together as one.
     */
    private void addCaption(TimedTextObject timedTextObject, Time start, Time end, String content) {
        Caption existing = timedTextObject.captions.get(start.mseconds);
        if (existing != null) {
            existing.content = existing.content + "<br />" + content;
            if (end.mseconds > existing.end.mseconds) {
                existing.end = end;
            }
            return;
        }
        Caption caption = new Caption();
        caption.start = start;
        caption.end = end;
        caption.content = content;
        timedTextObject.captions.put(start.mseconds, caption);
    }

    /**
     * Removes the WebVTT voice, class, language and ruby tags and the inline timestamps, which
     * are not HTML; the HTML-like style tags stay.
     */
    private String cleanText(String textLine) {
        String text = VTT_TIMESTAMP_TAG.matcher(textLine).replaceAll("");
        return VTT_SPAN_TAG.matcher(text).replaceAll("");
    }

    private boolean isNumber(String line) {
        for (int i = 0; i < line.length(); i++) {
            if (!Character.isDigit(line.charAt(i))) {
                return false;
            }
        }
        return line.length() > 0;
    }

    /**
     * Returns start and end, or null when the line is not a timing line.
     */
    private Time[] parseTimingLine(String line) {
        int arrow = line.indexOf("-->");
        if (arrow < 0) {
            return null;
        }
        String startText = line.substring(0, arrow).trim();
        String endText = line.substring(arrow + 3).trim();
        int space = indexOfWhitespace(endText);
        if (space >= 0) {
            endText = endText.substring(0, space);
        }
        int start = parseTime(startText);
        int end = parseTime(endText);
        if (start < 0 || end < 0) {
            return null;
        }
        return new Time[]{new Time(start), new Time(end)};
    }

    private int indexOfWhitespace(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "HH:MM:SS,mmm", "HH:MM:SS.mmm" or "MM:SS.mmm" to milliseconds; -1 when it is none of them.
     */
    private int parseTime(String text) {
        String[] parts = text.replace(',', '.').split(":");
        if (parts.length < 2 || parts.length > 3) {
            return -1;
        }
        try {
            int hours = parts.length == 3 ? Integer.parseInt(parts[0].trim()) : 0;
            int minutes = Integer.parseInt(parts[parts.length - 2].trim());
            String secondsPart = parts[parts.length - 1].trim();
            int dot = secondsPart.indexOf('.');
            int seconds;
            int millis = 0;
            if (dot >= 0) {
                seconds = Integer.parseInt(secondsPart.substring(0, dot));
                String fraction = secondsPart.substring(dot + 1);
                if (fraction.length() > 3) {
                    fraction = fraction.substring(0, 3);
                }
                while (fraction.length() < 3) {
                    fraction = fraction + "0";
                }
                millis = Integer.parseInt(fraction);
            } else {
                seconds = Integer.parseInt(secondsPart);
            }
            if (hours < 0 || minutes < 0 || seconds < 0 || millis < 0) {
                return -1;
            }
            return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
