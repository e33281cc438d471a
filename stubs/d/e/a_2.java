// Stand-in for the download library: the error a failed download reports.
package d.e;

public class a_2 {
}
