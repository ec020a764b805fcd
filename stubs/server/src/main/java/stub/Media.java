// The stand-in of the app's backend, for running the app on this machine: the files whose URLs
// it hands out (cover pictures, track, ad and live audio, ad and share pages), made here, and the
// avatar upload host and the CDN host that serves uploads back.
package stub;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Media {
    static final int AD_SECONDS = 1;
    private static final int RATE = 8000;   // 8 kHz, mono, 16 bit
    private static final Pattern FILE = Pattern.compile("/(img|audio|live|ad|ads)/([a-z0-9]+)\\.(png|wav|html)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Store store;
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    Media(Store store) { this.store = store; }

    static int wavSize(int seconds) { return 44 + 2 * RATE * seconds; }

    /** A tone of the given pitch, faded in and out: a real WAV file. */
    static byte[] wav(double hz, int seconds) {
        int n = RATE * seconds;
        ByteBuffer b = ByteBuffer.allocate(wavSize(seconds)).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(ISO_8859_1))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(ISO_8859_1)).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1, Math.min(i, n - i) / (RATE * 0.05));
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade));
        }
        return b.array();
    }

    /** A plain picture of one colour, the colour taken from its name. */
    static byte[] png(String key) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(UTF_8);
    }

    /** GET or HEAD of a file on the media host, and the share pages the app names. */
    void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = String.valueOf(ex.getRequestURI().getQuery());
        if (path.startsWith("/share/v2/")) {
            Matcher id = Pattern.compile("(?:special_id|liveId)=(\\d+)").matcher(query);
            Store.Special sp = id.find() ? store.specials.get(Integer.parseInt(id.group(1))) : null;
            if (sp == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", page(sp.title, sp.anchor + "：" + sp.descrip));
            return;
        }
        Matcher m = FILE.matcher(path);
        byte[] body = m.matches() ? made.computeIfAbsent(path, k -> make(m.group(1), m.group(2), m.group(3))) : null;
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        send(ex, 200, switch (m.group(3)) {
            case "png" -> "image/png";
            case "wav" -> "audio/wav";
            default -> "text/html; charset=utf-8";
        }, body);
    }

    /** The file at a path, or null when there is none. */
    private byte[] make(String dir, String name, String ext) {
        boolean number = name.matches("\\d{1,9}");
        switch (dir + "." + ext) {
            case "img.png":
                return name.matches("[a-z]+\\d*") ? png(name) : null;
            case "audio.wav":
                Store.Track t = number ? store.tracks.get(Integer.parseInt(name)) : null;
                return t == null ? null : wav(220 + (t.id % 24) * 20, t.seconds);
            case "live.wav":
                Store.Special sp = number ? store.specials.get(Integer.parseInt(name)) : null;
                return sp == null || !store.live(sp) ? null : wav(300 + sp.id * 5, sp.seconds);
            case "ad.wav":
                return name.equals("prev") ? wav(880, AD_SECONDS) : name.equals("next") ? wav(660, AD_SECONDS) : null;
            case "ads.html":
                int i = number ? Integer.parseInt(name) : 0;
                return i >= 1 && i <= store.seed.ads.size() ? page(store.seed.ads.get(i - 1), "本台") : null;
            default:
                return null;
        }
    }

    /** The upload host: a multipart POST of token, key and file, with a token from User/uptoken. */
    void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = ex.getRequestMethod().equals("POST")
                ? multipart(ex.getRequestBody().readAllBytes(), type) : Map.of();
        String token = parts.containsKey("token") ? new String(parts.get("token"), UTF_8) : "";
        String key = store.uploadTokens.get(token);
        byte[] file = parts.get("file");
        if (parts.containsKey("key") && key != null && !key.equals(new String(parts.get("key"), UTF_8))) key = null;
        if (key == null || file == null) {
            send(ex, 401, "application/json", "{\"error\":\"invalid upload token or missing file\"}".getBytes(UTF_8));
            return;
        }
        store.uploads.put(key, file);
        String hash;
        try {
            // The hash here is the plain SHA-1 digest in hex, unlike a real Qiniu form upload,
            // which reports the file's etag: for a small file, the URL-safe Base64 of a marker
            // byte followed by the SHA-1 digest.
            hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        send(ex, 200, "application/json", ("{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}").getBytes(UTF_8));
    }

    /** The CDN host: an uploaded file at /<key>. */
    void cdn(HttpExchange ex) throws IOException {
        byte[] file = store.uploads.get(ex.getRequestURI().getPath().substring(1));
        if (file == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, file.length > 3 && file[1] == 'P' && file[2] == 'N' ? "image/png" : "image/jpeg", file);
    }

    /** Fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) break;
            Matcher n = name.matcher(new String(body, start, headEnd - start, UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Sends a body; a HEAD gets only its length; one byte range gets 206 (or 416 past the end). */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        var h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        long from = 0, to = body.length - 1L;
        Matcher r = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
        if (status == 200 && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
            if (r.group(1).isEmpty()) {
                from = Math.max(0, body.length - Long.parseLong(r.group(2)));
            } else {
                from = Long.parseLong(r.group(1));
                if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
            }
            if (from > to) {
                status = 416;
                h.set("Content-Range", "bytes */" + body.length);
                from = 0;
                to = -1;
            } else {
                status = 206;
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
        }
        int length = (int) (to - from + 1);
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", "" + length);
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, length == 0 ? -1 : length);
            ex.getResponseBody().write(body, (int) from, length);
        }
    }
}
