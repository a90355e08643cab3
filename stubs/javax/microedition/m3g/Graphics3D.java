/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

	private static final Graphics3D instance = new Graphics3D();

	private Graphics target;

	public static Graphics3D getInstance() {
		return instance;
	}

	public static Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		properties.put("supportPerspectiveCorrection", Boolean.TRUE);
		return properties;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	/* Clears the target to the World's background colour, so that old frames do not stay under the 2D text. */
	public void render(World world) {
		target.setColor(world.background == null ? 0 : world.background.color & 0xffffff);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
	}

	public void releaseTarget() {
		target = null;
	}
}
