// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2 is not served here): only the members
// the services call. A request to send, or an element of a reply that has child elements (or is
// empty, as the empty .NET diffgram), with its children as properties in document order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    String namespace;
    String name;
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<Object> values = new ArrayList<>();

    public SoapObject() {
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0)
            throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }
}
