/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics): it keeps what the game sets and draws no 3D. */
package javax.microedition.m3g;

public class CompositingMode {

	public void setBlending(int mode) {
	}
}
