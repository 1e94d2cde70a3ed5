// Stand-in for the spot-ad listener of the ad SDK in sd.we.yu.normal (Youmi), which the app knows only as sd.we.yu.normal.b.a.
package sd.we.yu.normal.b;

public abstract class a {
    // shown
    public abstract void a();

    // video playing or not
    public abstract void a(boolean isPlaying);

    // failed
    public abstract void b();

    // closed
    public abstract void c();
}
