// Stand-in for the download library: a download's progress, bytes so far (a) of the total (b).
package d.e;

public class j {
    public final long a;
    public final long b;

    public j(long a, long b) {
        this.a = a;
        this.b = b;
    }
}
