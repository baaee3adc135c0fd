/*
 * Exposes an XmlBeans document type. The factory is built once from the shared type system and a
 * lookup name, and it yields the schema type stored beside it.
 */
package ooxml.dsig;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface SignatureDocument extends XmlObject {
    DocumentFactory<SignatureDocument> documentFactory =
            new DocumentFactory<>(TypeSystemHolder.typeSystem, "signature5269doctype");
    SchemaType schemaType = documentFactory.getType();
}
