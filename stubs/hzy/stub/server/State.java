// Stand-in for the app's backend (state side): the in-memory data of the stub server, seeded from
// seed.json, and the rules each HttpApi call applies to it. Plain Java 8, no android.* classes.
package hzy.stub.server;

import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All data and rules. Callers hold StubServer's lock. Transient fields are internal: not served. */
final class State {

    /** A failed call: answered with this code and msg. */
    @SuppressWarnings("serial")
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(String msg) { this(1, msg); }
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** Fee and level rules (seed "fee"). */
    static final class Fee {
        double startPrice = 39, startKm = 10, perKm = 3, freeWait = 10, perWaitMin = 1, speedKmh = 30;
        int pushCountDown = 30, empiricPerOrder = 10, levelEmpiric = 100;
    }

    static final class User {
        int id; transient String token; String username = ""; transient String password;
        String nickname = "", headIcon, tel, address, province, city, county;
        double lat, lon, balance; int level, empiric, upgradeSurplusEmpiric; double score;
        int status, totalReceiveOrderNum, currentReceiveOrderNum;
        long todayLastListenTime, todayListenDuration; double todayIncome;
        int isAuthentication, hasBaseInfo;
        String cardFront, cardBack, driveCertificateMain, driveCertificateVice;
    }

    static final class Order {
        String id = ""; int status, type, authorType; double orderSum, couponSum, actualPaymentSum;
        int paymentType; long createTime; String insuranceNo = ""; int shopId, isComment; String recordUrl;
        Detail orderDetail = new Detail(); List<Driver> orderDriverList = new ArrayList<>();
        OrderUser userInfo = new OrderUser(); CommentInfo commentInfo = new CommentInfo();
        transient String makeTime; transient Set<Integer> rejected = new HashSet<>();
    }

    static final class Detail {
        int driverNum = 1; String startAddr, endAddr, startLocationAddr, endLocationAddr;
        double startLat, startLon, endLat, endLon; String tel;
    }

    static final class Driver {
        int driverId, status; double income, couponSum, actualPaymentSum;
        int isWait; long waitTime; int waitDuration; double baseWaitDuration, waitOutTimeSurcharge;
        Route orderDriverRouteInfo = new Route();
        transient long payTime; transient boolean routeEnded;
        /** route points reported by the driver: {lat, lon, time ms} */
        transient List<double[]> points = new ArrayList<>();
    }

    static final class Route {
        int id; double totalDistance, totalDuration, durationSurcharge, totalOutRingDistance, distanceSurcharge;
    }

    static final class OrderUser { String nickname, name, phone, account; }
    static final class CommentInfo { String content; double score; }
    static final class Comment { int id; String orderId = ""; double score; String content; long createTime; }
    static final class Bill { int id; transient int userId; int type; String title; double amount; long createTime; }
    static final class Notice { int id; String title, content; long createTime; }
    static final class Xieyi { int type; String title, content; }

    /** A push of a waiting order to one driver. */
    static final class PushRec { int id; String orderId; int driverId; boolean shown; }

    static final class Page<T> { int pageNum; boolean isLastPage; List<T> list = new ArrayList<>(); }

    static final class Seed {
        Fee fee = new Fee(); List<User> users = new ArrayList<>(); List<Order> orders = new ArrayList<>();
        List<Comment> comments = new ArrayList<>(); List<Bill> bills = new ArrayList<>();
        List<Notice> notices = new ArrayList<>(); List<Xieyi> xieyi = new ArrayList<>();
    }

    final Fee fee; final List<User> users; final List<Order> orders; final List<Comment> comments;
    final List<Bill> bills; final List<Notice> notices; final List<Xieyi> xieyi;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, PushRec> pushByKey = new HashMap<>();
    final Map<Integer, PushRec> pushById = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int seq = 100;

