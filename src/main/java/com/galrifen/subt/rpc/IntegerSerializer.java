/*
 * Serializes Integer values into XML-RPC int elements whose text is the value's decimal string,
 * for example 42 becomes "42".
 */
package com.galrifen.subt.rpc;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class IntegerSerializer extends TypeSerializerImpl {

    @Override
    public void write(ContentHandler pHandler, Object pObject) throws SAXException {
        Integer ans = (Integer) pObject;
        write(pHandler, "int", ans.toString());
    }

}
