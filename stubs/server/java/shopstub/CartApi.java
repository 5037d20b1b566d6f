package shopstub;

/** Stub shop API: cart, cart send prices, coupons, save order, payment paths. */
final class CartApi {

    private CartApi() {
    }

    static void register(ShopServer s) {
    }
}
