// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.emulated;

import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeWriter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a data tree from the values written to it; it does not serialize nulls.
 */
public class EmulatedWriter implements SerializeWriter<MalformedDataException, EmulatedWriter> {
    /**
     * An open array (elements set) or object (members set, with the name awaiting its value).
     */
    private static final class Container {
        List<DataElement> elements;
        Map<String, DataElement> members;
        String name;
    }

    private final Deque<Container> open = new ArrayDeque<>();
    private DataElement root;

    private void add(DataElement element) throws MalformedDataException {
        final Container container = open.peek();
        if (container == null) {
            if (root != null) throw new MalformedDataException("The tree already has a root");
            root = element;
        } else if (container.elements != null) {
            container.elements.add(element);
        } else {
            if (container.name == null) throw new MalformedDataException("Expected a name before the value");
            container.members.put(container.name, element);
            container.name = null;
        }
    }

    private Container close(boolean array) throws MalformedDataException {
        final Container container = open.peek();
        if (container == null || (container.elements != null) != array || container.name != null)
            throw new MalformedDataException("No open " + (array ? "array" : "object") + " to end");
        return open.pop();
    }

    @Override
    public void beginArray() throws MalformedDataException {
        final Container container = new Container();
        container.elements = new ArrayList<>();
        add(new DataElement.ArrayValue(container.elements));
        open.push(container);
    }

    @Override
    public void endArray() throws MalformedDataException {
        close(true);
    }

    @Override
    public void beginObject() throws MalformedDataException {
        final Container container = new Container();
        container.members = new LinkedHashMap<>();
        add(new DataElement.ObjectValue(container.members));
        open.push(container);
    }

    @Override
    public void endObject() throws MalformedDataException {
        close(false);
    }

    @Override
    public void name(String name) throws MalformedDataException {
        final Container container = open.peek();
        if (container == null || container.members == null || container.name != null)
            throw new MalformedDataException("Unexpected name: " + name);
        container.name = name;
    }

    @Override
    public void value(String value) throws MalformedDataException {
        add(new DataElement.StringValue(value));
    }

    @Override
    public void value(boolean value) throws MalformedDataException {
        add(new DataElement.BooleanValue(value));
    }

    @Override
    public void value(long value) throws MalformedDataException {
        add(new DataElement.NumberValue(value));
    }

    @Override
    public void nullValue() throws MalformedDataException {
        add(new DataElement.NullValue());
    }

    @Override
    public boolean isSerializeNulls() {
        return false;
    }

    /**
     * Returns the tree once its root value is complete.
     */
    public DataElement get() throws MalformedDataException {
        if (root == null || !open.isEmpty()) throw new MalformedDataException("The tree is not complete");
        return root;
    }

    @Override
    public void close() {
    }
}
