package shopstub;

/** Stub shop API: goods detail, send price, follows, store pages. */
final class GoodsApi {

    private GoodsApi() {
    }

    static void register(ShopServer s) {
    }
}
