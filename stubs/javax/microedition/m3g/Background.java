/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class Background {

	int color;

	public void setColor(int argb) {
		color = argb;
	}

	public void setImage(Image2D image) {
	}

	public void setImageMode(int modeX, int modeY) {
	}

	public void setCrop(int x, int y, int width, int height) {
	}
}
