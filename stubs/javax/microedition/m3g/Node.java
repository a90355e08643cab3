/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics): it keeps what the game sets and draws no 3D. */
package javax.microedition.m3g;

public abstract class Node {

	public void setTranslation(float x, float y, float z) {
	}
}
