/*
 * Serializes Double values into XML-RPC double elements, used in place of the default serializer
 * when one is picked for a Double.
 */
package com.galrifen.subt.rpc;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DoubleSerializer extends TypeSerializerImpl {

    @Override
    public void write(ContentHandler pHandler, Object pObject) throws SAXException {
        Double vbl = (Double) pObject;
        write(pHandler, "double", new Long(vbl.longValue()).toString());
    }

}
