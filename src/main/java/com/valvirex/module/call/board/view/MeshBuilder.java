/*
 * Collects mesh data in preallocated arrays: three floats per vertex, four per colour and one
 * short per mesh-relative index. writeTo then copies everything added so far into caller-supplied
 * NIO buffers.
 */
package com.valvirex.module.call.board.view;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshBuilder {
    private float[] vertices;
    private float[] colors;

    private short[] indices;
    private short[] remappedIndices;

    private int vertexCursor = 0;
    private int colorCursor = 0;
    private int indexCursor = 0;

    private float width = 1.0f;

    public MeshBuilder(int maxPoints, float width) {

        // Capacity is fixed here. For example, maxPoints 100 gives 108 segments, 1080 vertices
        // (3240 vertex floats, 4320 colour floats) and 2592 indices; the add methods do no bounds
        // checks, so exceeding this throws ArrayIndexOutOfBoundsException.
        int maxSegments = maxPoints + 8;
        int maxVertices = maxSegments * 10;

        vertices = new float[maxVertices * 3];
        colors = new float[maxVertices * 4];
        int maxIndices = maxSegments * 24;
        indices = new short[maxIndices];
        remappedIndices = new short[maxIndices];

        vertexCursor = 0;
        colorCursor = 0;
        indexCursor = 0;

        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void addVertex(Vec2f point) {
        vertices[vertexCursor++] = point.x;
        vertices[vertexCursor++] = point.y;
        vertices[vertexCursor++] = 0;
    }

    public void writeTo(FloatBuffer vertexBuffer, FloatBuffer colorBuffer, ShortBuffer indexBuffer){

        // The buffer position counts floats, so dividing by three gives the number of vertices
        // already written; with 30 floats present, a mesh index of 0 becomes 10.
        short startIndex = (short)(vertexBuffer.position() / 3);

        // indices are relative to this mesh; shift them past the vertices already in the buffer
        for (int i = 0; i < indexCursor; i++) {
            remappedIndices[i] = (short)(indices[i] + startIndex);
        }

        // The cursors are not reset, so a second call writes the same data again.
        vertexBuffer.put(vertices, 0, vertexCursor);
        colorBuffer.put(colors, 0, colorCursor);
        indexBuffer.put(remappedIndices, 0, indexCursor);
    }

    public void addIndex(short index) {
        indices[indexCursor++] = index;
    }

    public void addColor(float[] color) {
        colors[colorCursor++] = color[0];
        colors[colorCursor++] = color[1];
        colors[colorCursor++] = color[2];
        colors[colorCursor++] = color[3];
    }
}
