/*
 * Declares a second XmlBeans document type in the same way. Its factory resolves its own lookup
 * name against the shared type system, and schemaType reads back the result.
 */
package ooxml.dsig;

import org.apache.poi.schemas.ooxml.system.ooxml.TypeSystemHolder;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface TransformDocument extends XmlObject {
    DocumentFactory<TransformDocument> documentFactory =
            new DocumentFactory<>(TypeSystemHolder.typeSystem, "transforme335doctype");
    SchemaType schemaType = documentFactory.getType();
}
