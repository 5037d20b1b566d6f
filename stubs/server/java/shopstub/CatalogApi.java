package shopstub;

/** Stub shop API: home, categories, goods pages, search, hot keywords. */
final class CatalogApi {

    private CatalogApi() {
    }

    static void register(ShopServer s) {
    }
}
