// Stand-in for the spot-ad manager of the ad SDK in sd.we.yu.normal (Youmi), which the app knows only as sd.we.yu.normal.b.b: a spot ad asked for is shown, then closed.
package sd.we.yu.normal.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b {
    private static b instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int volume;

    public static synchronized b a(Context context) {
        if (instance == null)
            instance = new b();
        return instance;
    }

    // Whether a spot ad is on the screen (the caller's Back key then waits). The stand-in closes
    // each spot ad right after showing it, so none stays.
    public boolean a() {
        return false;
    }

    // the sound volume of the ads
    public void a(int volume) {
        this.volume = volume;
    }

    // loads and shows a spot ad
    public void a(Context context, final a listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
                listener.c();
            }
        });
    }

    // releases the manager (the stand-in holds nothing)
    public void b() {
    }
}