    /** Reads seed.json; times ≤ 0 in it are offsets (ms) from now. */
    static State load() {
        try (InputStream in = State.class.getResourceAsStream("/hzy/stub/server/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the classpath");
            Seed s = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create()
                    .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            return new State(s);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private State(Seed s) {
        long now = System.currentTimeMillis();
        fee = s.fee; users = s.users; orders = s.orders; comments = s.comments; bills = s.bills;
        notices = s.notices; xieyi = s.xieyi;
        for (Order o : orders) {
            o.createTime = at(now, o.createTime);
            for (Driver d : o.orderDriverList) d.payTime = d.status == 10 ? at(now, d.payTime) : 0;
        }
        for (Comment c : comments) {
            c.createTime = at(now, c.createTime);
            Order o = findOrder(c.orderId);
            if (o != null) { o.isComment = 1; o.commentInfo.content = c.content; o.commentInfo.score = c.score; }
        }
        for (Bill b : bills) b.createTime = at(now, b.createTime);
        for (Notice n : notices) n.createTime = at(now, n.createTime);
        for (Order o : orders) if (o.status < 10) recompute(o);
    }

    private static long at(long now, long t) { return t <= 0 ? now + t : t; }

    // ---------------------------------------------------------------- lookups and helpers

    User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : findUser(id);
    }

    User needToken(String token) {
        User u = userByToken(token);
        if (u == null) throw new ApiError(401, "请先登录");
        return u;
    }

    User findUser(int id) { for (User u : users) if (u.id == id) return u; return null; }

    User user(int id) {
        User u = findUser(id);
        if (u == null) throw new ApiError("用户不存在");
        return u;
    }

    Order findOrder(String id) { for (Order o : orders) if (o.id.equals(id)) return o; return null; }

    Order order(String id) {
        Order o = findOrder(id);
        if (o == null) throw new ApiError("订单不存在");
        return o;
    }

    static Driver entry(Order o, int driverId) { for (Driver d : o.orderDriverList) if (d.driverId == driverId) return d; return null; }

    /** The caller's entry on the order; without a token, the first (single-driver orders). */
    static Driver driverOf(Order o, User caller) {
        Driver d = caller != null ? entry(o, caller.id) : (o.orderDriverList.isEmpty() ? null : o.orderDriverList.get(0));
        if (d == null) throw new ApiError("您不是该订单的司机");
        return d;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static <T> Page<T> page(List<T> all, int pageNum, int pageSize) {
        Page<T> p = new Page<>();
        p.pageNum = Math.max(1, pageNum);
        int size = pageSize < 1 ? 10 : pageSize;
        int from = Math.min(all.size(), (p.pageNum - 1) * size), to = Math.min(all.size(), from + size);
        p.list.addAll(all.subList(from, to));
        p.isLastPage = to >= all.size();
        return p;
    }

    static final Comparator<Order> NEWEST = (a, b) -> a.createTime != b.createTime
            ? Long.compare(b.createTime, a.createTime) : b.id.compareTo(a.id);

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- users

    /** Fills the figures that come from the orders and the experience. */
    User refresh(User u) {
        int total = 0, cur = 0; double today = 0; long dayStart = startOfToday();
        for (Order o : orders) {
            Driver d = entry(o, u.id);
            if (d == null) continue;
            if (d.status >= 1 && d.status <= 4) { cur++; total++; }
            else if (d.status == 10) { total++; if (d.payTime >= dayStart) today += d.income; }
        }
        u.totalReceiveOrderNum = total; u.currentReceiveOrderNum = cur; u.todayIncome = r2(today);
        u.level = u.empiric / fee.levelEmpiric + 1;
        u.upgradeSurplusEmpiric = u.level * fee.levelEmpiric - u.empiric;
        return u;
    }

    User login(String account, String password) {
        for (User u : users) {
            if (u.username.equals(account) && u.password != null && u.password.equals(password)) {
                u.token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(u.token, u.id);
                return refresh(u);
            }
        }
        throw new ApiError("账号或密码错误");
    }

    void updateStatus(int userId, int status, long listenDuration, long time) {
        if (status != 0 && status != 1) throw new ApiError("状态错误");
        User u = user(userId);
        u.status = status; u.todayListenDuration = listenDuration; u.todayLastListenTime = time;
    }

    void updateLocation(int userId, double lat, double lon, String province, String city, String county) {
        User u = user(userId);
        u.lat = lat; u.lon = lon; u.province = province; u.city = city; u.county = county;
    }

    void updateBaseInfo(int userId, String headIcon, String name, String address, String phone,
                        String cardFront, String cardBack, String driveMain, String driveVice) {
        User u = user(userId);
        if (name == null || name.isEmpty()) throw new ApiError("请填写姓名");
        if (headIcon != null) u.headIcon = headIcon;
        u.nickname = name; u.address = address; u.tel = phone;
        if (cardFront != null) u.cardFront = cardFront;
        if (cardBack != null) u.cardBack = cardBack;
        if (driveMain != null) u.driveCertificateMain = driveMain;
        if (driveVice != null) u.driveCertificateVice = driveVice;
        u.hasBaseInfo = 1;
    }

    /** Every driver with a known position except the caller, nearest to (lat, lon) first. */
    Page<User> driverList(User caller, double lat, double lon, int pageNum, int pageSize) {
        List<User> list = new ArrayList<>();
        for (User u : users) if ((caller == null || u.id != caller.id) && (u.lat != 0 || u.lon != 0)) list.add(refresh(u));
        list.sort(Comparator.comparingDouble(u -> km(lat, lon, u.lat, u.lon)));
        return page(list, pageNum, pageSize);
    }

    void tixian(int userId, String amount, String name, String account) {
        User u = user(userId);
        double a;
        try { a = Double.parseDouble(amount.trim()); } catch (RuntimeException e) { a = Double.NaN; }
        if (!(a > 0)) throw new ApiError("请输入正确的提现金额");
        if (account == null || account.isEmpty() || name == null || name.isEmpty()) throw new ApiError("请填写提现账号和姓名");
        if (r2(a) > u.balance) throw new ApiError("余额不足");
        u.balance = r2(u.balance - r2(a));
        addBill(userId, 0, "提现到支付宝 " + account, -r2(a));
    }

    void addBill(int userId, int type, String title, double amount) {
        Bill b = new Bill();
        b.id = ++seq; b.userId = userId; b.type = type; b.title = title; b.amount = amount;
        b.createTime = System.currentTimeMillis();
        bills.add(b);
    }

    Page<Bill> billList(int userId, int type, int pageNum, int pageSize) {
        user(userId);
        List<Bill> list = new ArrayList<>();
        for (Bill b : bills) if (b.userId == userId && b.type == type) list.add(b);
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        return page(list, pageNum, pageSize);
    }

    // ---------------------------------------------------------------- comments

    private List<Comment> commentsOf(int userId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            Order o = findOrder(c.orderId);
            if (o != null && entry(o, userId) != null) list.add(c);
        }
        return list;
    }

    Map<String, Object> commentTongji(User u) {
        List<Comment> list = commentsOf(u.id);
        int finished = 0;
        for (Order o : orders) { Driver d = entry(o, u.id); if (d != null && d.status == 10) finished++; }
        double sum = 0;
        List<Map<String, Object>> levels = new ArrayList<>();
        for (int s = 1; s <= 5; s++) {
            int n = 0;
            for (Comment c : list) if (Math.round(c.score) == s) n++;
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("scorel", (double) s); l.put("orderNum", n);
            levels.add(l);
        }
        for (Comment c : list) sum += c.score;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("score", list.isEmpty() ? 0.0 : r2(sum / list.size()));
        m.put("totalOrderNum", finished);
        m.put("levelList", levels);
        return m;
    }

    Page<Map<String, Object>> commentList(int userId, int pageNum, int pageSize) {
        List<Comment> list = commentsOf(userId);
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        Page<Comment> p = page(list, pageNum, pageSize);
        Page<Map<String, Object>> out = new Page<>();
        out.pageNum = p.pageNum; out.isLastPage = p.isLastPage;
        for (Comment c : p.list) {
            Order o = findOrder(c.orderId);
            Map<String, Object> customer = new LinkedHashMap<>();
            customer.put("nickname", o.userInfo.nickname != null ? o.userInfo.nickname
                    : o.userInfo.name != null ? o.userInfo.name : "");
            if (o.userInfo.phone != null) customer.put("tel", o.userInfo.phone);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id); m.put("orderId", c.orderId); m.put("score", c.score);
            m.put("content", c.content); m.put("createTime", c.createTime);
            m.put("userInfo", customer); m.put("orderInfo", o);
            out.list.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- orders

    /** Fees from the route (or the straight line before any route) and the waits, per fee rules. */
    void recompute(Order o) {
        Detail t = o.orderDetail;
        double straight = t.endLat != 0 || t.endLon != 0 ? km(t.startLat, t.startLon, t.endLat, t.endLon) : 0;
        double base = fare(straight);
        long now = System.currentTimeMillis();
        for (Driver d : o.orderDriverList) {
            Route r = d.orderDriverRouteInfo;
            r.durationSurcharge = r.id != 0 ? fare(r.totalDistance) : base;
            r.distanceSurcharge = 0; // out-of-ring distance is not modelled
            long waited = d.waitDuration + (d.waitTime != 0 ? (now - d.waitTime) / 1000 : 0);
            double over = Math.ceil((waited - d.baseWaitDuration * 60) / 60.0);
            d.waitOutTimeSurcharge = over > 0 ? r2(over * fee.perWaitMin) : 0;
            d.income = r2(r.durationSurcharge + r.distanceSurcharge + d.waitOutTimeSurcharge);
            d.actualPaymentSum = r2(d.income - d.couponSum);
        }
        o.orderSum = o.orderDriverList.isEmpty() ? base : o.orderDriverList.get(0).income;
        o.actualPaymentSum = r2(o.orderSum - o.couponSum);
    }

    private double fare(double km) { return r2(fee.startPrice + Math.max(0, km - fee.startKm) * fee.perKm); }

    Order orderInfo(String id) {
        Order o = order(id);
        if (o.status < 10) recompute(o);
        return o;
    }

    Order createOrder(User driver, Double startLat, Double startLon, String startAddr, String startCity,
                      Double endLat, Double endLon, String endAddr, String endCity, int type, String tel,
                      Integer shopId, int authorType, String name, String makeTime) {
        if (startLat == null || startLon == null || startAddr == null || startAddr.isEmpty()) throw new ApiError("请选择出发地");
        Order o = new Order();
        long now = System.currentTimeMillis();
        String stamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date(now));
        do { o.id = stamp + String.format("%04d", ++seq % 10000); } while (findOrder(o.id) != null);
        o.status = 1; o.type = type; o.authorType = authorType; o.createTime = now;
        o.insuranceNo = "BX" + o.id; o.shopId = shopId == null ? 0 : shopId; o.makeTime = makeTime;
        Detail t = o.orderDetail;
        t.startLat = startLat; t.startLon = startLon;
        t.startAddr = startAddr; t.startLocationAddr = startCity;
        if (endLat != null && endLon != null) { t.endLat = endLat; t.endLon = endLon; }
        t.endAddr = endAddr; t.endLocationAddr = endCity; t.tel = tel;
        o.userInfo.name = name; o.userInfo.phone = tel;
        o.orderDriverList.add(newDriver(driver.id));
        orders.add(o);
        recompute(o);
        return o;
    }

    private Driver newDriver(int driverId) {
        Driver d = new Driver();
        d.driverId = driverId; d.status = 1; d.baseWaitDuration = fee.freeWait;
        return d;
    }

    Page<Order> orderList(String keyword, int pageNum, int type, Integer status, int userId, int pageSize, int requestType) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (entry(o, userId) == null || o.type != type || (status != null && o.status != status)) continue;
            boolean done = o.status == 10 || o.status == 11;
            if (requestType == 1 ? !done : done) continue;
            if (keyword != null && !keyword.isEmpty() && !(o.id.contains(keyword)
                    || (o.orderDetail.startAddr + "" + o.orderDetail.endAddr).contains(keyword))) continue;
            if (o.status < 10) recompute(o);
            list.add(o);
        }
        list.sort(NEWEST);
        return page(list, pageNum, pageSize);
    }

    void deleteOrder(String id) {
        Order o = order(id);
        if (o.status != 10 && o.status != 11) throw new ApiError("进行中的订单不能删除");
        orders.remove(o);
    }

    void updateOrderStatus(String id, int status, User caller) {
        Order o = order(id);
        if (o.status == 0) {
            if (status != 0 && status != 1) throw new ApiError("订单状态已变化，不能执行该操作");
            if (caller == null) throw new ApiError(401, "请先登录");
            Driver d = entry(o, caller.id);
            if (status == 1) {
                if (d == null) o.orderDriverList.add(d = newDriver(caller.id));
                d.status = 1; o.status = 1;
            } else {
                if (d != null) o.orderDriverList.remove(d);
                o.rejected.add(caller.id);
            }
        } else {
            int from = o.status;
            boolean ok = (from == 1 && status == 2) || (from == 2 && status == 3) || (from == 3 && status == 4) || (from == 4 && status == 10);
            if (!ok) throw new ApiError("订单状态已变化，不能执行该操作");
            Driver d = driverOf(o, caller);
            if (status == 10) { pay(o, d); return; }
            d.status = status; o.status = status;
        }
        recompute(o);
    }

    /** Cash paid: closes the wait and the route, fixes the fees, credits the driver. */
    private void pay(Order o, Driver d) {
        long now = System.currentTimeMillis();
        if (d.waitTime != 0) d.waitDuration += (int) ((now - d.waitTime) / 1000);
        d.isWait = 0; d.waitTime = 0; d.routeEnded = true;
        recompute(o);
        d.status = 10; o.status = 10; o.paymentType = 1; d.payTime = now;
        User u = user(d.driverId);
        u.balance = r2(u.balance + d.income);
        addBill(u.id, 0, "订单收入 " + o.id, d.income);
        u.empiric += fee.empiricPerOrder;
        addBill(u.id, 1, "完成订单 " + o.id, fee.empiricPerOrder);
    }

    void orderWait(String id, int isWait, int waitDuration, User caller) {
        Order o = order(id);
        if (o.status < 1 || o.status > 4) throw new ApiError("当前订单状态不能等待");
        Driver d = driverOf(o, caller);
        d.isWait = isWait == 1 ? 1 : 0;
        d.waitTime = isWait == 1 ? System.currentTimeMillis() : 0;
        d.waitDuration = Math.max(0, waitDuration);
        recompute(o);
    }

    void routeOrder(String id, int userId, double lat, double lon, int isStarting) {
        Order o = order(id);
        Driver d = entry(o, userId);
        if (d == null) throw new ApiError("您不是该订单的司机");
        if (isStarting == 1) d.routeEnded = false;
        else if (d.routeEnded) return; // late report after the trip ended
        long now = System.currentTimeMillis();
        Route r = d.orderDriverRouteInfo;
        if (r.id == 0) r.id = ++seq;
        if (!d.points.isEmpty()) {
            double[] last = d.points.get(d.points.size() - 1);
            r.totalDistance = Math.round((r.totalDistance + km(last[0], last[1], lat, lon)) * 1000) / 1000.0;
            r.totalDuration = r2((now - d.points.get(0)[2]) / 60000.0);
        }
        d.points.add(new double[]{lat, lon, now});
        if (isStarting == 2) d.routeEnded = true;
        User u = findUser(userId);
        if (u != null) { u.lat = lat; u.lon = lon; }
        if (o.status < 10) recompute(o);
    }

    void recordOrder(String id, String url) {
        if (url == null || url.isEmpty()) throw new ApiError("录音地址为空");
        order(id).recordUrl = url;
    }

    Map<String, Object> yugu(double startLat, double startLon, Integer driverId, User caller) {
        User u = driverId != null ? findUser(driverId) : caller;
        double dist = u != null && (u.lat != 0 || u.lon != 0) ? km(u.lat, u.lon, startLat, startLon) : 0;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("startDistance", r2(dist));
        m.put("startDuration", r2(dist / fee.speedKmh * 60));
        m.put("waitDuration", fee.freeWait);
        return m;
    }

    /** Waiting orders offered to a listening driver; isShow 1 once he has been shown the push. */
    Page<Map<String, Object>> pushList(int userId, int pageNum, int type, int pageSize) {
        User u = user(userId);
        List<Order> waiting = new ArrayList<>();
        if (u.status == 1) {
            for (Order o : orders) {
                if (o.status == 0 && o.type == type && !o.rejected.contains(userId) && entry(o, userId) == null) waiting.add(o);
            }
        }
        waiting.sort(NEWEST);
        Page<Order> p = page(waiting, pageNum, pageSize);
        Page<Map<String, Object>> out = new Page<>();
        out.pageNum = p.pageNum; out.isLastPage = p.isLastPage;
        for (Order o : p.list) {
            PushRec rec = pushByKey.get(o.id + "/" + userId);
            if (rec == null) {
                rec = new PushRec(); rec.id = ++seq; rec.orderId = o.id; rec.driverId = userId;
                pushByKey.put(o.id + "/" + userId, rec); pushById.put(rec.id, rec);
            }
            Detail t = o.orderDetail;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", rec.id);
            m.put("content", "新订单：" + t.startAddr + (t.endAddr != null ? "→" + t.endAddr : ""));
            m.put("isShow", rec.shown ? 1 : 0);
            m.put("countDown", fee.pushCountDown);
            m.put("orderInfo", o);
            rec.shown = true;
            out.list.add(m);
        }
        return out;
    }

    void updatePushStatus(int pushId, int status) {
        PushRec rec = pushById.get(pushId);
        if (rec == null) throw new ApiError("推送不存在");
        Order o = order(rec.orderId);
        if (status == 1) {
            Driver d = entry(o, rec.driverId);
            if (d != null && d.status >= 1) return;
            if (o.status != 0) throw new ApiError("订单已被其他司机接走");
            if (d == null) o.orderDriverList.add(d = newDriver(rec.driverId));
            d.status = 1; o.status = 1;
            recompute(o);
        } else if (status == 2) {
            o.rejected.add(rec.driverId);
        } else {
            throw new ApiError("状态错误");
        }
    }

    // ---------------------------------------------------------------- texts

    Xieyi xieyi(int type, String baseUrl) {
        for (Xieyi x : xieyi) {
            if (x.type != type) continue;
            Xieyi out = new Xieyi(); out.type = x.type; out.title = x.title;
            out.content = x.content == null ? null : x.content.replace("{base}", baseUrl);
            return out;
        }
        throw new ApiError("内容不存在");
    }

    private List<Notice> noticesNewest() {
        List<Notice> list = new ArrayList<>(notices);
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        return list;
    }

    List<Map<String, Object>> simpleNotices() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Notice n : page(noticesNewest(), 1, 3).list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", n.id); m.put("content", n.content);
            out.add(m);
        }
        return out;
    }

    Page<Notice> notifyList(int pageNum, int pageSize) { return page(noticesNewest(), pageNum, pageSize); }
}
