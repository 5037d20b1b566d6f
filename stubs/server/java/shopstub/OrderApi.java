package shopstub;

/** Stub shop API: orders, order counts, addresses, regions. */
final class OrderApi {

    private OrderApi() {
    }

    static void register(ShopServer s) {
    }
}
