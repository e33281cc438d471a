// Stand-in for the download library: told when a download pauses (this one never pauses).
package d.e;

public interface d_2 {
    void onPause();
}
