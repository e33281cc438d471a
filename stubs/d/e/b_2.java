// Stand-in for the download library: the cancel listener (this one is never cancelled).
package d.e;

public interface b_2 {
}
