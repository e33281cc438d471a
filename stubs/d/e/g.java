// Stand-in for the download library that FirstActivity calls (not served by any registry):
// its entry point. g.a(url, dirPath, fileName) makes a request that downloads url into
// dirPath/fileName.
package d.e;

import d.e.r.a_2;

public class g {
    public static a_2 a(String url, String dirPath, String fileName) {
        return new a_2(url, dirPath, fileName);
    }
}
