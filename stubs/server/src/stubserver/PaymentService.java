package stubserver;

import com.zennono.hula.core.protobuf.general.General;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The payment ops (payment URL): 120 opens an order for store product "proid" and names the Play
 * product to buy (productNo); 124 verifies the Play purchase of an order ("poid") and credits its
 * diamonds or gold to the buyer, once per order and per purchase token. Products 1-6 are the Play
 * products diamond_N, worth N diamonds each, and 7-12 gold_N, worth N gold each.
 */
final class PaymentService implements Service {

    /** The store's products by id (1-12): Play product and price in dollars. */
    static final String[][] PRODUCTS = {{"diamond_60", "0.99"}, {"diamond_300", "4.99"}, {"diamond_980", "14.99"},
            {"diamond_1980", "29.99"}, {"diamond_3280", "49.99"}, {"diamond_6480", "99.99"}, {"gold_1000", "0.99"},
            {"gold_5000", "4.99"}, {"gold_15000", "14.99"}, {"gold_30000", "29.99"}, {"gold_50000", "49.99"},
            {"gold_100000", "99.99"}};

    /** What a Play product gives: N of diamond_N or gold_N. */
    static int count(String sku) {
        return Integer.parseInt(sku.substring(sku.indexOf('_') + 1));
    }

    private static final class Order {
        final int uid;
        final String sku;
        boolean paid;

        Order(int uid, String sku) {
            this.uid = uid;
            this.sku = sku;
        }
    }

    private final AtomicInteger mNextPoid = new AtomicInteger(5000);
    private final Map<Integer, Order> mOrders = new ConcurrentHashMap<>();
    /** Purchase tokens already credited. */
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    @Override
    public General.GeneralResponse handle(Req req) {
        switch (req.header) {
            case 120: return order(req);
            case 124: return verify(req);
        }
        return null;
    }

    private General.GeneralResponse order(Req req) {
        int proid = req.num("proid");
        if (proid < 1 || proid > PRODUCTS.length) return req.reply(FAILED, null);
        int poid = mNextPoid.incrementAndGet();
        mOrders.put(poid, new Order(req.user.uid, PRODUCTS[proid - 1][0]));
        return req.reply(OK, Json.obj("poid", poid, "productNo", PRODUCTS[proid - 1][0]));
    }

    /**
     * Fails unless the app reports a paid purchase (code "1") of an open order of this user, for
     * the order's product, with a purchase token not credited before. A failure report leaves the
     * order open: Play may still bring its purchase on a later login.
     */
    private General.GeneralResponse verify(Req req) {
        Order order = mOrders.get(req.num("poid"));
        String token = req.str("purchaseToken");
        synchronized (this) {
            if (!"1".equals(req.str("code")) || order == null || order.paid || order.uid != req.user.uid
                    || !order.sku.equals(req.str("productId")) || token.isEmpty() || !mTokens.add(token)) {
                return req.reply(FAILED, null);
            }
            order.paid = true;
        }
        Store.User user = req.user;
        synchronized (user) {
            if (order.sku.startsWith("gold_")) user.gold += count(order.sku);
            else user.diamond += count(order.sku);
        }
        return req.reply(OK, Json.obj("result", true, "diamond", user.diamond, "gold", user.gold));
    }
}
