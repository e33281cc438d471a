// Stand-in for the download library: told when a download starts.
package d.e;

public interface f {
    void a();
}
