/*
 * Base activity for the game: it publishes itself as the static current instance and creates the
 * notification channel. It then loads the in-app product catalogue from a raw JSON resource into
 * mIProducts, where getIProduct() looks entries up by SKU. On resume it moves input focus back to
 * the Axmol GL surface. On destroy it clears the static reference only if it still points at this
 * instance. scheduleNotif() saves notification text in shared preferences, which
 * GeneralNotifManager's receiver reads back when the alarm fires.
 */
package games.spearmint.connectanimal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.axmol.lib.AxmolGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameActivity extends BaseGameActivity {
    private static GameActivity mGameActivity;

    protected ArrayList<IProduct> mIProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate() so getActivity() already returns this instance while
        // the base class sets itself up.
        mGameActivity = this;
        super.onCreate(savedInstanceState);

        // Create channel for general notifications
        GeneralNotifManager.createNotifChannel(this);

        loadBillingProducts();
    }

    /**
     * Each array element must carry sku, title, consumable, type and price. A missing key or
     * malformed JSON throws, and the exception is caught and printed. Products added before the
     * failure stay in the list.
     */
    private void loadBillingProducts() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.products);

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            String jsonString = new String(buffer, StandardCharsets.UTF_8);
            JSONArray products = new JSONArray(jsonString);

            for (int i = 0, count = products.length(); i < count; i++) {
                JSONObject product = products.getJSONObject(i);

                // index is the 1-based array position, so the first element gets 1 and the third
                // gets 3.
                IProduct iProduct = new IProduct(i + 1, product.getString("sku"), product.getString("title"),
                        product.getBoolean("consumable"), product.getString("type"), product.getDouble("price"));
                mIProducts.add(iProduct);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Linear scan with a case-insensitive match. With duplicate SKUs the earliest entry wins, and
     * an unknown or null SKU yields null.
     */
    protected IProduct getIProduct(String _sku) {
        for (IProduct product : mIProducts) {
            if (product.sku.equalsIgnoreCase(_sku)) {
                return product;
            }
        }
        return null;
    }

    public static GameActivity getActivity() {
        return mGameActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests focus whenever the game surface is not the focused view, including when nothing
        // holds focus.
        if( getCurrentFocus() != AxmolGLSurfaceView.getInstance() ) AxmolGLSurfaceView.getInstance().requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getActivity() returns null unless a newer instance has already registered
        // itself, and callers are expected to check for it.
        if (mGameActivity == this) mGameActivity = null;
    }

    public void scheduleNotif(final int type, final String title, final String text, final int numHours) {
        // The file name and the three keys must match those read in
        // GeneralNotifManager.onReceive(). Each call overwrites the previous values, so only one
        // notification text is stored at a time.
        SharedPreferences pref = getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();

        prefEditor.putString("push_title", title);
        prefEditor.putString("push_txt", text);
        prefEditor.putInt("push_type", type);
        prefEditor.apply();

        // Cancelling first clears any alarm still pending, so the newest delay takes its place.
        GeneralNotifManager.cancelNotif(this);
        GeneralNotifManager.scheduleNotif(this, numHours);
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    @Override
    public double getDeviceRam() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes and 1073741824 is 2^30, so 4294967296 bytes reports 4.0. The
            // method returns 0 when the service is unavailable.
            return memoryInfo.totalMem / 1073741824.0;
        }
        return 0;
    }
}
