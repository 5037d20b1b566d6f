package shopstub;

/** Stub shop API: the app version and its file (UpdateApp). */
final class AppApi {

    private AppApi() {
    }

    static void register(ShopServer s) {
    }
}
