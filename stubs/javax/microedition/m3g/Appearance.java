/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class Appearance {

	public void setCompositingMode(CompositingMode compositingMode) {
	}

	public void setPolygonMode(PolygonMode polygonMode) {
	}

	public void setTexture(int index, Texture2D texture) {
	}

	public void setLayer(int layer) {
	}
}
