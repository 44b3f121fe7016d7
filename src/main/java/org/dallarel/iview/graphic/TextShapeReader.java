/*
 * Reads shape data from tokenizer output into primitives, arrays, points, rectangles, transforms,
 * strings and shapes. Every list reader follows the same steps: skipStartBracket consumes the
 * opening token, hasMoreItems checks for ']', the element reader consumes one item, and
 * skipEndBracket looks at what follows. Primitive lists fill a 20-slot buffer that doubles when
 * full and then copy it to the exact count. Object lists collect into the shared items Vector.
 * Shapes use a DEF name, a class name and a braced body to register a definition, and USE name to
 * fetch one, with readShape passing IOException on.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

/**
 * Reads shape values from text tokens. A list is one start token, then items, until a ']' token
 * ends it. Tokenizer exceptions are swallowed, so a failed read returns whatever value the
 * tokenizer last held; only hasMoreItems throws them on, so that a list cannot go on forever.
 */
final class TextShapeReader extends ShapeReaderBase {
    /**
     * Scratch list shared by readIgnoredIntegers, readPoints, readRectangles, readStrings and
     * readTransforms. Each of them clears it first, so one such read must finish before another
     * starts.
     */
    private Vector items = new Vector();
    private Tokenizer tokenizer;


    TextShapeReader(RawInputStream stream, ShapeObjectBag bag, ShapeObjectBagReader bagReader, Tokenizer tokenizer) {
        super(stream, bag, bagReader);
        this.tokenizer = tokenizer;
    }

