// Stand-in for the Facebook SDK's CallbackManager: Facebook sign-in needs the Facebook app or site,
// which cannot run here (see LoginManager). It hands the login activity result to the registered
// callback.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
