// The stand-in of the app's backend, for running the app on this machine: every call of
// /v2/?c=<Class>&a=<action>, each reply computed from the Store and what the app posted.
package stub;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves the backend's calls from the shared Store: call lowercases the class name, joins it to
 * the action as "class/action" and dispatches on that to one handler. A handler reads the posted
 * fields through Params and reads or changes the Store. A result is wrapped as code 200 with its
 * desc and data. A Fail thrown anywhere, whether from a bad number, a missing record or a stale
 * login in me, becomes a reply with the Fail's own code, message and data. call is synchronized,
 * so calls on one Api, and the Store changes they make, run one at a time.
 */
final class Api {
    /** A reply other than 200: {code, desc, data}. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String desc, Object data) {
            super(desc, null, false, false);
            this.code = code;
            this.data = data;
        }

        Fail(String desc) { this(201, desc, null); }
    }

    /** The posted fields. */
    record Params(Map<String, String> map) {
        String str(String name) { return map.getOrDefault(name, "").trim(); }

        int num(String name) {
            try {
                return Integer.parseInt(str(name));
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        int num(String name, int def) { return str(name).isEmpty() ? def : num(name); }
    }

    private static final Set<String> GENDERS = Set.of("man", "woman", "secrecy");
    private final Store s;

    Api(Store store) { s = store; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> reply(int code, String desc, Object data) { return map("code", code, "desc", desc, "data", data); }

    /** Answers one call; the class name matches without regard to case. Null for an unknown call. */
    synchronized Map<String, Object> call(String c, String a, Map<String, String> fields) {
        Params p = new Params(fields);
        String name = c.toLowerCase() + "/" + a;
        try {
            Object[] r = switch (name) {
                case "album/index" -> ok(index());
                case "album/category_details", "album/category_details_direct" -> ok(categoryDetails(p));
                case "album/load_search" -> ok(s.seed.hot);
                case "album/special_details" -> ok(specialDetails(p));
                case "album/special_comment" -> ok(specialComment(p));
                case "album/play_line" -> ok(playLine(p));
                case "album/collect" -> ok(map("collect", collected(viewer(p), special(p.num("special_id")))));
                case "album/add_play" -> addPlay(p);
                case "album/add_play_direct" -> addPlayDirect(p);
                case "album/search" -> ok(search(p));
                case "center/load_comment_v2" -> ok(loadComment(p, false));
                case "center/load_comment_direct" -> ok(loadComment(p, true));
                case "center/add_comment" -> addComment(p, false);
                case "center/add_comment_direct" -> addComment(p, true);
                case "center/add_like" -> addLike(p);
                case "center/add_collect" -> addCollect(p);
                case "center/add_history" -> addHistory(p, false);
                case "center/add_history_direct" -> addHistory(p, true);
                case "center/load_history_v2" -> ok(loadHistory(p));
                case "center/delete_history" -> deleteHistory(p);
                case "center/user_center" -> ok(userCenter(p));
                case "center/load_collect" -> ok(loadCollect(p));
                case "center/load_user_comment" -> ok(loadUserComment(p));
                case "user/login" -> login(p);
                case "user/verdict_download" -> ok(verdict(me(p)));
                case "user/download" -> download(p);
                case "user/user_details" -> ok(userDetails(p));
                case "user/uptoken" -> ok(upToken(p));
                case "user/save_user_details" -> saveUserDetails(p);
                case "user/feedback" -> feedback(p);
                case "user/bind_phone" -> bindPhone(p);
                case "vip/load_vip" -> ok(loadVip(p));
                case "vip/pay" -> ok(pay(p));
                case "vip/vip_expire" -> vipExpire(p);
                case "vip/vip_history" -> ok(vipHistory(p));
                case "issue/load_issue" -> ok(loadIssue(p));
                case "issue/add_issue" -> addIssue(p);
                case "issue/issue_details" -> ok(issueDetails(p));
                case "issue/optimum_answer" -> optimumAnswer(p);
                case "issue/add_answer" -> addAnswer(p);
                case "issue/load_user_issue" -> ok(mine(p, true));
                case "issue/load_issue_v2" -> ok(mine(p, false));
                case "issue/privacy_me" -> ok(privacyMe(p));
                default -> null;
            };
            return r == null ? null : reply(200, (String) r[0], r[1]);
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), f.data);
        }
    }

