// Stand-in for org.ksoap2.serialization.SoapPrimitive (ksoap2 is not served here): a reply
// element that holds only text; toString() gives the text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
