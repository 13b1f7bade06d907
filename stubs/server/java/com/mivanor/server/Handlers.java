// Stands in for the app's backend, which can't be had: what each path does to the state, with
// the request keys the app's callers send and the reply shapes they parse.
package com.mivanor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.mivanor.server.State.num;
import static com.mivanor.server.State.str;

/** The backend's paths. Each returns the whole reply envelope or throws {@link Fail}. */
class Handlers {
    static final int OK = 200, BAD_REQUEST = 400, NOT_FOUND = 404, SERVER_ERROR = 500;
    /** Token missing or unknown (the app logs out); order grabbed by someone else. */
    static final int TOKEN = 501, GRABBED = 502;
    static final int UNKNOWN_PHONE = 1001, WRONG_PASSWORD = 1002, BAD_SMS_CODE = 1003,
            PHONE_TAKEN = 1004, OVER_BALANCE = 1005, NOT_APPROVED = 1006, BAD_STATE = 1007,
            NO_SIGN_NEEDED = 1008;

    /** Paths that answer without a login token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "login", "register", "sendCode", "getConfig", "getVersion"));
    private static final Set<String> WITH_TOKEN = new HashSet<>(Arrays.asList(
            "getUserInfo", "getHuanxinInfo", "getWorkerStatus", "mute", "leaveSignIn", "getWalletInfo",
            "cashOut", "getTask", "orderListByStatus", "updateTask", "isSetOut", "updateCallServer",
            "league", "grabOrderList", "grabOrder", "QRcode", "qiandao", "qingjiaList",
            "qingjiasubmit", "walletlist"));

    /** A reply other than 200: its code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final State s;
    private final SecureRandom random = new SecureRandom();

    Handlers(State state) {
        this.s = state;
    }

    static boolean known(String name) {
        return OPEN.contains(name) || WITH_TOKEN.contains(name);
    }

    /** POST /name: body is the request's JSON object, base the server's own URL. */
    JsonObject call(String name, String token, JsonObject b, String base) throws IOException {
        switch (name) {
            case "login": return login(b);
            case "register": return register(b);
            case "sendCode": return sendCode(b);
            case "getConfig": return getConfig(b);
            case "getVersion": return getVersion(base);
        }
        String tel = token == null ? null : s.tokens.get(token);
        JsonObject w = tel == null ? null : s.workerByPhone(tel);
        if (w == null) throw new Fail(TOKEN, "登录已失效，请重新登录");
        switch (name) {
            case "getUserInfo": return ok("ok", userInfo(w, null));
            case "getHuanxinInfo": return getHuanxinInfo(w);
            case "getWorkerStatus": return getWorkerStatus(w);
            case "mute": return mute(w, b);
            case "leaveSignIn": return leaveSignIn(w, b);
            case "getWalletInfo": return ok("ok", walletInfo(w));
            case "cashOut": return cashOut(w, b);
            case "walletlist": return walletList(w, b);
            case "getTask": return ok("ok", taskJson(task(w, need(b, "id"), null), w));
            case "orderListByStatus": return orderListByStatus(w, b);
            case "updateTask":
            case "qiandao": return updateTask(w, b);
            case "isSetOut": return isSetOut(w, b);
            case "updateCallServer": return updateCallServer(w, b);
            case "grabOrderList": return pool(w, b, 1);
            case "league": return pool(w, b, 2);
            case "grabOrder": return grabOrder(w, b);
            case "QRcode": return qrCode(w);
            case "qingjiasubmit": return leaveSubmit(w, b);
            case "qingjiaList": return leaveList(w, b);
            default: throw new Fail(NOT_FOUND, "未知接口: /" + name);
        }
    }

    // ---- login and registration

