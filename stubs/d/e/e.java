// Stand-in for the download library: told of the download's progress.
package d.e;

public interface e {
    void a(j progress);
}
