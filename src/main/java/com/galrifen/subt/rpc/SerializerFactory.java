/*
 * Type factory that sends Double and Integer values to the custom serializers in this package and
 * leaves every other type to the inherited lookup. It is built with the XML-RPC controller, which
 * the superclass needs for its own lookups.
 */
package com.galrifen.subt.rpc;

import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

public class SerializerFactory extends TypeFactoryImpl {

    public SerializerFactory(XmlRpcController pController) {
        super(pController);
    }

    @Override
    public TypeSerializer getSerializer(XmlRpcStreamConfig pConfig, Object pObject) throws SAXException {
        // A new serializer is created on each call, since these serializers hold no state.
        if (pObject instanceof Double) {
            return new DoubleSerializer();
        } else if (pObject instanceof Integer) {
            return new IntegerSerializer();
        } else {
            return super.getSerializer(pConfig, pObject);
        }
    }

}
