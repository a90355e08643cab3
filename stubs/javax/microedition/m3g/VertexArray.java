/* Stand-in for the JSR-184 renderer (Mobile 3D Graphics): it keeps what the game sets and draws no 3D. */
package javax.microedition.m3g;

public class VertexArray {

	public VertexArray(int numVertices, int numComponents, int componentSize) {
	}

	public void set(int firstVertex, int numVertices, short[] values) {
	}
}
