// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.emulated;

import java.util.List;
import java.util.Map;

/**
 * An in-memory data tree; object members keep their order.
 */
public sealed interface DataElement {
    record NullValue() implements DataElement {
    }

    record StringValue(String value) implements DataElement {
    }

    record NumberValue(Number value) implements DataElement {
    }

    record BooleanValue(boolean value) implements DataElement {
    }

    record ArrayValue(List<DataElement> elements) implements DataElement {
    }

    record ObjectValue(Map<String, DataElement> members) implements DataElement {
    }
}
