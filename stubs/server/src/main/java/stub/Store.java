// The stand-in of the app's backend, for running the app on this machine: the data it keeps in
// memory, loaded from the seed file and changed by what the app posts.
package stub;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final SecureRandom RANDOM = new SecureRandom();

    // Seed shapes; the same objects then hold the live state.
    static class User {
        int id, qq, wechat, weibo, official;
        String phone = "", password, nickname, gender = "secrecy", introduction = "", headportrait;
        List<Integer> collect = new ArrayList<>();
    }

    static class Category { int id; String title; boolean live; }

    /** An album, or a live stream when its category is live. */
    static class Special {
        int id, category, favorite, plays, tracks, seconds;
        String title, anchor, descrip, track, first;
    }

    static class Comment {
        int id, user, document, special;   // on a track (document) or on a live stream (special)
        String content, time;
        Set<Integer> likers = new LinkedHashSet<>();
    }

    static class Issue { int id, user, best; String content, describe = "", time; boolean reviewed; }

    static class Answer { int id, issue, user, privacy; String content, time; boolean reviewed; }

    static class Price { int months; String price; }

    static class Seed {
        String media;
        int daily_downloads;
        List<User> users;
        List<Category> categories;
        List<Special> specials;
        List<Integer> carousel;
        List<String> ads, hot;
        List<Comment> comments;
        List<Issue> issues;
        List<Answer> answers;
        List<Price> prices;
    }

    /** A track, made from its album's seed line. */
    static class Track { int id, n, plays, seconds; Special album; String title, descrip, updatetime; }

    static class History { int user, special, document; boolean direct; String type, time; }

    static class Charge { String id; int user; Price plan; String channel; long created; boolean paid; }

    final Seed seed;
    final String media;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Special> specials = new LinkedHashMap<>();
    final Map<Integer, Track> tracks = new LinkedHashMap<>();
    final List<Comment> comments;
    final List<Issue> issues;
    final List<Answer> answers;
    final List<History> history = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();        // login token -> user id
    final Map<String, String> uploadTokens = new ConcurrentHashMap<>();  // upload token -> key
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();  // key -> uploaded file
    final Map<Integer, int[]> downloads = new HashMap<>();      // user id -> {day, count}
    private int nextId = 1000;

    Store(String json) {
        seed = new Gson().fromJson(json, Seed.class);
        media = seed.media;
        for (User u : seed.users) {
            if (u.headportrait == null) u.headportrait = picture("user" + u.id);
            users.put(u.id, u);
        }
        for (Category c : seed.categories) categories.put(c.id, c);
        for (Special s : seed.specials) {
            specials.put(s.id, s);
            LocalDate first = s.tracks > 0 ? LocalDate.parse(s.first) : null;
            for (int n = 1; n <= s.tracks; n++) {
                Track t = new Track();
                t.id = s.id * 100 + n;
                t.n = n;
                t.album = s;
                t.seconds = s.seconds;
                t.title = String.format(s.track, n);
                t.descrip = t.title + "，" + s.anchor + "播讲。";
                t.updatetime = first.plusDays(n - 1).toString();
                t.plays = Math.max(1, 2 * s.plays * (s.tracks + 1 - n) / (s.tracks * (s.tracks + 1)));  // earlier ones more
                tracks.put(t.id, t);
            }
        }
        comments = new ArrayList<>(seed.comments);
        issues = new ArrayList<>(seed.issues);
        answers = new ArrayList<>(seed.answers);
    }

    // ---- ids, time, tokens

    int nextId() { return ++nextId; }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The user whose userid and token match, or null. */
    User login(String userid, String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id != null && id.toString().equals(userid) ? users.get(id) : null;
    }

    // ---- URLs it hands out (Media serves them)

    String picture(String key) { return media + "/img/" + key + ".png"; }

    String picture(Special s) { return picture((live(s) ? "live" : "album") + s.id); }

    String audio(Track t) { return media + "/audio/" + t.id + ".wav"; }

    String stream(Special s) { return media + "/live/" + s.id + ".wav"; }

    String ad(String which) { return media + "/ad/" + which + ".wav"; }

    // ---- lookups and derived numbers

    boolean live(Special s) { return categories.get(s.category).live; }

    Stream<Special> albums() { return specials.values().stream().filter(s -> !live(s)); }

    Stream<Special> streams() { return specials.values().stream().filter(this::live); }

    Stream<Special> inCategory(int category) { return specials.values().stream().filter(s -> s.category == category); }

    Stream<Track> tracksOf(Special s) { return tracks.values().stream().filter(t -> t.album == s); }

    /** An album's plays are its tracks' plays; a live stream counts its own. */
    int plays(Special s) { return live(s) ? s.plays : tracksOf(s).mapToInt(t -> t.plays).sum(); }

    /** The seed's count stands for listeners not kept here; the users kept here add to it. */
    int favorite(Special s) {
        return s.favorite + (int) users.values().stream().filter(u -> u.collect.contains(s.id)).count();
    }

    int audioSize(Track t) { return Media.wavSize(t.seconds); }

    boolean reviewedAnswer(Answer a) { return a.reviewed && issue(a.issue).reviewed; }

    Issue issue(int id) { return issues.stream().filter(i -> i.id == id).findFirst().orElse(null); }

    Answer answer(int id) { return answers.stream().filter(a -> a.id == id).findFirst().orElse(null); }

    Comment comment(int id) { return comments.stream().filter(c -> c.id == id).findFirst().orElse(null); }

    /** The end of membership: each paid charge adds its months, from its payment or the end so far. */
    LocalDateTime vipEnd(User u) {
        LocalDateTime end = null;
        for (Charge c : charges) {
            if (c.user != u.id || !c.paid) continue;
            LocalDateTime paid = LocalDateTime.ofEpochSecond(c.created, 0, ZoneOffset.UTC);
            end = (end == null || end.isBefore(paid) ? paid : end).plusMonths(c.plan.months);
        }
        return end;
    }

    boolean vip(User u) {
        LocalDateTime end = u == null ? null : vipEnd(u);
        return end != null && end.isAfter(LocalDateTime.now(ZoneOffset.UTC));
    }

    /** Downloads left today for a non-member. */
    int downloadsLeft(User u) {
        int[] d = downloads.get(u.id);
        int used = d != null && d[0] == LocalDate.now().toEpochDay() ? d[1] : 0;
        return Math.max(0, seed.daily_downloads - used);
    }

    void countDownload(User u) {
        int today = (int) LocalDate.now().toEpochDay();
        int[] d = downloads.computeIfAbsent(u.id, k -> new int[]{today, 0});
        if (d[0] != today) { d[0] = today; d[1] = 0; }
        d[1]++;
    }
}