    private static Object[] ok(Object data) { return new Object[]{"成功", data}; }

    private static Object[] done(String desc, Object data) { return new Object[]{desc, data}; }

    // ---- login and lookups

    /** The logged-in user, or the reply 204 (User/uptoken: 203, as its caller checks). */
    private Store.User me(Params p) {
        Store.User u = s.login(p.str("userid"), p.str("token"));
        if (u == null) throw new Fail(204, "登录过期，请重新登录", null);
        return u;
    }

    /** For reads open to guests: null for a guest (userid 0 or none), 204 for a stale login. */
    private Store.User viewer(Params p) {
        String id = p.str("userid");
        return id.isEmpty() || id.equals("0") ? null : me(p);
    }

    private Store.Special special(int id) {
        Store.Special sp = s.specials.get(id);
        if (sp == null) throw new Fail("专辑不存在");
        return sp;
    }

    private Store.Special album(int id) {
        Store.Special sp = special(id);
        if (s.live(sp)) throw new Fail("专辑不存在");
        return sp;
    }

    private Store.Special liveStream(int id) {
        Store.Special sp = special(id);
        if (!s.live(sp)) throw new Fail("直播不存在");
        return sp;
    }

    private Store.Track track(int id) {
        Store.Track t = s.tracks.get(id);
        if (t == null) throw new Fail("节目不存在");
        return t;
    }

    private Store.Issue issue(int id, boolean reviewedOnly) {
        Store.Issue i = s.issue(id);
        if (i == null || reviewedOnly && !i.reviewed) throw new Fail("问题不存在");
        return i;
    }

    private static String text(Params p, String name, String empty) {
        String v = p.str(name);
        if (v.isEmpty()) throw new Fail(empty);
        return v;
    }

    private boolean collected(Store.User u, Store.Special sp) { return u != null && u.collect.contains(sp.id); }

    /** One page of a list: page from 1, number a page (20 when not given). */
    private static <T, R> List<R> page(Params p, Stream<T> items, Function<T, R> view) {
        int number = Math.max(1, p.num("number", 20)), page = Math.max(1, p.num("page", 1));
        return items.skip((long) (page - 1) * number).limit(number).map(view).collect(Collectors.toList());
    }

    // ---- Album

    private Map<String, Object> index() {
        List<Object> ads = new ArrayList<>();
        for (int i = 0; i < s.seed.ads.size(); i++)
            ads.add(map("picture", s.picture("ad" + (i + 1)), "url", s.media + "/ads/" + (i + 1) + ".html"));
        return map(
                "direct", s.streams().map(sp -> map("id", sp.id, "description", sp.descrip, "stream", s.stream(sp))).toList(),
                "ads", ads,
                "carousel", s.seed.carousel.stream().map(id -> map("picture", s.picture("banner" + id), "special_id", id)).toList(),
                "navigation", s.categories.values().stream().map(c -> map("title", c.title)).toList(),
                "column", s.categories.values().stream().map(c -> map("state", c.live, "category_id", c.id,
                        "content", s.inCategory(c.id).limit(3)
                                .map(sp -> map("id", "" + sp.id, "picture", s.picture(sp), "title", sp.title)).toList())).toList());
    }

    /** A row of an album or live list. */
    private Map<String, Object> specialRow(Store.Special sp) {
        Map<String, Object> m = map("special_id", sp.id, "title", sp.title, "anchor", sp.anchor,
                "favorite", "" + s.favorite(sp), "playnum", "" + s.plays(sp), "picture", s.picture(sp), "descrip", sp.descrip);
        if (s.live(sp)) m.put("stream", s.stream(sp));
        return m;
    }

