// Stand-in for the download library: told when the download completes, or fails.
package d.e;

public interface c_2 {
    void a();

    void a(a_2 error);
}
