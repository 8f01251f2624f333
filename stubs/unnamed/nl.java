// Stand-in for the ads SDK's ad size (width, height in dp).
package unnamed;

public class nl {
    public nl(int width, int height) {
    }
}
