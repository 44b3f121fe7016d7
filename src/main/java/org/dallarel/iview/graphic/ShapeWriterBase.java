/*
 * Declares the output operations that a shape stream writer must provide, one for each value kind
 * and its array form, plus lists, shapes, object ranges, layers and an end marker, each of which
 * may throw IOException. A subclass receives both the raw stream and a DataOutputStream at
 * construction and keeps them for all its writes. The model and its bag writer are attached
 * separately through setModel, so modelWriter and model stay null until that call.
 */
package org.dallarel.iview.graphic;

import android.graphics.Typeface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * This abstract class defines the methods that a stream writer object
 * must implement.
 * 
 */
abstract class ShapeWriterBase {
    GraphicModel model;
    ShapeObjectBagWriter modelWriter;
    RawOutputStream stream;
    DataOutputStream dataStream;
    boolean sharedObjects;

    /**
     * Only the two streams are set here; sharedObjects keeps its default false and the model
     * fields stay null until setModel.
     */
    ShapeWriterBase(RawOutputStream stream, DataOutputStream dataStream) {
        this.stream = stream;
        this.dataStream = dataStream;
    }

    /**
     * Stores the model and asks it for a new bag writer, so each call replaces the writer from any
     * earlier call; a null model throws NullPointerException on the createModelWriter call.
     */
    final void setModel(GraphicModel model) {
        this.model = model;
        modelWriter = model.createModelWriter();
    }
    
    abstract void writeBoolean(boolean value) throws IOException;
    abstract void writeBooleans(boolean[] values) throws IOException;
    abstract void writeEnd() throws IOException;
    abstract void writeEnumeration(Enumeration enumeration) throws IOException;
    abstract void writeFloat(float value) throws IOException;
    abstract void writeFloats(float[] values) throws IOException;
    abstract void writeInt(int value) throws IOException;
    abstract void writeInts(int[] values) throws IOException;
    abstract void writeIterator(ShapeIterator iterator) throws IOException;
    abstract void writeKeyword(String s) throws IOException;
    abstract void writeLayers(GraphicLayer[] layers) throws IOException;
    abstract void writeListEnd() throws IOException;
    abstract void writeListStart() throws IOException;
    abstract void writeObjectRange(ShapeObject[] shapes, int i, int j) throws IOException;
    abstract void writeObjects(ShapeObject[] shapes) throws IOException;
    abstract void writePoint(SimplePoint point) throws IOException;
    abstract void writePoints(SimplePoint[] points) throws IOException;
    abstract void writeRectangle(SimpleRectangle rect) throws IOException;
    abstract void writeRectangles(SimpleRectangle[] rects) throws IOException;
    abstract void writeShape(PersistentShape shape, boolean shapesAreObjects) throws IOException;
    abstract void writeShapeArray(PersistentShape[] shapes) throws IOException;
    abstract void writeShapeRange(PersistentShape[] shapes, int i, int j) throws IOException;
    abstract void writeShort(short value) throws IOException;
    abstract void writeShorts(short[] values) throws IOException;
    abstract void writeString(String s) throws IOException;
    abstract void writeStrings(String[] strings) throws IOException;
    abstract void writeTransform(Transform2D transform) throws IOException;
    abstract void writeTransforms(Transform2D[] transforms) throws IOException;
    abstract void writeTypeface(Typeface typeface) throws IOException;
    abstract void writeTypefaces(Typeface[] typefaces) throws IOException;
}
