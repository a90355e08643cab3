/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class Transform {

	public void postScale(float sx, float sy, float sz) {
	}

	public void postRotate(float angle, float ax, float ay, float az) {
	}

	public void postTranslate(float tx, float ty, float tz) {
	}
}
