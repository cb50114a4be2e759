// Stand-in for org.ksoap2.serialization.MarshalBase64 (ksoap2 is not served here). The envelope
// of this stand-in always writes byte[] values as Base64 text, so registering changes nothing.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
    }
}
