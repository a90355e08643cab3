/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class Camera extends Node {

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
	}

	public void postRotate(float angle, float ax, float ay, float az) {
	}
}