    /**
     * Consumes one token. A ']' token ends the list and stays consumed. Any other token is
     * pushed back, so the item reader sees it. A read error is thrown as an UncheckedIOException.
     */
    private boolean hasMoreItems() {
        int i = 0;
        try {
        	i = tokenizer.nextToken();
        } catch (IOException e) {
        	throw new UncheckedIOException(e);
        }
                
        // The token code is compared with the character value of ']', so a closing bracket must
        // come back from the tokenizer as its own character code for the list to end.
        if (i != ']') {
        	tokenizer.pushBack();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reads one token after each item. A ']' token is pushed back so hasMoreItems can consume
     * it and end the list. Any other token stays consumed.
     */
    private void skipEndBracket() {
        // Starts at 0, so a swallowed read error leaves i unequal to ']' and nothing is pushed
        // back.
        int i = 0;
        try {
        	i = tokenizer.nextToken();
        } catch (Exception e) {}
    	
    	if (i == ']') {
    		tokenizer.pushBack();
    	}
    }

    @Override
    final boolean readBoolean() {
        // Any word other than true or false, in any case, gives false. After a failed read the
        // test runs on the stringValue left by the previous token.
        boolean flag = false;
        try {
        	tokenizer.nextToken();
        } catch (Exception e) {}
        
        if (tokenizer.stringValue.equalsIgnoreCase("true")) {
            flag = true;
        } else if (tokenizer.stringValue.equalsIgnoreCase("false")) {
            flag = false;
        }
        return flag;
    }

    @Override
    final boolean[] readBooleans() {
    	// Starts with 20 slots. The 21st value doubles the buffer to 40, the 41st doubles it to
    	// 80, and so on.
    	boolean[] values = new boolean[20];
        int i = 0;
        
        skipStartBracket();
       	while(hasMoreItems()) {
       		boolean value = readBoolean();
            if(i == values.length) {
            	boolean[] grown = new boolean[values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            
            skipEndBracket();
        }
       	
    	// Trims to the number actually read. An empty list such as "[ ]" gives a zero-length
    	// array.
    	boolean[] result = new boolean[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }

    
    @Override
    final int readIgnoredInt() {
        // Calls readInt four times and discards the values. Because readInt pushes back any token
        // that is not a -2 token, only such tokens are consumed here.
        readInt();
        readInt();
        readInt();
        try {
        	readInt();
        } catch (Exception e) {}
        return 0;
    }

    @Override
    final Integer[] readIgnoredIntegers() {
        items.clear();
        
        skipStartBracket();
        while (hasMoreItems()) {
            readIgnoredInt();
            // Each ignored item adds a zero placeholder, so the returned length equals the number
            // of items in the list.
            items.addElement(new Integer(0));
            skipEndBracket();
        }
        
        Integer integers[] = new Integer[items.size()];
        items.copyInto(integers);
        
        return integers;
    }

    @Override
    final float readFloat() {
        try {
        	tokenizer.nextToken();
        } catch (Exception e) {}
        return tokenizer.numberValue;
    }

    @Override
    final float[] readFloats() {
    	float[] values = new float[20];
        int i = 0;
        
        skipStartBracket();
       	while(hasMoreItems()) {
       		float value = readFloat();
            if(i == values.length) {
                float[] grown = new float[ values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            
            skipEndBracket();
        }
       	
        float[] result = new float[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }
    
    @Override
    final void expectString(String s) {
    	int i = 0;
    	try {
    		i = tokenizer.nextToken();
    	} catch(Exception e) {}
        // Only a -3 token whose stringValue equals s stays consumed. Any other token is pushed
        // back for the next reader, and a mismatch raises no error.
        if(i != -3 || !tokenizer.stringValue.equals(s))
            tokenizer.pushBack();
    }
    
    /**
     * Reads the same way as readFloat. This is the reader used for point and rectangle
     * coordinates.
     */
    @Override
    final float readScalar() {
        try {
        	tokenizer.nextToken();
        } catch(Exception e) {}
        return tokenizer.numberValue;
    }

    @Override
    final float[] readScalars() {
    	float[] values = new float[20];
        int i = 0;
        
        skipStartBracket();
       	while(hasMoreItems()) {
       		float value = readScalar();
            if(i == values.length) {
                float[] grown = new float[ values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            skipEndBracket();
        }
       
        float[] result = new float[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }

    @Override
    final int readInt() {
        int i = 0;
        try {
        	i = tokenizer.nextToken();
        } catch(Exception e) {}
        // Any token other than -2 is pushed back, so the call returns the previous numberValue and
        // leaves the token in place.
        if(i != -2)
            tokenizer.pushBack();
        // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
        return (int)tokenizer.numberValue;
    }

    @Override
    final int[] readInts() {
    	int[] values = new int[20];
        int i = 0;
        
        skipStartBracket();
        while (hasMoreItems()) {
        	int value = readInt();
            if(i == values.length) {
                int[] grown = new int[values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            skipEndBracket();
        }

        int[] result = new int[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }

    /**
     * Unlike readInt, this consumes the token whatever its kind, then truncates numberValue to an
     * int.
     */
    @Override
    final int readIntScalar() {
        try {
        	tokenizer.nextToken();
        } catch (Exception e) {}
        return (int)tokenizer.numberValue;
    }

    @Override
    final int[] readIntScalars() {
    	int[] values = new int[20];
        int i = 0;
        
        skipStartBracket();
        while(hasMoreItems()) {
        	int value = readIntScalar();
            if(i == values.length) {
                int[] grown = new int[values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            
            skipEndBracket();
        }
        int[] result = new int[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }

    @Override
    final PersistentShape readShape(boolean shared, boolean shapesAreObjects) throws IOException {
    	PersistentShape ps = null;
        // Only a -3 token can start a shape, and any other token gives null. A word other than DEF
        // or USE is pushed back, while a non-word token stays consumed.
        if(tokenizer.nextToken() == -3) {
            if(tokenizer.stringValue.equals("DEF")) {
            	tokenizer.nextToken();
                String name = tokenizer.stringValue;
                // The definition is stored under its name before readShape returns, so a USE of
                // that name read later gets the same instance.
                definitions.put(name, ps = readDefinition(shapesAreObjects));
            } else if(tokenizer.stringValue.equals("USE")) {
            	tokenizer.nextToken();
                String name = tokenizer.stringValue;
                ps = (PersistentShape)definitions.get(name);
                // A shape reached by USE is stored in the bag again only when it is an object, the
                // read is shared and a bag exists.
                if(shapesAreObjects && shared && bag != null)
                    bag.storeObject(bagReader, (ShapeObject)ps, stream, 0);
            } else {
            	tokenizer.pushBack();
                ps = null;
            }
        } else {
            ps = null;
        }
        
        return ps;
    }

    /**
     * Reads what follows a DEF name: the class name and the body in braces, which the class's
     * RawInputStream constructor reads. For an object of the bag, the bag reader reads what the
     * bag's writer wrote around the body, and stores the object.
     */
    private PersistentShape readDefinition(boolean shapesAreObjects) throws IOException {
        tokenizer.nextToken();
        String className = tokenizer.stringValue;
        stream.expect('{');
        if (shapesAreObjects)
            bagReader.beforeReadObject(stream);
        PersistentShape ps = (PersistentShape) stream.create(className);
        if (shapesAreObjects)
            bagReader.afterReadObject((ShapeObject) ps, bag, stream);
        stream.expect('}');
        return ps;
    }
    
    @Override
    final Object[] readShapes(boolean shared, boolean shapesAreObjects) throws IOException {
        // A local Vector rather than items, so it is not affected by the list readers that clear
        // items.
        Vector vector = new Vector(100);
        
        skipStartBracket();
        while(hasMoreItems()) {
            Object shape;
            // Bag objects are read through bagReader, and plain shapes go through readShape with
            // both flags false.
            if(shapesAreObjects)
                shape = bagReader.readObject(false);
            else
                shape = readShape(false, false);
            vector.addElement(shape);
            
            skipEndBracket();

        }
        Object shapes;
        // The element type of the array follows shapesAreObjects, so callers can cast the result
        // to ShapeObject[] or PersistentShape[]. copyInto throws ArrayStoreException if an element
        // is not of that type.
        if(shapesAreObjects)
            shapes = new ShapeObject[vector.size()];
        else
            shapes = new PersistentShape[vector.size()];
        vector.copyInto((Object[])shapes);
        return (Object[])shapes;
    }

    
    /**
     * Consumes one token without checking it, taken to be the list's opening token; a read error
     * is swallowed.
     */
    private void skipStartBracket() {
    	try {
    		tokenizer.nextToken();
    	} catch (Exception e) {}
    }
    
    @Override
    final SimplePoint readPoint() {
        // A point is two scalars in x, y order with no brackets of its own.
        float x = readScalar();
        float y = readScalar();
        return new SimplePoint(x, y);
    }

    @Override
    final SimplePoint[] readPoints() {
        items.clear();
        
        skipStartBracket();
        while (hasMoreItems()) {
            // Builds each point inline from two scalars, the same way readPoint does.
            float x = readScalar();
            float y = readScalar();
            SimplePoint p = new SimplePoint(x, y);
            items.addElement(p);
            skipEndBracket();
        }
        SimplePoint points[] = new SimplePoint[items.size()];
        items.copyInto(points);
        return points;
    }

    @Override
    final SimpleRectangle readRectangle() {
        // Four scalars in x, y, width, height order.
        float x = readScalar();
        float y = readScalar();
        float width = readScalar();
        float height = readScalar();
        return new SimpleRectangle(x, y, width, height);
    }

    @Override
    final SimpleRectangle[] readRectangles() {
        items.clear();
        
        skipStartBracket();
        while (hasMoreItems()) {
        	SimpleRectangle rect = readRectangle();
            items.addElement(rect);
            skipEndBracket();
        }
        SimpleRectangle rects[] = new SimpleRectangle[items.size()];
        items.copyInto(rects);
        return rects;
    }

    @Override
    final short readShort() {
        try {
        	tokenizer.nextToken();
        } catch (Exception e) {}
        // Truncates to an int, then keeps the low 16 bits, so 70000 becomes 4464 and 40000 becomes
        // -25536.
        return (short)(int)tokenizer.numberValue;
    }

    @Override
    final short[] readShorts() {
    	short[] values = new short[20];
        int i = 0;
        
        skipStartBracket();
       	while (hasMoreItems()) {
       		short value = readShort();
            if(i == values.length) {
            	short[] grown = new short[values.length << 1];
                System.arraycopy(values, 0, grown, 0, values.length);
                values = grown;
            }
            values[i] = value;
            i++;
            skipEndBracket();
        }
       	
    	short[] result = new short[i];
        System.arraycopy(values, 0, result, 0, i);
        return result;
    }
    
    @Override
    final String readString() {
        try {
        	tokenizer.nextToken();
        } catch (Exception e) {}
        // Returns stringValue whatever kind of token was read, so a number token gives whatever
        // string value the tokenizer holds for it.
        return tokenizer.stringValue;
    }

    @Override
    final String[] readStrings() {
        items.clear();
      	
        skipStartBracket();
        while (hasMoreItems()) {
            String s = readString();
            items.addElement(s);
            
            skipEndBracket();
        }
        String strings[] = new String[items.size()];
        items.copyInto(strings);
        
        return strings;
    }

    @Override
    final Transform2D readTransform() {
        // Six floats in x11, x12, x21, x22, x0, y0 order, matching the Transform2D constructor
        // arguments.
        float x11 = readFloat();
        float x12 = readFloat();
        float x21 = readFloat();
        float x22 = readFloat();
        float x0 = readFloat();
        float y0 = readFloat();
        
        return new Transform2D(x11, x12, x21, x22, x0, y0);
    }

    @Override
    final Transform2D[] readTransforms() {
        items.clear();
        
        skipStartBracket();
        while (hasMoreItems()) {
        	Transform2D transform = readTransform();
            items.addElement(transform);
            skipEndBracket();
        }
        Transform2D transforms[] = new Transform2D[items.size()];
        items.copyInto(transforms);
        return transforms;
    }
}
