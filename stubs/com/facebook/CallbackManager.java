// Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): there is no Facebook app or
// account on this machine, so a login is cancelled at once and no request leaves the device.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
