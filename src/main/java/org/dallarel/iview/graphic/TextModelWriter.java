/*
 * Writes a graphic model as indented, human-readable text: each primitive becomes its decimal or
 * quoted string form, and arrays and shape lists become bracketed, comma-separated lists. Shapes
 * and typefaces are labelled the first time they are written ("DEF obj_0", "DEF font_0") and
 * referred back to afterwards ("USE obj_0"), using the two Vectors as per-writer tables whose
 * positions are the label numbers. Nesting is tracked by indentLevel: list and shape writers raise
 * it before their contents and lower it before the closing mark, and writeEnd turns the current
 * level into a newline plus indentation.
 */
package org.dallarel.iview.graphic;

import android.graphics.Typeface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

final class TextModelWriter extends ShapeWriterBase
{
    private final static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
    '6', '7', '8', '9', 'A', 'B', 'C', 'D',
    'E', 'F' };


    /**
     * Shapes already given a DEF label in this writer; a shape's index here is the number in its
     * obj_ label.
     */
    private Vector writtenShapes;
    /**
     * Typefaces already given a DEF label in this writer; a typeface's index here is the number in
     * its font_ label.
     */
    private Vector writtenTypefaces;

    /**
     * Number of two-space units writeEnd emits after each newline.
     */
    private int indentLevel = 0;

    TextModelWriter(RawOutputStream stream,DataOutputStream dataStream)
    { 
    	super(stream,dataStream);
        // Each writer starts with empty tables, so DEF numbering starts at 0 for every writer
        // instance.
        writtenShapes = new Vector();
        writtenTypefaces = new Vector();
    }

    @Override
    final void writeEnd() throws IOException
    {
        dataStream.writeChars("\n");
        // Indentation depends on the level at call time, so callers lower indentLevel before the
        // final writeEnd to place a closing bracket one level out.
        for (int i = 0; i < indentLevel; i++)
            dataStream.writeChars("  ");
    }

    private static char hexDigit(int i)
    {
        // Masking with 15 keeps the index within the 16-entry table whatever value is passed.
        return HEX_DIGITS[i & 15];
    }

    @Override
    final void writeFloat(float f) throws IOException {
		dataStream.writeChars(String.valueOf(f));
	}

    private void writeFloatValue(float f) throws IOException
    {
    	dataStream.writeChars(String.valueOf(f));
    }

    @Override
    final void writeIterator(ShapeIterator shapeiterator) throws IOException
    {
        dataStream.writeChars("[ ");

        indentLevel++;
        // The loop's update clause calls writeEnd after every element, so each element ends on its
        // own line, while " , " is written only when another element follows.
        for (; shapeiterator.hasNext(); writeEnd())
        {
			stream.write(shapeiterator.next());
            if (shapeiterator.hasNext())
            	dataStream.writeChars(" , ");
        }

        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeListStart() throws IOException
    {
        // The level is reset to zero, so the model block starts unindented even if earlier output
        // left indentLevel changed.
        indentLevel = 0;
        dataStream.writeChars("org.dallarel.iview.graphic.GraphicModel {");
        indentLevel++;
        writeEnd();
        // The model writes its own contents back through the same stream, which dispatches to the
        // typed write methods of this writer.
        model.writeState(stream);
    	// The level is lowered without a writeEnd, so the closing brace follows the model's last
    	// output directly.
    	indentLevel--;
    	dataStream.writeByte('}');
    }

    @Override
    final void writeShape(PersistentShape shape, boolean flag)
    throws IOException {
        // Vector.indexOf compares with equals, so a shape equal to one already written is emitted
        // as a USE reference instead of being written again.
        int i = writtenShapes.indexOf(shape);
        if (i != -1)
        {
        	dataStream.writeChars("USE obj_" + i);
        }
        else
        {
        	// The label number is the table size before the add, so it equals the index the shape
        	// gets; for example the third new shape is written as DEF obj_2 and later as USE
        	// obj_2.
        	dataStream.writeChars("DEF obj_" + writtenShapes.size() + " ");
        	writtenShapes.add(shape);
        	dataStream.writeChars(shape.getClass().getName());
        	dataStream.writeChars(" { ");
        	indentLevel++;
        	writeEnd();
        	// The model writer's before and after hooks run only when flag is true and a model
        	// writer is set; the array, range and enumeration writers pass false and skip them.
        	if(flag && modelWriter != null)
        		modelWriter.beforeWriteObject((ShapeObject)shape, model, stream);
        	shape.write(stream);
        	if(flag && modelWriter != null)
        		modelWriter.afterWriteObject((ShapeObject)shape, model, stream);
        	indentLevel--;
        	dataStream.writeChars(" }");
        }
    }

    @Override
    final void writePoint(SimplePoint simplepoint) throws IOException {
        writeFloatValue(simplepoint.x);
        dataStream.writeByte(' ');
        writeFloatValue(simplepoint.y);
    }

    @Override
    final void writeRectangle(SimpleRectangle simplerectangle) throws IOException {
        writeFloatValue(simplerectangle.x);
        dataStream.writeByte(' ');
        writeFloatValue(simplerectangle.y);
        dataStream.writeByte(' ');
        writeFloatValue(simplerectangle.width);
        dataStream.writeByte(' ');
        writeFloatValue(simplerectangle.height);
    }

    @Override
    final void writeTransform(Transform2D transform)
    throws IOException {
        writeFloat(transform.getx11());
        dataStream.writeByte(' ');
        writeFloat(transform.getx12());
        dataStream.writeByte(' ');
        writeFloat(transform.getx21());
        dataStream.writeByte(' ');
        writeFloat(transform.getx22());
        dataStream.writeByte(' ');
        writeFloat(transform.getx0());
        dataStream.writeByte(' ');
        writeFloat(transform.gety0());
    }

    @Override
    final void writeInt(int i) throws IOException {
        dataStream.writeChars(String.valueOf(i));
        dataStream.writeByte(' ');
    }

    @Override
    final void writeTypeface(Typeface typeface) throws IOException {
        int i = writtenTypefaces.indexOf(typeface);
        if (i != -1) {
        	dataStream.writeChars("USE font_" + i);
        } else {
        	dataStream.writeChars("DEF font_" + writtenTypefaces.size() + " ");
        	writtenTypefaces.add(typeface);
        	// Style 0 is labelled PLAIN and style 1 BOLD; every other style value, including 2 and
        	// 3, falls to the ITALIC label, with the numeric style and isBold written alongside.
        	if(typeface.getStyle() == 0){	
        		dataStream.writeChars("\"" + typeface.getStyle() + "\" " + "PLAIN " + typeface.isBold());
            }else if(typeface.getStyle() == 1){
            	dataStream.writeChars("\"" + typeface.getStyle() + "\" " + "BOLD " + typeface.isBold());
            }else{
            	dataStream.writeChars("\"" + typeface.getStyle() + "\" " + "ITALIC "+ typeface.isBold());
            } 
        }
    }

    @Override
    final void writeString(String s)
    throws IOException
    {
        // Output is wrapped in double quotes, with tab, newline, carriage return, quote and
        // backslash written as two-character backslash escapes.
        int i = s.length();
        dataStream.writeByte('"');
        for (int j = 0; j < i; j++)
        {
            char c = s.charAt(j);
            switch (c) {
            case '\t':
                dataStream.writeByte('\\');
            dataStream.writeByte('t');
            break;

            case '\n':
                dataStream.writeByte('\\');
            dataStream.writeByte('n');
            break;

            case '\r':
                dataStream.writeByte('\\');
            dataStream.writeByte('r');
            break;

            case '"':
                dataStream.writeByte('\\');
            dataStream.writeByte('"');
            break;

            case '\\':
                dataStream.writeByte('\\');
            dataStream.writeByte('\\');
            break;

            default:
                if(c < ' ' || c >= '\177') {
                    dataStream.writeByte('\\');
                    dataStream.writeByte('u');
                    dataStream.writeByte(hexDigit(c >> 12 & 15));
                    dataStream.writeByte(hexDigit(c >> 8 & 15));
                    dataStream.writeByte(hexDigit(c >> 4 & 15));
                    dataStream.writeByte(hexDigit(c & 15));
                    break;
                }
            // Reached for printable ASCII characters, which are written unchanged.
            dataStream.writeByte(c);
            break;
            }
        }

        dataStream.writeByte('"');
    }

    @Override
    final void writeEnumeration(Enumeration enumeration) throws IOException
    {
        dataStream.writeChars("[ ");
        indentLevel++;
        for (; enumeration.hasMoreElements(); writeEnd())
        {
            // Enumeration elements are cast to PersistentShape, so every element must be one; they
            // go through writeShape with hooks disabled.
            writeShape((PersistentShape)enumeration.nextElement(), false);
            if (enumeration.hasMoreElements())
            	dataStream.writeChars(" , ");
        }

        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeShort(short s) throws IOException {
        dataStream.writeChars(String.valueOf(s));
    }

    @Override
    final void writeBoolean(boolean flag)
    throws IOException {
    	if(flag)
    		dataStream.writeChars("true");
    	else
    		dataStream.writeChars("false");
    	
    }

    @Override
    final void writeFloats(float values[])
    throws IOException {
        // A null array is written as an empty list "[  ] " rather than raising an error; the other
        // array writers below follow the same rule.
        dataStream.writeChars("[ ");
        if(values != null) {
            for(int i = 0; i < values.length; i++) {
                writeFloatValue(values[i]);
                if(i < values.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeObjects(ShapeObject shapes[])
    throws IOException
    {
        // Unlike writeShapeArray, elements go through stream.write rather than writeShape
        // directly.
        dataStream.writeChars("[ ");
        indentLevel++;
        writeEnd();
        if (shapes != null)
        {
            for (int i = 0; i < shapes.length; i++)
            {
				stream.write(shapes[i]);
                if (i < shapes.length - 1)
                	dataStream.writeChars(" , ");
                writeEnd();
            }

        }
        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeObjectRange(ShapeObject shapes[], int i, int j) throws IOException
    {
        dataStream.writeChars("[ ");
        // The range is inclusive at both ends, so i=2 and j=4 write three objects; if i is greater
        // than j the loop body never runs and only empty brackets are written.
        for (indentLevel++; i <= j; writeEnd())
        {
			stream.write(shapes[i]);
            if (i != j)
            	dataStream.writeChars(" , ");
            i++;
        }

        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeLayers(GraphicLayer layers[])
    throws IOException
    {
        dataStream.writeChars("Layers [");
        indentLevel++;
        writeEnd();
        // With sharedObjects set only the last layer is written; otherwise every layer except the
        // last is written, so three layers produce layers 0 and 1 separated by one comma.
        if (sharedObjects)
        {
        	dataStream.writeChars("org.dallarel.iview.graphic.GraphicLayer {");
            indentLevel++;
            writeEnd();
            layers[layers.length - 1].writeState(stream);
            indentLevel--;
            dataStream.writeByte('}');
        } else
        {
            int i = layers.length - 1;
            for (int j = 0; j < i; j++)
            {
            	dataStream.writeChars("org.dallarel.iview.graphic.GraphicLayer {");
                indentLevel++;
                writeEnd();
                layers[j].writeState(stream);
                indentLevel--;
                dataStream.writeByte('}');
                // i is the count of layers written here, so the comma is placed between them and
                // not after the last one.
                if (j < i - 1)
                	dataStream.writeChars(" , ");
            }

        }
        indentLevel--;
        dataStream.writeByte(']');
    }

    @Override
    final void writeShapeArray(PersistentShape shapes[])
    throws IOException {
        dataStream.writeChars("[ ");
        indentLevel++;
        writeEnd();
        if (shapes != null)
        {
            for (int i = 0; i < shapes.length; i++)
            {
                // Passing false skips the model writer hooks for these shapes while still applying
                // DEF/USE labelling.
                writeShape(shapes[i], false);
                if (i < shapes.length - 1)
                {
                	dataStream.writeChars(" , ");
                }
                writeEnd();
            }

        }
        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeShapeRange(PersistentShape shapes[], int i, int j) throws IOException
    {
        dataStream.writeChars("[ ");
        indentLevel++;
        // Same inclusive range rule as writeObjectRange, but each element goes through writeShape
        // with hooks disabled.
        for (; i <= j; writeEnd())
        {
            writeShape(shapes[i], false);
            if (i != j)
            {
            	dataStream.writeChars(" , ");
            }
            i++;
        }

        indentLevel--;
        writeEnd();
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writePoints(SimplePoint points[]) throws IOException {
        dataStream.writeChars("[ ");
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                writePoint(points[i]);
                if (i < points.length - 1)
                	dataStream.writeChars(" , ");
            }
        }

        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeRectangles(SimpleRectangle rects[]) throws IOException {
        dataStream.writeChars("[ ");
        if (rects != null) {
            for (int i = 0; i < rects.length; i++) {
                writeRectangle(rects[i]);
                if (i < rects.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeTransforms(Transform2D transforms[]) throws IOException {
        dataStream.writeChars("[ ");
        if (transforms != null) {
            for (int i = 0; i < transforms.length; i++) {
                writeTransform(transforms[i]);
                if (i < transforms.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeInts(int values[])
    throws IOException {
        dataStream.writeChars("[ ");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // writeInt already appends a space after each number, so elements read like "1  ,
                // 2 ", unlike the float and short lists.
                writeInt(values[i]);
                if (i < values.length - 1)
                	dataStream.writeChars(" , ");
            }

        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeTypefaces(Typeface typefaces[]) throws IOException {
        dataStream.writeChars("[ ");
        if (typefaces != null) {
            for (int i = 0; i < typefaces.length; i++) 
            {
                writeTypeface(typefaces[i]);
                if (i < typefaces.length - 1)
                	dataStream.writeChars(" , ");
            }

        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeStrings(String strings[])
    throws IOException {
        dataStream.writeChars("[ ");
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                writeString(strings[i]);
                if (i < strings.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeShorts(short values[])
    throws IOException {
        dataStream.writeChars("[ ");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                writeShort(values[i]);
                if (i < values.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeBooleans(boolean values[])
    throws IOException {
        dataStream.writeChars("[ ");
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                writeBoolean(values[i]);
                if (i < values.length - 1)
                	dataStream.writeChars(" , ");
            }
        }
        dataStream.writeChars(" ] ");
    }

    @Override
    final void writeKeyword(String s) throws IOException{
        // The trailing space separates the keyword from the value written next.
        dataStream.writeChars(s + " ");
    }

    @Override
    final void writeListEnd() throws IOException
    {
    	dataStream.writeChars("#OpenView Views Java " + String.valueOf(1.0F) + "\n");
        // modelWriter is dereferenced without a null check, so it must be set before the list end
        // is written.
        dataStream.writeChars("#Reader : " + modelWriter.readerClassName() + "\n");
    }
}