    private JsonObject login(JsonObject b) {
        String tel = need(b, "telephone"), password = need(b, "password");
        JsonObject w = s.workerByPhone(tel);
        if (w == null) throw new Fail(UNKNOWN_PHONE, "该手机号未注册");
        // hex digests: the login sends upper case, the registration lower case
        if (!password.equalsIgnoreCase(str(w, "password"))) throw new Fail(WRONG_PASSWORD, "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, tel);
        return ok("登录成功", userInfo(w, token));
    }

    private JsonObject sendCode(JsonObject b) {
        String tel = need(b, "telephone");
        if (!tel.matches("1\\d{10}")) throw new Fail(BAD_REQUEST, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(tel, code);
        // the server stands in for the SMS gateway too
        System.out.println("SMS code for " + tel + ": " + code);
        System.out.flush();
        return ok("验证码已发送", null);
    }

    private JsonObject register(JsonObject b) {
        String tel = need(b, "telephone"), code = need(b, "code");
        need(b, "password");
        need(b, "name");
        if (s.workerByPhone(tel) != null) throw new Fail(PHONE_TAKEN, "该手机号已注册");
        if (!code.equals(s.smsCodes.get(tel))) throw new Fail(BAD_SMS_CODE, "验证码错误");
        s.smsCodes.remove(tel);
        JsonObject w = b.deepCopy();
        w.remove("code");
        w.addProperty("id", s.newId());
        w.addProperty("approvalStatus", 0);
        w.addProperty("isMute", 0);
        w.addProperty("balance", "0.00");
        s.workers.add(w);
        return ok("注册成功，请等待审核", null);
    }

    /** LoginInfo: the worker without password, balance and QR key, plus the token if given. */
    private static JsonObject userInfo(JsonObject w, String token) {
        JsonObject info = w.deepCopy();
        info.remove("password");
        info.remove("balance");
        info.remove("qrCode");
        if (token != null) info.addProperty("token", token);
        return info;
    }

    /** The IM account, made on first request. */
    private JsonObject getHuanxinInfo(JsonObject w) {
        if (str(w, "hxUserName") == null) {
            w.addProperty("hxUserName", "hx" + str(w, "telephone"));
            w.addProperty("hxPassword", Long.toHexString(random.nextLong()));
            w.addProperty("hxUserId", s.newId());
        }
        return ok("ok", userInfo(w, null));
    }

    // ---- config and version

    private JsonObject getConfig(JsonObject b) {
        String key = need(b, "key");
        JsonArray list = s.config.getAsJsonArray(key);
        if (list == null) throw new Fail(NOT_FOUND, "未知配置: " + key);
        return ok("ok", list.deepCopy());
    }

    private JsonObject getVersion(String base) {
        JsonObject v = s.version.deepCopy();
        String url = str(v, "url");
        if (url != null && url.startsWith("/")) v.addProperty("url", base + url);
        return ok("ok", v);
    }

    // ---- worker status, sign-in, mute

    /**
     * 200 when the worker is on an approved single leave that has begun and has not signed in
     * since it began (the app then opens the sign-in screen); otherwise NO_SIGN_NEEDED.
     */
    private JsonObject getWorkerStatus(JsonObject w) {
        long now = System.currentTimeMillis();
        JsonObject onLeave = null;
        for (JsonObject l : State.of(s.leaves, w)) {
            long begin = State.millis(str(l, "beginTime"));
            if (num(l, "type", 0) == 1 && num(l, "isApprove", 0) == 2 && begin >= 0 && begin <= now
                    && (onLeave == null || begin > State.millis(str(onLeave, "beginTime")))) {
                onLeave = l;
            }
        }
        if (onLeave != null) {
            long begin = State.millis(str(onLeave, "beginTime"));
            for (JsonObject sign : State.of(s.signIns, w)) {
                if (State.millis(str(sign, "signTime")) >= begin) {
                    onLeave = null;
                    break;
                }
            }
        }
        if (onLeave == null) throw new Fail(NO_SIGN_NEEDED, "无需销假签到");
        JsonObject data = new JsonObject();
        data.addProperty("workStatus", 2);
        data.add("leave", pub(onLeave));
        return ok("请销假签到", data);
    }

    private JsonObject leaveSignIn(JsonObject w, JsonObject b) {
        JsonObject sign = new JsonObject();
        sign.addProperty("id", s.newId());
        sign.addProperty("worker", str(w, "telephone"));
        sign.addProperty("signTime", State.now());
        for (String key : new String[]{"signLon", "signLat", "address", "phonto"}) {
            if (b.has(key)) sign.add(key, b.get(key));
        }
        s.signIns.add(sign);
        return ok("签到成功", pub(sign));
    }

    private JsonObject mute(JsonObject w, JsonObject b) {
        w.addProperty("isMute", num(b, "isMute", 0) == 1 ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("isMute", w.get("isMute"));
        for (String key : new String[]{"muteBeginTime", "muteEndTime"}) {
            if (str(b, key) != null) w.addProperty(key, str(b, key));
            if (w.has(key)) data.add(key, w.get(key));
        }
        return ok("设置成功", data);
    }

    // ---- wallet

    /** WorkerWallet: type1..type6 the sums of the entries of each type, type7 the balance. */
    private JsonObject walletInfo(JsonObject w) {
        BigDecimal[] sums = new BigDecimal[7];
        Arrays.fill(sums, BigDecimal.ZERO);
        for (JsonObject e : State.of(s.wallet, w)) {
            int type = num(e, "type", 0);
            if (type >= 1 && type <= 6) sums[type] = sums[type].add(new BigDecimal(str(e, "amount")));
        }
        JsonObject data = new JsonObject();
        for (int type = 1; type <= 6; type++) data.addProperty("type" + type, money(sums[type]));
        data.addProperty("type7", money(new BigDecimal(str(w, "balance"))));
        return data;
    }

    private JsonObject cashOut(JsonObject w, JsonObject b) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(need(b, "amount").trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, "金额格式错误");
        }
        if (amount.signum() <= 0) throw new Fail(BAD_REQUEST, "提现金额必须大于0");
        BigDecimal balance = new BigDecimal(str(w, "balance"));
        if (amount.compareTo(balance) > 0) throw new Fail(OVER_BALANCE, "提现金额超过可提现余额");
        w.addProperty("balance", money(balance.subtract(amount)));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", s.newId());
        entry.addProperty("worker", str(w, "telephone"));
        entry.addProperty("type", 6);
        entry.addProperty("amount", money(amount));
        entry.addProperty("createTime", State.now());
        entry.addProperty("remark", "提现申请");
        s.wallet.add(entry);
        return ok("提现申请已提交，请等待审核", walletInfo(w));
    }

    /** Page of wallet entries, newest first, of one type when "type" is given. */
    private JsonObject walletList(JsonObject w, JsonObject b) {
        int type = num(b, "type", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : State.of(s.wallet, w)) {
            if (type <= 0 || num(e, "type", 0) == type) found.add(pub(e));
        }
        found.sort(Comparator.comparing((JsonObject e) -> str(e, "createTime")).reversed());
        return ok("ok", page(b, found));
    }

    // ---- orders

    /** The worker's task by id, or else by order number. */
    private JsonObject task(JsonObject w, String id, String orderNum) {
        for (JsonObject t : State.of(s.tasks, w)) {
            if (id != null ? id.equals(str(t, "id")) : orderNum.equals(str(t, "orderNum"))) return t;
        }
        throw new Fail(NOT_FOUND, "订单不存在");
    }

    /** Task: its own fields, the order and the order's workers. */
    private JsonObject taskJson(JsonObject t, JsonObject w) {
        JsonObject json = pub(t);
        JsonObject order = orderJson(s.order(str(t, "orderNum")), w);
        json.add("order", order);
        json.add("workerList", order.get("workerList").deepCopy());
        return json;
    }

    /** OrderBean: the order, its workers and its distance in metres from the worker's home. */
    private JsonObject orderJson(JsonObject o, JsonObject w) {
        JsonObject json = o.deepCopy();
        JsonArray workers = new JsonArray();
        for (JsonObject t : s.tasksOf(str(o, "orderNum"))) {
            JsonObject worker = s.workerByPhone(str(t, "worker"));
            JsonObject wb = new JsonObject();
            wb.add("id", worker.get("id"));
            wb.add("name", worker.get("name"));
            wb.add("telephone", worker.get("telephone"));
            workers.add(wb);
        }
        json.add("workerList", workers);
        try {
            json.addProperty("distance", distance(Double.parseDouble(str(w, "latitude")),
                    Double.parseDouble(str(w, "longitude")), o.get("latitude").getAsDouble(),
                    o.get("longitude").getAsDouble()));
        } catch (RuntimeException noCoordinates) {
            json.addProperty("distance", 0);
        }
        return json;
    }

    /** Page of the worker's tasks whose order has body.order.orderStatus. */
    private JsonObject orderListByStatus(JsonObject w, JsonObject b) {
        int status = num(b.has("order") && b.get("order").isJsonObject() ? b.getAsJsonObject("order") : null,
                "orderStatus", -1);
        if (status < 0) throw new Fail(BAD_REQUEST, "缺少参数: order.orderStatus");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : State.of(s.tasks, w)) {
            if (num(s.order(str(t, "orderNum")), "orderStatus", 0) == status) found.add(t);
        }
        // by begin time; the completed list newest first
        Comparator<JsonObject> byBegin = Comparator.comparing(t -> str(s.order(str(t, "orderNum")), "beginTime"));
        found.sort(status == 5 ? byBegin.reversed() : byBegin);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : found) list.add(taskJson(t, w));
        return ok("ok", page(b, list));
    }

    /**
     * Accept (2 -> 3), check in (3 -> 4, after setting out), finish (finishTime at 4), feedback
     * (4 -> 5, after finishing) and settlement edits at 5 until settled. Body: optional "id" (task),
     * task fields at the top, order fields under "order" (orderNum, orderStatus, payment results).
     */
    private JsonObject updateTask(JsonObject w, JsonObject b) {
        JsonObject o = b.has("order") && b.get("order").isJsonObject() ? b.getAsJsonObject("order") : new JsonObject();
        String id = str(b, "id"), orderNum = str(o, "orderNum");
        if (id == null && orderNum == null) throw new Fail(BAD_REQUEST, "缺少参数: id 或 order.orderNum");
        JsonObject t = task(w, id, orderNum);
        JsonObject order = s.order(str(t, "orderNum"));
        int from = num(order, "orderStatus", 0), to = num(o, "orderStatus", from);
        String finishTime = nonEmpty(str(b, "finishTime")) ? str(b, "finishTime") : str(t, "finishTime");
        if (to != from) {
            if (to != from + 1) throw new Fail(BAD_STATE, "订单状态不能从" + from + "变为" + to);
            if (to == 4 && num(order, "isSetOut", 0) != 1) throw new Fail(BAD_STATE, "请先出发再签到");
            if (to == 5 && !nonEmpty(finishTime)) throw new Fail(BAD_STATE, "请先完工再反馈");
        } else if (from == 5 && num(order, "isSettlement", 0) == 2) {
            throw new Fail(BAD_STATE, "订单已结算，不能修改");
        }
        for (String key : new String[]{"finishTime", "signInTime", "signInAddress", "longitude", "latitude",
                "beforePhoto", "afterPhoto"}) {
            if (nonEmpty(str(b, key))) t.addProperty(key, str(b, key));
        }
        if (from == 3 && to == 4 && !t.has("signInTime")) t.addProperty("signInTime", State.now());
        for (String key : new String[]{"actualPaymentType", "actualServiceTime", "actualCash",
                "fangxinImageSuccess", "meituanImage"}) {
            if (o.has(key) && !o.get(key).isJsonNull()) order.add(key, o.get(key).deepCopy());
        }
        order.addProperty("orderStatus", to);
        return ok("提交成功", taskJson(t, w));
    }

    private JsonObject isSetOut(JsonObject w, JsonObject b) {
        JsonObject t = task(w, null, need(b, "orderNum"));
        JsonObject order = s.order(str(t, "orderNum"));
        if (num(order, "orderStatus", 0) != 3) throw new Fail(BAD_STATE, "只有待签到的订单可以出发");
        order.addProperty("isSetOut", 1);
        t.addProperty("setOutTime", State.now());
        return ok("已出发", taskJson(t, w));
    }

    private JsonObject updateCallServer(JsonObject w, JsonObject b) {
        JsonObject t = task(w, null, need(b, "orderNum"));
        s.order(str(t, "orderNum")).addProperty("isCalled", num(b, "isCalled", 0));
        return ok("ok", null);
    }

    // ---- grabbing

    /** Page of the pool orders of one grab type (1 normal, 2 VIP) in the worker's city. */
    private JsonObject pool(JsonObject w, JsonObject b, int grabType) {
        String city = grabType == 1 && nonEmpty(str(b, "cityCode")) ? str(b, "cityCode") : str(w, "cityCode");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : s.orders) {
            if (num(o, "grabType", 0) == grabType && s.inPool(o) && String.valueOf(city).equals(str(o, "cityCode"))) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((JsonObject o) -> str(o, "beginTime")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : found) list.add(orderJson(o, w));
        return ok("ok", page(b, list));
    }

    /** Moves a pool order into the worker's list as unaccepted (status 2). */
    private JsonObject grabOrder(JsonObject w, JsonObject b) {
        String orderNum = need(b, "orderNum");
        if (num(w, "approvalStatus", 0) != 1) throw new Fail(NOT_APPROVED, "账号未审核，无法参与抢单，请联系客服");
        JsonObject order = s.order(orderNum);
        if (order == null || num(order, "grabType", 0) <= 0) throw new Fail(NOT_FOUND, "该订单不在抢单池中");
        if (!s.inPool(order)) throw new Fail(GRABBED, "手慢了，订单已被抢");
        JsonObject t = new JsonObject();
        t.addProperty("id", s.newId());
        t.addProperty("worker", str(w, "telephone"));
        t.addProperty("orderNum", orderNum);
        t.addProperty("createTime", State.now());
        s.tasks.add(t);
        order.addProperty("orderStatus", 2);
        return ok("抢单成功", taskJson(t, w));
    }

    // ---- QR code

    /** The worker's QR-code image key, both in data and at the top level (where the app reads it). */
    private JsonObject qrCode(JsonObject w) throws IOException {
        if (str(w, "qrCode") == null) w.addProperty("qrCode", "qrcode/" + str(w, "telephone") + ".png");
        String key = str(w, "qrCode");
        s.ensureQrImage(key, str(w, "telephone"));
        JsonObject data = new JsonObject();
        data.addProperty("QRCode", key);
        JsonObject reply = ok("ok", data);
        reply.addProperty("QRCode", key);
        return reply;
    }

    // ---- leave

    /** Leave: type 1 single, 2 daily, 3 weekly, 4 monthly (rule: comma-separated days). */
    private JsonObject leaveSubmit(JsonObject w, JsonObject b) {
        int type = num(b, "type", 0);
        if (type < 1 || type > 4) throw new Fail(BAD_REQUEST, "请假类型错误");
        String begin = need(b, "beginTime"), end = need(b, "endTime"), reason = need(b, "reason");
        String rule = str(b, "rule") == null ? "" : str(b, "rule");
        if ((type == 3 || type == 4) && rule.isEmpty()) throw new Fail(BAD_REQUEST, "请选择请假规则");
        JsonObject leave = new JsonObject();
        leave.addProperty("id", s.newId());
        leave.addProperty("worker", str(w, "telephone"));
        leave.addProperty("type", type);
        leave.addProperty("beginTime", begin);
        leave.addProperty("endTime", end);
        leave.addProperty("rule", rule);
        leave.addProperty("reason", reason);
        leave.addProperty("isApprove", 1);
        leave.addProperty("createTime", State.now());
        s.leaves.add(leave);
        return ok("提交成功", pub(leave));
    }

    /** The worker's leave requests, newest first, a page at a time like the other lists. */
    private JsonObject leaveList(JsonObject w, JsonObject b) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : State.of(s.leaves, w)) found.add(pub(l));
        found.sort(Comparator.comparing((JsonObject l) -> str(l, "createTime")).reversed());
        return ok("ok", page(b, found));
    }

    // ---- weather (GET /weather, the weather service's own shape)

    /** Forecast of the city from today on, or a non-zero errcode for a missing or unknown city. */
    JsonObject weather(Map<String, String> query) {
        String city = query.get("city");
        JsonObject reply = new JsonObject();
        JsonObject known = null;
        if (nonEmpty(city)) {
            known = s.weather.getAsJsonObject(city.trim());
            if (known == null && city.trim().endsWith("市")) {
                known = s.weather.getAsJsonObject(city.trim().substring(0, city.trim().length() - 1));
            }
        }
        if (known == null) {
            reply.addProperty("errcode", 100);
            reply.addProperty("errmsg", nonEmpty(city) ? "城市不存在: " + city : "缺少参数: city");
            return reply;
        }
        reply.addProperty("errcode", 0);
        reply.addProperty("errmsg", "");
        reply.add("cityid", known.get("cityid"));
        reply.add("city", known.get("city"));
        reply.addProperty("update_time", State.now());
        JsonArray data = new JsonArray();
        Calendar day = Calendar.getInstance();
        String[] weekNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        for (JsonElement f : known.getAsJsonArray("forecast")) {
            JsonObject d = f.getAsJsonObject().deepCopy();
            String week = weekNames[day.get(Calendar.DAY_OF_WEEK) - 1];
            d.addProperty("day", day.get(Calendar.DAY_OF_MONTH) + "日（" + week + "）");
            d.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            d.addProperty("week", week);
            data.add(d);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        reply.add("data", data);
        return reply;
    }

    // ---- helpers

    static JsonObject ok(String msg, JsonElement data) {
        return BackendServer.envelope(OK, msg, data);
    }

    /** A required member as a non-empty string. */
    private static String need(JsonObject b, String key) {
        String v = str(b, key);
        if (!nonEmpty(v)) throw new Fail(BAD_REQUEST, "缺少参数: " + key);
        return v;
    }

    private static boolean nonEmpty(String v) {
        return v != null && !v.isEmpty();
    }

    /** A copy without the owner's telephone. */
    private static JsonObject pub(JsonObject e) {
        JsonObject copy = e.deepCopy();
        copy.remove("worker");
        return copy;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * ListBean / Page: pageNo and pageSize from the body (numbers or numeric strings, default 1
     * and 10).
     */
    private static JsonObject page(JsonObject b, List<JsonObject> items) {
        int pageNo = Math.max(1, num(b, "pageNo", 1)), pageSize = Math.max(1, num(b, "pageSize", 10));
        int total = items.size();
        int to = (int) Math.min(total, (long) pageNo * pageSize);
        int from = Math.min(total, (pageNo - 1) * pageSize);
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(from, to)) list.add(item);
        JsonObject page = new JsonObject();
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("total", total);
        page.addProperty("pages", (total + pageSize - 1) / pageSize);
        page.addProperty("hasNextPage", to < total);
        page.add("list", list);
        return page;
    }

    /** Great-circle distance in whole metres. */
    private static int distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) (6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
