// Stand-in for the games sign-in helper (lib.app.games.helper.GameHelper over the Google Play games
// sign-in service), which cannot be had here: there is no sign-in service, so every connection
// attempt reports a failed sign-in to the listener.
package lib.app.games.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final int clients;
    private boolean debugLog;
    private boolean googlePlusLoggedIn;
    private GameHelperListener listener;
    private boolean connecting;

    public GameHelper(Activity activity, int clientsToUse) {
        this.clients = clientsToUse;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setGooglePlusLoggedIn(boolean loggedIn) {
        googlePlusLoggedIn = loggedIn;
    }

    public boolean isGooglePlusLoggedIn() {
        return googlePlusLoggedIn;
    }

    public void setListener(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Tries to sign in; without a sign-in service the attempt fails
     */
    public void connect(Activity activity) {
        connecting = true;
        log("connect, clients " + clients);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                googlePlusLoggedIn = false;
                if (listener != null) {
                    listener.onSignInFailed();
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        log("disconnect");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d("GameHelper", msg);
        }
    }
}
