// Stand-in for the advertising-ID info of Google Play services (not on these machines).
package adinfo;

public class AdIdInfo {
    public final String id;

    public AdIdInfo(String id) {
        this.id = id;
    }
}
