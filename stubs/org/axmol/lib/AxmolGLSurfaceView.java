// Stand-in for the Axmol engine's view: a plain focusable view, no renderer.
package org.axmol.lib;

import android.content.Context;
import android.view.View;

public class AxmolGLSurfaceView extends View {
    private static AxmolGLSurfaceView sInstance;

    public AxmolGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static AxmolGLSurfaceView getInstance() {
        return sInstance;
    }
}
