// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.emulated;

import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeReader;
import dev.dorvario.serialize.Token;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a data tree as tokens, strictly.
 */
public class EmulatedReader implements SerializeReader<MalformedDataException, EmulatedReader> {
    private record Item(Token token, Object value) {
    }

    private final List<Item> items = new ArrayList<>();
    private int position;

    public EmulatedReader(DataElement tree) {
        walk(tree);
        items.add(new Item(Token.END_DOCUMENT, null));
    }

    private void walk(DataElement element) {
        switch (element) {
            case DataElement.NullValue n -> items.add(new Item(Token.NULL, null));
            case DataElement.StringValue s -> items.add(new Item(Token.STRING, s.value()));
            case DataElement.NumberValue n -> items.add(new Item(Token.NUMBER, n.value()));
            case DataElement.BooleanValue b -> items.add(new Item(Token.BOOLEAN, b.value()));
            case DataElement.ArrayValue a -> {
                items.add(new Item(Token.BEGIN_ARRAY, null));
                a.elements().forEach(this::walk);
                items.add(new Item(Token.END_ARRAY, null));
            }
            case DataElement.ObjectValue o -> {
                items.add(new Item(Token.BEGIN_OBJECT, null));
                for (Map.Entry<String, DataElement> member : o.members().entrySet()) {
                    items.add(new Item(Token.NAME, member.getKey()));
                    walk(member.getValue());
                }
                items.add(new Item(Token.END_OBJECT, null));
            }
        }
    }

    private Object next(Token expected) throws MalformedDataException {
        final Item item = items.get(position);
        if (item.token() != expected)
            throw new MalformedDataException("Expected " + expected + " but was " + item.token());
        position++;
        return item.value();
    }

    private long nextNumber() throws MalformedDataException {
        final Object number = next(Token.NUMBER);
        try {
            return new BigDecimal(number.toString()).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new MalformedDataException("Expected an integer but was " + number, e);
        }
    }

    @Override
    public Token peek() {
        return items.get(position).token();
    }

    @Override
    public void beginArray() throws MalformedDataException {
        next(Token.BEGIN_ARRAY);
    }

    @Override
    public void endArray() throws MalformedDataException {
        next(Token.END_ARRAY);
    }

    @Override
    public void beginObject() throws MalformedDataException {
        next(Token.BEGIN_OBJECT);
    }

    @Override
    public void endObject() throws MalformedDataException {
        next(Token.END_OBJECT);
    }

    @Override
    public boolean hasNext() {
        final Token token = peek();
        return token != Token.END_ARRAY && token != Token.END_OBJECT && token != Token.END_DOCUMENT;
    }

    @Override
    public String nextName() throws MalformedDataException {
        return (String) next(Token.NAME);
    }

    @Override
    public String nextString() throws MalformedDataException {
        return (String) next(Token.STRING);
    }

    @Override
    public boolean nextBoolean() throws MalformedDataException {
        return (Boolean) next(Token.BOOLEAN);
    }

    @Override
    public int nextInt() throws MalformedDataException {
        final long value = nextNumber();
        if (value != (int) value)
            throw new MalformedDataException("Expected an int but was " + value);
        return (int) value;
    }

    @Override
    public long nextLong() throws MalformedDataException {
        return nextNumber();
    }

    @Override
    public void nextNull() throws MalformedDataException {
        next(Token.NULL);
    }

    @Override
    public void skipValue() throws MalformedDataException {
        int depth = 0;
        do {
            final Token token = peek();
            if (token == Token.END_DOCUMENT || (depth == 0 && (token == Token.END_ARRAY || token == Token.END_OBJECT)))
                throw new MalformedDataException("Expected a value but was " + token);
            if (token == Token.BEGIN_ARRAY || token == Token.BEGIN_OBJECT) depth++;
            else if (token == Token.END_ARRAY || token == Token.END_OBJECT) depth--;
            position++;
        } while (depth > 0);
    }

    @Override
    public boolean isLenient() {
        return false;
    }

    @Override
    public void close() {
    }
}
