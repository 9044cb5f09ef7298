// Stands in for the Facebook SDK's CallbackManager: the activity passes its results to it, and it
// hands each to the handler registered for its request code (LoginManager.registerCallback
// registers the login's).
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Takes the results of one request code. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() { return new Registry(); }
    }

    /** The manager Factory.create() returns. */
    final class Registry implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler) { handlers.put(requestCode, handler); }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