    private Map<String, Object> categoryDetails(Params p) {
        Store.Category c = s.categories.get(p.num("category_id"));
        if (c == null) throw new Fail("分类不存在");
        return map("category", map("title", c.title, "picture", s.picture("cat" + c.id)),
                "special", page(p, s.inCategory(c.id), this::specialRow));
    }

    private Map<String, Object> specialDetails(Params p) {
        Store.User u = viewer(p);
        Store.Special sp = album(p.num("special_id"));
        Comparator<Store.Track> order = Comparator.comparingInt(t -> t.n);
        if (p.str("rank").equals("desc")) order = order.reversed();
        return map("title", sp.title, "anchor", sp.anchor, "picture", s.picture(sp), "descrip", sp.descrip,
                "playnum", "" + s.plays(sp), "program", "" + sp.tracks, "commentnum", "" + commentsOn(sp).count(),
                "enshrine", collected(u, sp) ? 1 : 0,
                "document", page(p, s.tracksOf(sp).sorted(order), t -> map("document_id", t.id, "title", t.title,
                        "audio", s.audio(t), "descrip", t.descrip, "playnum", "" + t.plays, "updatetime", t.updatetime,
                        "comment", "" + commentsOn(t).count(), "size", s.audioSize(t), "duration", t.seconds)));
    }

    private Stream<Store.Comment> newestFirst(Stream<Store.Comment> c) {
        return c.sorted(Comparator.comparing((Store.Comment x) -> x.time).thenComparingInt(x -> x.id).reversed());
    }

    private Stream<Store.Comment> commentsOn(Store.Special sp) {
        return newestFirst(s.comments.stream().filter(c -> c.document != 0 && s.tracks.get(c.document).album == sp));
    }

    private Stream<Store.Comment> commentsOn(Store.Track t) { return newestFirst(s.comments.stream().filter(c -> c.document == t.id)); }

    private List<Map<String, Object>> specialComment(Params p) {
        Store.Special sp = album(p.num("special_id"));
        return page(p, commentsOn(sp), c -> map("time", c.time, "content", c.content,
                "picture", s.users.get(c.user).headportrait, "document_id", c.document));
    }

    private Map<String, Object> playLine(Params p) {
        Store.User u = viewer(p);
        Store.Track t = track(p.num("document_id"));
        Store.Special sp = t.album;
        return map("title", sp.title, "picture", s.picture(sp), "anchor", sp.anchor, "special_id", sp.id,
                "enshrine", collected(u, sp) ? 1 : 0, "index", t.n - 1,
                "prev", s.ad("prev"), "next", s.ad("next"), "prev_time", Media.AD_SECONDS, "next_time", Media.AD_SECONDS,
                "user", map("vip", s.vip(u) ? 1 : 0),
                "document", s.tracksOf(sp).map(x -> map("document_id", x.id, "title", x.title, "audio", s.audio(x),
                        "playnum", "" + x.plays, "updatetime", x.updatetime, "size", s.audioSize(x), "duration", x.seconds)).toList());
    }

    private Object[] addPlay(Params p) {
        Store.Track t = track(p.num("document_id"));
        t.plays++;
        return done("播放次数已记录", map("playnum", "" + t.plays));
    }

    private Object[] addPlayDirect(Params p) {
        Store.Special sp = liveStream(p.num("special_id"));
        sp.plays++;
        return done("播放次数已记录", map("playnum", "" + sp.plays));
    }

    private List<Map<String, Object>> search(Params p) {
        String key = p.str("key");
        if (key.isEmpty()) return List.of();
        if (p.str("type").equals("voice"))
            return page(p, s.tracks.values().stream().filter(t -> t.title.contains(key) || t.album.title.contains(key)),
                    t -> map("document_id", t.id, "special_id", t.album.id, "title", t.title, "special_title", t.album.title,
                            "picture", s.picture(t.album), "audio", s.audio(t), "duration", t.seconds));
        return page(p, s.albums().filter(sp -> sp.title.contains(key) || sp.anchor.contains(key) || sp.descrip.contains(key)),
                this::specialRow);
    }

