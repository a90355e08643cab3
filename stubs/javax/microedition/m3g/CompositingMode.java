/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class CompositingMode {

	public void setBlending(int mode) {
	}
}
