/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics), which no package serves: it draws no 3D. */
package javax.microedition.m3g;

public class Mesh extends Node {

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
	}

	public void setAppearance(int index, Appearance appearance) {
	}

	public void setTransform(Transform transform) {
	}

	public void setRenderingEnable(boolean enable) {
	}

	public void setAlphaFactor(float alphaFactor) {
	}
}