    // ---- Center

    private Map<String, Object> loadComment(Params p, boolean live) {
        Store.User u = viewer(p);
        Map<String, Object> head;
        Stream<Store.Comment> list;
        if (live) {
            Store.Special sp = liveStream(p.num("special_id"));
            // its caller opens the live list of this id, so it is the stream's category
            head = map("special_id", sp.category, "picture", s.picture(sp), "title", sp.title, "document_title", sp.descrip);
            list = newestFirst(s.comments.stream().filter(c -> c.special == sp.id));
        } else {
            Store.Track t = track(p.num("document_id"));
            head = map("special_id", t.album.id, "picture", s.picture(t.album), "title", t.album.title, "document_title", t.title);
            list = commentsOn(t);
        }
        return map("special", head, "comment", page(p, list, c -> {
            Store.User w = s.users.get(c.user);
            return map("comment_id", c.id, "time", c.time, "content", c.content, "headportrait", w.headportrait,
                    "nickname", w.nickname, "like", "" + c.likers.size(), "detection_like", u != null && c.likers.contains(u.id) ? 1 : 0);
        }));
    }

    private Object[] addComment(Params p, boolean live) {
        Store.User u = me(p);
        String content = text(p, "content", "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        if (live) c.special = liveStream(p.num("special_id")).id;
        else c.document = track(p.num("document_id")).id;
        c.id = s.nextId();
        c.user = u.id;
        c.content = content;
        c.time = Store.now();
        s.comments.add(c);
        return done("评论成功", map("comment_id", c.id));
    }

    private Object[] addLike(Params p) {
        Store.User u = me(p);
        Store.Comment c = s.comment(p.num("comment_id"));
        if (c == null) throw new Fail("评论不存在");
        boolean liked = !c.likers.remove(u.id);
        if (liked) c.likers.add(u.id);
        return done(liked ? "点赞成功" : "已取消点赞", map("like", "" + c.likers.size(), "detection_like", liked ? 1 : 0));
    }

    private Object[] addCollect(Params p) {
        Store.User u = me(p);
        Integer id = special(p.num("special_id")).id;
        boolean now = !u.collect.remove(id);
        if (now) u.collect.add(id);
        return done(now ? "收藏成功" : "已取消收藏", map("collect", now));
    }

    private Object[] addHistory(Params p, boolean live) {
        Store.User u = me(p);
        Store.History h = new Store.History();
        h.user = u.id;
        h.direct = live;
        if (live) {
            h.special = liveStream(p.num("special_id")).id;
            h.type = "direct";
        } else {
            Store.Track t = track(p.num("document_id"));
            h.special = t.album.id;
            h.document = t.id;
            h.type = Set.of("local_album", "local_voice").contains(p.str("type")) ? p.str("type") : "web";
        }
        h.time = Store.now();
        s.history.removeIf(x -> x.user == h.user && x.direct == h.direct && x.special == h.special && x.document == h.document);
        s.history.add(0, h);
        return done("已记录", null);
    }

    private List<Map<String, Object>> loadHistory(Params p) {
        Store.User u = me(p);
        return page(p, s.history.stream().filter(h -> h.user == u.id), h -> {
            Store.Special sp = s.specials.get(h.special);
            Store.Track t = s.tracks.get(h.document);
            return map("direct", h.direct, "special_id", sp.id, "document_id", h.document,
                    "title", t == null ? sp.title : t.title, "anchor", sp.anchor, "picture", s.picture(sp),
                    "descrip", t == null ? sp.descrip : t.descrip, "stream", h.direct ? s.stream(sp) : "",
                    "time", h.time, "type", h.type);
        });
    }

    private Object[] deleteHistory(Params p) {
        Store.User u = me(p);
        s.history.removeIf(h -> h.user == u.id);
        return done("已清空收听历史", null);
    }

    private Map<String, Object> userCenter(Params p) {
        Store.User u = me(p);
        return map("headportrait", u.headportrait, "nickname", u.nickname, "vip", s.vip(u) ? 1 : 0);
    }

    private List<Map<String, Object>> loadCollect(Params p) {
        Store.User u = me(p);
        List<Integer> ids = new ArrayList<>(u.collect);
        Collections.reverse(ids);
        return page(p, ids.stream().map(s.specials::get).filter(sp -> !s.live(sp)), this::specialRow);
    }

    private List<Map<String, Object>> loadUserComment(Params p) {
        Store.User u = me(p);
        return page(p, newestFirst(s.comments.stream().filter(c -> c.user == u.id && c.document != 0)),
                c -> map("time", c.time, "content", c.content, "document_id", c.document, "title", s.tracks.get(c.document).title));
    }

    // ---- User

    private Object[] login(Params p) {
        String phone = p.str("phone"), password = p.str("password");
        if (phone.isEmpty() || password.isEmpty()) throw new Fail("请输入手机号和密码");
        Store.User u = s.users.values().stream()
                .filter(x -> phone.equals(x.phone) && password.equals(x.password)).findFirst()
                .orElseThrow(() -> new Fail("手机号或密码错误"));
        String token = Store.token();
        s.tokens.put(token, u.id);
        return done("登录成功", map("userid", u.id, "token", token));
    }

    private Map<String, Object> verdict(Store.User u) {
        int left = s.downloadsLeft(u);
        return map("is_vip", s.vip(u), "judge_download", left > 0 ? "YES" : "NO",
                "size", s.seed.daily_downloads, "frequency", left);
    }

    private Object[] download(Params p) {
        Store.User u = me(p);
        if (!s.vip(u) && s.downloadsLeft(u) == 0)
            throw new Fail(201, "非会员每日限下" + s.seed.daily_downloads + "首", verdict(u));
        s.countDownload(u);
        return done("已记录下载", verdict(u));
    }

    private Map<String, Object> userDetails(Params p) {
        Store.User u = me(p);
        return map("headportrait", u.headportrait, "nickname", u.nickname, "gender", u.gender,
                "introduction", u.introduction, "phone", u.phone, "qq", u.qq, "wechat", u.wechat, "weibo", u.weibo);
    }

    private Map<String, Object> upToken(Params p) {
        Store.User u = s.login(p.str("userid"), p.str("token"));
        if (u == null) throw new Fail(203, "登录过期，请重新登录", null);
        String token = Store.token(), key = "head_" + u.id + "_" + s.nextId() + ".jpg";
        s.uploadTokens.put(token, key);
        return map("upToken", token, "key", key);
    }

    private Object[] saveUserDetails(Params p) {
        Store.User u = me(p);
        String nickname = text(p, "nickname", "昵称不能为空"), gender = p.str("gender"), head = p.str("headportrait");
        if (!GENDERS.contains(gender)) throw new Fail("性别不正确");
        u.nickname = nickname;
        u.gender = gender;
        u.introduction = p.str("introduction");
        if (!head.isEmpty()) u.headportrait = head;
        return done("保存成功", null);
    }

    private Object[] feedback(Params p) {
        Store.User u = me(p);
        s.feedback.add(u.id + " " + Store.now() + " " + text(p, "content", "反馈内容不能为空"));
        return done("感谢您的反馈", null);
    }

    private Object[] bindPhone(Params p) {
        Store.User u = me(p);
        String phone = p.str("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        if (s.users.values().stream().anyMatch(x -> x != u && phone.equals(x.phone))) throw new Fail("该手机号已被绑定");
        u.phone = phone;
        return done("绑定成功", map("phone", phone));
    }

    // ---- Vip

    private Map<String, Object> loadVip(Params p) {
        Store.User u = me(p);
        LocalDateTime end = s.vipEnd(u), now = LocalDateTime.now(ZoneOffset.UTC);
        boolean vip = s.vip(u);
        long used = 0, left = 0;
        if (vip) {
            LocalDateTime start = s.charges.stream().filter(c -> c.user == u.id && c.paid).findFirst()
                    .map(c -> LocalDateTime.ofEpochSecond(c.created, 0, ZoneOffset.UTC)).orElse(now);
            used = Duration.between(start, now).toDays();
            left = Duration.between(now, end).toDays();
        }
        return map("member_pic", s.picture("member"), "headportrait", u.headportrait, "nickname", u.nickname,
                "vip", vip ? "YES" : "NO", "vip_endtime", vip ? "到期时间：" + end.toLocalDate() : "尚未开通会员",
                "use", "已使用" + used + "天", "residue", "剩余" + left + "天",
                "ratio", used + left == 0 ? 0.0 : (double) used / (used + left),
                "price", s.seed.prices.stream().map(x -> map("vip_price_one", x.price, "title", "" + x.months)).toList());
    }

    /** A Ping++-shaped charge, unpaid: the payment stand-in never pays it. */
    private Map<String, Object> pay(Params p) {
        Store.User u = me(p);
        String channel = p.str("channel");
        if (!channel.equals("wx") && !channel.equals("alipay")) throw new Fail("不支持的支付方式");
        int plan = p.num("headline");
        if (plan < 1 || plan > s.seed.prices.size()) throw new Fail("会员套餐不存在");
        Store.Charge c = new Store.Charge();
        c.id = "ch_" + Store.token().substring(0, 24);
        c.user = u.id;
        c.plan = s.seed.prices.get(plan - 1);
        c.channel = channel;
        c.created = LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC);
        s.charges.add(c);
        return map("id", c.id, "object", "charge", "created", c.created, "livemode", false, "paid", false,
                "app", "app_tianfutv", "channel", channel, "order_no", "vip" + s.nextId(), "client_ip", "127.0.0.1",
                "amount", Integer.parseInt(c.plan.price) * 100, "currency", "cny", "subject", "会员",
                "body", "会员" + c.plan.months + "个月", "time_expire", c.created + 3600,
                "credential", map("object", "credential", channel, map()));
    }

    /** Its caller reads data.vip whatever the code, so a refused login still says "NO". */
    private Object[] vipExpire(Params p) {
        Store.User u = s.login(p.str("userid"), p.str("token"));
        if (u == null) throw new Fail(204, "登录过期，请重新登录", map("vip", "NO"));
        return ok(map("vip", s.vip(u) ? "YES" : "NO"));
    }

    private List<Map<String, Object>> vipHistory(Params p) {
        Store.User u = me(p);
        return s.charges.stream().filter(c -> c.user == u.id && c.paid)
                .map(c -> map("time", LocalDateTime.ofEpochSecond(c.created, 0, ZoneOffset.UTC).toLocalDate().toString(),
                        "title", "会员" + c.plan.months + "个月", "price", c.plan.price)).toList();
    }

    // ---- Issue

    private Stream<Store.Answer> answersOf(Store.Issue i) {
        return s.answers.stream().filter(a -> a.issue == i.id && a.reviewed);
    }

    private List<Map<String, Object>> loadIssue(Params p) {
        return page(p, s.issues.stream().filter(i -> i.reviewed).sorted(Comparator.comparing((Store.Issue i) -> i.time).thenComparingInt(i -> i.id).reversed()), i -> {
            Store.User w = s.users.get(i.user);
            Store.Answer best = s.answer(i.best);
            String answer = best != null ? best.content : answersOf(i).findFirst().map(a -> a.content).orElse("暂无回答");
            return map("issue_id", i.id, "userid", i.user, "content", i.content, "answer", answer, "time", i.time,
                    "headportrait", w.headportrait, "nickname", w.nickname, "status", best != null ? 1 : 0);
        });
    }

    private Object[] addIssue(Params p) {
        Store.User u = me(p);
        Store.Issue i = new Store.Issue();
        i.content = text(p, "content", "请输入问题标题");
        i.describe = p.str("describe");
        i.id = s.nextId();
        i.user = u.id;
        i.time = Store.now();
        i.reviewed = true;
        s.issues.add(i);
        return done("发布成功", map("issue_id", i.id));
    }

    private Map<String, Object> issueDetails(Params p) {
        Store.Issue i = issue(p.num("issue_id"), true);
        Store.User asker = s.users.get(i.user);
        Stream<Store.Answer> list = answersOf(i).sorted(Comparator.comparing((Store.Answer a) -> a.id != i.best).thenComparing(a -> a.time));
        return map("quantity", "" + answersOf(i).count(),
                "issue", map("userid", i.user, "time", i.time, "content", i.content, "describe", i.describe,
                        "headportrait", asker.headportrait, "nickname", asker.nickname),
                "answer", page(p, list, a -> {
                    Store.User w = s.users.get(a.user);
                    return map("answer_id", a.id, "userid", a.user, "time", a.time, "content", a.content,
                            "headportrait", w.headportrait, "nickname", w.nickname, "official", w.official,
                            "status", a.id == i.best ? 1 : 0);
                }));
    }

    private Object[] optimumAnswer(Params p) {
        Store.User u = me(p);
        Store.Issue i = issue(p.num("issue_id"), true);
        if (i.user != u.id) throw new Fail("只有提问者可以设置最佳答案");
        Store.Answer a = s.answer(p.num("answer_id"));
        if (a == null || a.issue != i.id || !a.reviewed) throw new Fail("回答不存在");
        i.best = i.best == a.id ? 0 : a.id;
        return done("已设为最佳答案", null);
    }

    private Object[] addAnswer(Params p) {
        Store.User u = me(p);
        Store.Issue i = issue(p.num("issue_id"), true);
        Store.Answer a = new Store.Answer();
        a.content = text(p, "content", "回答内容不能为空");
        String to = p.str("privacy_id");
        a.privacy = to.matches("\\d+") && s.users.containsKey(Integer.parseInt(to)) ? Integer.parseInt(to) : 0;
        a.id = s.nextId();
        a.issue = i.id;
        a.user = u.id;
        a.time = Store.now();
        a.reviewed = true;
        s.answers.add(a);
        return done("回答成功", map("answer_id", a.id));
    }

    /** My questions (or my answers), split into those awaiting review and those published. */
    private Map<String, Object> mine(Params p, boolean questions) {
        Store.User u = me(p);
        Map<String, Object> m = map();
        for (boolean reviewed : new boolean[]{false, true}) {
            Stream<Map<String, Object>> rows = questions
                    ? s.issues.stream().filter(i -> i.user == u.id && i.reviewed == reviewed)
                      .map(i -> map("time", i.time, "content", i.content, "issue_id", i.id))
                    : s.answers.stream().filter(a -> a.user == u.id && a.reviewed == reviewed)
                      .map(a -> map("time", a.time, "content", a.content, "issue_id", a.issue, "i_content", s.issue(a.issue).content));
            m.put(reviewed ? "release" : "authstr",
                    page(p, rows.sorted(Comparator.comparing((Map<String, Object> r) -> (String) r.get("time")).reversed()), r -> r));
        }
        return m;
    }

    private List<Map<String, Object>> privacyMe(Params p) {
        Store.User u = me(p);
        return page(p, s.answers.stream().filter(a -> a.privacy == u.id && s.reviewedAnswer(a))
                .sorted(Comparator.comparing((Store.Answer a) -> a.time).thenComparingInt(a -> a.id).reversed()), a -> {
            Store.User w = s.users.get(a.user);
            return map("issue_id", a.issue, "userid", a.user, "nickname", w.nickname, "headportrait", w.headportrait,
                    "time", a.time, "content", a.content, "i_content", s.issue(a.issue).content);
        });
    }
}
