// Stand-in for the Axmol engine's activity: it builds the frame layout that holds the engine
// view. Only the members the project calls.
package org.axmol.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AxmolActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private AxmolGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new AxmolGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public AxmolGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
