package shopstub;

/** Stub shop API: users, SMS codes, passwords, avatar upload, about, feedback. */
final class AccountApi {

    private AccountApi() {
    }

    static void register(ShopServer s) {
    }
}
