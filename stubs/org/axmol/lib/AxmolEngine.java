// Stand-in for the Axmol engine's Java side. There is no GL thread here: runOnGLThread posts the
// runnable to the main looper.
package org.axmol.lib;

import android.os.Handler;
import android.os.Looper;

public class AxmolEngine {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
