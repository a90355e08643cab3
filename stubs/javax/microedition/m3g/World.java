/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class World {

	Background background;

	public void addChild(Node child) {
	}

	public void removeChild(Node child) {
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public void setActiveCamera(Camera camera) {
	}

	public int animate(int worldTime) {
		return 0;
	}
}
